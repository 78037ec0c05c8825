/*
 * Hosts the app's three bottom-navigation tabs in frame_container and manages the toolbar, options
 * menu and exit prompt around them. onCreate sets the layout and toolbar. initViews then finds the
 * navigation bar and shows the home tab, and only after that does initListeners attach the tab
 * listener, so the first tab is shown directly rather than through a selection event. Every tab
 * change, whether from the bar or from selectNavigationItem, goes through showFragment, which
 * swaps one new fragment into frame_container without adding it to the back stack.
 */
package com.prideren.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prideren.app.activities.misc.FAQActivity;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.fragments.HomeFragment;
import com.prideren.app.fragments.MyVideosFragment;
import com.prideren.app.fragments.SettingsFragment;
import com.prideren.app.utilities.ThemeUtils;

import app.dialog.DialogBuilder;

import base.BaseActivity;
import base.BaseFragment;

public class PrideRenActivity extends BaseActivity {
    /**
     * Null until initViews runs; initListeners and selectNavigationItem both dereference it, so
     * they must come after initViews.
     */
    BottomNavigationView bottomNavigation;

    /**
     * Maps a navigation id to a new fragment instance, sets the toolbar font and title for the
     * home and My Videos tabs, and commits a replace. Settings leaves the toolbar as the previous
     * tab set it. Any other id returns false, which tells BottomNavigationView not to select that
     * item. args may be null.
     */
    private boolean showFragment(int itemId, Bundle args) {
        BaseFragment frag = null;

        if (itemId == R.id.navigation_home) {
            frag = new HomeFragment();
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Logo-Bold.ttf");
            setToolbarTypeface(typeface);
            setToolbarTitle("eventreels.example");
        } else if (itemId == R.id.navigation_my_videos) {
            frag = new MyVideosFragment();
            setToolbarTypeface(ThemeUtils.getRobotoMediumTypeface(getBaseActivity()));
            setToolbarTitle("My Videos");
        } else if (itemId == R.id.navigation_settings) {
            frag = new SettingsFragment();
        }

        if (frag != null) {
            frag.setArguments(args);
            // The replace is not added to the back stack, so Back on any tab reaches onBackPressed
            // instead of returning to an earlier tab.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, frag);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.commit();
            return true;
        }

        return false;
    }

    @Override
    public void initListeners() {
        // Selections from the bar always pass null args; use selectNavigationItem to hand
        // arguments to a tab.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return showFragment(item.getItemId(), null);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The cast holds because BottomNavigationView is a ViewGroup, so the typeface helper can
        // walk its child views.
        ThemeUtils.applyTypefaceRecursively((ViewGroup) findViewById(R.id.bottom_navigation));
        // Runs before initListeners registers the listener, so the home tab is shown once,
        // directly.
        showFragment(R.id.navigation_home, null);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly: super.onBackPressed runs only from the confirm
        // button's listener. The dialog is kept in the inherited dialog field.
        dialog = DialogBuilder.showConfirm(this, "Would you like to exit the application?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrideRenActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and initViews, which look views up by id.
        setContentView(R.layout.layout_video_invites);

        setupToolbar(R.id.app_toolbar, "eventreels.example", true);
        if (getSupportActionBar() != null) {
            // getSupportActionBar can return null, so the close icon is set only when a bar was
            // installed.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }

        initViews();
        initListeners();

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M); older devices keep the
        // default status bar icons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_contact_us, menu);
        // The menu is inflated first; the return value is left to the superclass.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_contact) {
            startActivity(new Intent(PrideRenActivity.this, FeedbackActivity.class));
            return true;
        } else if (itemId == R.id.action_faq) {
            startActivity(new Intent(PrideRenActivity.this, FAQActivity.class));
            return true;
        }
        // Any other item, including the home-as-up icon, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any fragments stacked over the current tab, so the next tab switch replaces the tab
     * itself in frame_container.
     */
    public void resetNavigation() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * itemId is passed to showFragment as a menu item id. Callers must pass an R.id.navigation_*
     * value, not an index. The item is checked without firing the selection listener, so the tab
     * is shown once, with args.
     */
    public void selectNavigationItem(int itemId, Bundle args) {
        bottomNavigation.getMenu().findItem(itemId).setChecked(true);
        showFragment(itemId, args);
    }
}
