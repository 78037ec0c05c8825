/*
 * Checks PrideRenActivity's bottom navigation, the toolbar title and its font for each tab, the
 * options menu and the exit dialog on back press. setUp builds the activity signed out and idles
 * the main looper so the first fragment transaction has been committed. Each selection, whether a
 * tap through select or a call to selectNavigationItem, is likewise followed by an idle before
 * assertTab reads frame_container and the toolbar. A fragment-lifecycle callback counts the
 * fragments created by the call from code, proving that exactly one is made and that it carries
 * the given Bundle.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.prideren.app.activities.misc.FAQActivity;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.fragments.HomeFragment;
import com.prideren.app.fragments.MyVideosFragment;
import com.prideren.app.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** PrideRenActivity's tabs, menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Rebuilt for every test in setUp.
     */
    private PrideRenActivity activity;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(PrideRenActivity.class).setup().get();
        // Fragment transactions are posted to the main looper; without idling, frame_container
        // could still be empty when the first assertTab runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsMenuAndExit() {
        assertTab(HomeFragment.class, "app-portal.example", "Logo-Bold");
        select(R.id.navigation_my_videos);
        assertTab(MyVideosFragment.class, "My Orders", "Roboto-Medium");
        select(R.id.navigation_settings);
        assertTab(SettingsFragment.class, "InviteStudio.example", "Logo-Bold");
        select(R.id.navigation_home);
        assertTab(HomeFragment.class, "app-portal.example", "Logo-Bold");

        // Selected from code, a tab is shown once, with the arguments it is given.
        List<Fragment> created = new ArrayList<>();
        // Registered with recursive set to false, so only fragments added directly to the
        // activity's FragmentManager are counted, not child fragments.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                created.add(fragment);
            }
        }, false);
        // assertSame below requires the new fragment to receive this very Bundle instance.
        Bundle args = new Bundle();
        activity.selectNavigationItem(R.id.navigation_my_videos, args);
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(MyVideosFragment.class, "My Orders", "Roboto-Medium");
        assertEquals(R.id.navigation_my_videos, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        // Exactly one fragment is created for this call, even though the bottom bar's selected
        // item changes as well.
        assertEquals(1, created.size());
        assertSame(args, created.get(0).getArguments());

        // clickMenuItem runs the activity's menu handling. getNextStartedActivity also removes the
        // intent it returns, so each check sees only the screen started by its own click.
        shadowOf(activity).clickMenuItem(R.id.action_contact);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_faq);
        assertEquals(FAQActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back press does not finish at once: it shows a confirmation dialog, and only that
        // dialog's accept button finishes the activity, after an idle.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Would you like to exit the application?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(!activity.isFinishing());
        dialog.findViewById(R.id.button_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sets the selected item as a tap on the bar would, then idles so that the resulting fragment
     * transaction is committed before any assertion.
     */
    private void select(int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the fragment class in frame_container, the action-bar title, and the typeface of the
     * toolbar TextView showing that title. The typeface is compared with equals against one
     * created from fonts/<font>.ttf, for example fonts/Logo-Bold.ttf.
     */
    private void assertTab(Class<?> fragment, String title, String font) {
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
        assertEquals(title, activity.getSupportActionBar().getTitle());
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        TextView titleView = null;
        // The last matching child wins. If none matches, titleView stays null and the typeface
        // check throws a NullPointerException.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) {
                titleView = (TextView) child;
            }
        }
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/" + font + ".ttf"), titleView.getTypeface());
    }
}
