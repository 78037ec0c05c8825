/*
 * Checks that ViewUtils' TRANSITION_ALPHA and CLIP_BOUNDS properties write through to a real View
 * under Robolectric and read the same values back.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ViewUtils' animatable properties on a view (package app.animation, where ViewUtils is). */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewUtilsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void transitionAlphaAndClipBoundsReachTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Transition alpha is a separate value from alpha, so setting it to 0.25 must leave
        // getAlpha at its default of 1.
        ViewUtils.TRANSITION_ALPHA.set(view, 0.25f);
        assertEquals(0.25f, view.getTransitionAlpha(), 0f);
        assertEquals(0.25f, (Float) ViewUtils.TRANSITION_ALPHA.get(view), 0f);
        assertEquals(1f, view.getAlpha(), 0f);

        Rect clip = new Rect(1, 2, 30, 40);
        ViewUtils.CLIP_BOUNDS.set(view, clip);
        assertEquals(clip, view.getClipBounds());
        assertEquals(clip, ViewUtils.CLIP_BOUNDS.get(view));
        // Setting null clears the clip instead of keeping the earlier rectangle.
        ViewUtils.CLIP_BOUNDS.set(view, null);
        assertNull(view.getClipBounds());
    }
}
