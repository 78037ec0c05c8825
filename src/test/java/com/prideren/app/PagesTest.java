/*
 * Opens each static page activity and checks its action-bar title. Its label text must equal the
 * string resource rendered through Html.fromHtml, so it is the markup-free text that is compared.
 * The image test writes a small red PNG to the cache directory and passes its path in the "image"
 * extra. It then polls until ViewImageActivity's ImageView has a drawable, because the test allows
 * the image to arrive later than setup.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideren.app.activities.misc.FAQActivity;
import com.prideren.app.activities.misc.PartnerActivity;
import com.prideren.app.activities.misc.PolicyActivity;
import com.prideren.app.activities.misc.ViewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import base.BaseActivity;

/** FAQ, Policy and Partner pages; the full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void htmlPagesShowTheirContent() {
        assertPage(FAQActivity.class, "FAQs", R.string.content_faq);
        assertPage(PolicyActivity.class, "Policy", R.string.content_policy);
        assertPage(PartnerActivity.class, "Partner With eventclips.example", R.string.content_partner);
    }

    @Test
    public void imageFromExtraIsShown() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A tiny 8 x 8 bitmap is enough; only the presence of a drawable is checked.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("image", file.getPath());
        ImageView image = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get().findViewById(R.id.image);
        // Polls up to 100 times at 100 ms, about ten seconds in all; each pass idles the main
        // looper so that a posted result can reach the view.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
    }

    /**
     * Builds the page, then compares its title and the rendered HTML content of its label.
     */
    private static void assertPage(Class<? extends BaseActivity> page, String title, int content) {
        BaseActivity activity = Robolectric.buildActivity(page).setup().get();
        assertEquals(title, activity.getSupportActionBar().getTitle());
        String text = ((TextView) activity.findViewById(R.id.label)).getText().toString();
        // Guards against both sides being empty, for example a blank resource, which would
        // otherwise pass the equality below.
        assertTrue(text.length() > 20);
        assertEquals(Html.fromHtml(activity.getString(content)).toString(), text);
    }
}
