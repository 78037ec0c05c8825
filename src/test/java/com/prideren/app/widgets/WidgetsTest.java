/*
 * Inflates the app's own layouts into a plain AppCompatActivity and drives their widgets the way a
 * user would, with touch events, clicks and attribute sets. It then checks the state they report
 * and what they paint. draw() replaces the Canvas with one that records box, tick and circle calls
 * as strings. Every assertion on appearance compares against that recorded list. show(), touch()
 * and swipeLeft() each run the main looper afterwards, so the posted clicks, layouts and
 * animations finish before the next check.
 */
package com.prideren.app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.prideren.app.R;
import com.prideren.app.widgets.stepper.MaterialStepperViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTypeface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's widgets, inflated from its layouts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host activity,
     * and show() replaces only that activity's content.
     */
    private final Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void checkBoxChecksSilentlyAndDrawsItsState() {
        CheckBox box = show(R.layout.dialog_sort_videos).findViewById(R.id.popularity);
        int[] heard = {0};
        box.setOnCheckedChangeListener((button, checked) -> heard[0]++);
        // The listener count shows that the second argument decides whether listeners hear the
        // change: false leaves the count at 0, and true raises it to 1.
        box.setCheckedSilently(true, false);
        assertTrue(box.isChecked());
        assertEquals(0, heard[0]);
        box.setCheckedSilently(false, true);
        assertEquals(1, heard[0]);
        // A click toggles the box back on and always notifies, taking the count to 2.
        box.performClick();
        assertTrue(box.isChecked());
        assertEquals(2, heard[0]);

        Drawable drawable = box.getButtonDrawable();
        // The bounds are larger than the 24 dp intrinsic size; CheckBoxDrawable centres its box in
        // whatever bounds it gets.
        drawable.setBounds(0, 0, 48, 48);
        String accent = hex(host.getColor(R.color.colorAccent));
        // Checked: one filled rounded box in the accent colour, followed by the tick path, in that
        // order.
        assertEquals("[box FILL " + accent + ", tick]", draw(drawable));
        box.setChecked(false);
        // Unchecked: only an outlined box in the icon colour is drawn, and there is no tick.
        assertEquals("[box STROKE " + hex(host.getColor(R.color.utils_icon_color)) + "]", draw(drawable));
        box.setChecked(true);
        box.setEnabled(false);
        // Disabling sets a colour filter on the box paint alone, so the box records "tinted" while
        // the tick is still drawn.
        assertEquals("[box FILL " + accent + " tinted, tick]", draw(drawable));
    }

    @Test
    public void buttonsShowPressedAndDisabledStates() {
        int disabled = host.getColor(R.color.utils_disabled_widget);
        // Each pair is a layout and a button id in it. A RaisedButton paints a filled accent box
        // at rest, while a plain FlatButton paints nothing of its own.
        for (int[] layoutAndId : new int[][] {{R.layout.layout_intro, R.id.proceed}, {R.layout.dialog_sort_videos, R.id.ok}}) {
            FlatButton button = show(layoutAndId[0]).findViewById(layoutAndId[1]);
            boolean raised = button instanceof RaisedButton;
            assertEquals(raised ? "[box FILL " + hex(host.getColor(R.color.colorAccent)) + "]" : "[]", draw(button));
            int[] clicks = {0};
            button.setOnClickListener(v -> clicks[0]++);
            touch(button, MotionEvent.ACTION_DOWN);
            // While a finger is down, the press feedback ends with a circle painted at alpha 20.
            assertTrue(draw(button).endsWith("circle 20]"));
            touch(button, MotionEvent.ACTION_UP);
            assertEquals(1, clicks[0]);

            button.setEnabled(false);
            touch(button, MotionEvent.ACTION_DOWN);
            touch(button, MotionEvent.ACTION_UP);
            // A disabled button takes the touch but does not click, so the count stays at 1.
            assertEquals(1, clicks[0]);
            assertEquals(raised ? "[box FILL " + hex(disabled) + "]" : "[]", draw(button));
            // When disabled, a raised button keeps the dark primary text colour on its grey fill,
            // while a flat button's text takes the disabled colour.
            assertEquals(raised ? host.getColor(R.color.utils_primary_text_dark) : disabled, button.getCurrentTextColor());
        }

        // A tap while the last release still animates clicks too; each release animates on its own.
        FlatButton button = show(R.layout.layout_intro).findViewById(R.id.proceed);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        // With frames paused, press animations only advance when idleFor moves the looper clock.
        // That lets the taps below overlap a running release animation.
        ShadowChoreographer.setPaused(true); // frames, and so clicks and animations, wait for the clock
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // Timeline: first tap at 0 ms, second press 100 ms later while the first release still
        // animates, held for 600 ms, released, then 100 ms more. Both taps must click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(button, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, clicks[0]);
        // Two child animations in pressAnimator show that each release started its own animation
        // instead of restarting a shared one.
        assertEquals(2, button.pressAnimator.getChildAnimations().size());
    }

    @Test
    public void labelsCardsHeaderProgressAndStepperFollowTheirAttributes() {
        View row = show(R.layout.widget_label_view);
        // The font family that ShadowTypeface records is the asset path the typeface was loaded
        // from, so the path identifies which font the label applied.
        assertEquals("fonts/Roboto-Regular.ttf", font(row.findViewById(R.id.value)));
        assertEquals("fonts/Roboto-Medium.ttf", font(row.findViewById(R.id.title)));

        CheckableLanguageCard hindi = show(R.layout.layout_pick_language).findViewById(R.id.hindi);
        assertEquals("Hindi", text(hindi, R.id.title));
        assertEquals("\u0939\u093f\u0928\u094d\u0926\u0940", text(hindi, R.id.hint));
        // The selected icon stays hidden until setSelectedState(true) shows it.
        assertEquals(View.GONE, hindi.findViewById(R.id.selected_icon).getVisibility());
        hindi.setSelectedState(true);
        assertEquals(View.VISIBLE, hindi.findViewById(R.id.selected_icon).getVisibility());
        assertEquals(host.getColor(R.color.colorTertiary), hindi.getCardBackgroundColor().getDefaultColor());

        // buildAttributeSet supplies attributes without a layout. Only the title is given, so the
        // hint is expected to be GONE.
        TemplateHeaderView header = new TemplateHeaderView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.templateHeaderTitle, "Bride Details").build());
        assertEquals("Bride Details", text(header, R.id.title));
        assertEquals(View.GONE, header.findViewById(R.id.hint).getVisibility());

        // Inner width 400 (420 less 10 px padding each side): progress 50 of 200 is a quarter, 100 a half.
        LinearProgressView progress = new LinearProgressView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dpvMax, "200").addAttribute(R.attr.dpvProgress, "50")
                .addAttribute(R.attr.dpvSecondaryProgress, "100").addAttribute(R.attr.dpvPadding, "10px").build());
        // Exact 420 × 40 measure specs fix the size; layout() then sizes the bars from it.
        progress.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        progress.layout(0, 0, 420, 40);
        // 50 of max 200 is a quarter of the 400 px inner width, which is 100 px. The secondary
        // value of 100 is half, which is 200 px.
        assertEquals(100, progress.findViewById(R.id.layout_progress).getLayoutParams().width);
        assertEquals(200, progress.findViewById(R.id.layout_secondary_progress).getLayoutParams().width);
        progress.setProgress(300);
        // 300 is above the max of 200, yet the width is the full inner 400, so progress past max
        // fills the bar and goes no further.
        assertEquals(400, progress.findViewById(R.id.layout_progress).getLayoutParams().width);

        MaterialStepperViewPager pager = show(R.layout.layout_create_invitation).findViewById(R.id.view_pager);
        // A minimal adapter whose pages are empty views added straight to the pager. Two pages
        // give swipeLeft one page to move to.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Idling lets the pager lay out its pages before any touch reaches it.
        idle();
        pager.setSwipeEnabled(false);
        swipeLeft(pager);
        // With swiping off, the same gesture must leave the pager on page 0. Once swiping is
        // enabled again, it moves to page 1.
        assertEquals(0, pager.getCurrentItem());
        pager.setSwipeEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Returns the android content frame, so lookups search only the layout just set. The idle
     * first runs whatever the layout posted while it was being attached.
     */
    private View show(int layout) {
        host.setContentView(layout);
        idle();
        return host.findViewById(android.R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The touch lands at the view's centre, with down time and event time equal. Idling afterwards
     * runs the click that View posts on ACTION_UP.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        idle();
    }

    /**
     * The finger goes down 10 px from the right edge. Ten moves 10 ms apart each shift it a
     * further twelfth of the width to the left, then it lifts at x = 10 after 110 ms. The
     * one-second sleep and idle let the settle scroll end before the page is read.
     */
    private static void swipeLeft(View pager) {
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 10 - i * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 10, y, 0));
        SystemClock.sleep(1000);
        idle();
    }

    private static String font(TextView view) {
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String hex(int color) {
        return Integer.toHexString(color);
    }

    /** What the drawable or the button's own onDraw paints: boxes, the tick and the press circle. */
    private static String draw(Object target) {
        List<String> calls = new ArrayList<>();
        // Only the three overridden draw calls are recorded; all other calls still paint into the
        // 400 × 200 bitmap. A box is recorded as its paint style, hex colour and "tinted" if a
        // filter is set, and a circle as its alpha.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                calls.add("box " + paint.getStyle() + " " + hex(paint.getColor()) + (paint.getColorFilter() != null ? " tinted" : ""));
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                calls.add("tick");
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                calls.add("circle " + paint.getAlpha());
            }
        };
        // A view goes through View.draw, so its background, onDraw and children all reach the
        // recording canvas.
        if (target instanceof Drawable) {
            ((Drawable) target).draw(canvas);
        } else {
            ((View) target).draw(canvas);
        }
        return calls.toString();
    }
}
