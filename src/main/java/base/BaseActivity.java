package base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

/**
 * Base of every screen: the toolbar, snackbar messages, the dialogs a screen keeps open, and the
 * empty hooks that subclasses override and call themselves from onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    public AlertDialog dialog;
    public AlertDialog alertDialog;
    public AlertDialog messageDialog;
    public Snackbar snackbar;

    private Toolbar toolbar;
    private Typeface toolbarTypeface;

    /**
     * Makes the toolbar with the given id the action bar, with its title and an optional back
     * arrow that acts as the back button.
     */
    public void setupToolbar(int toolbarId, String title, boolean showBack) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        setToolbarTitle(title);
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            setToolbarTypeface(toolbarTypeface);
        }
    }

    /**
     * The typeface is kept, so titles set later get it too.
     */
    public void setToolbarTypeface(Typeface typeface) {
        toolbarTypeface = typeface;
        if (toolbar == null || typeface == null) {
            return;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String message) {
        showSnackbar(message, Snackbar.LENGTH_LONG);
    }

    public void showMessage(String message, int duration) {
        showSnackbar(message, duration);
    }

    public void showMessage(View view, String message, int duration) {
        showSnackbar(view, message, duration);
    }

    public void showSnackbar(String message, int duration) {
        showSnackbar(findViewById(android.R.id.content), message, duration);
    }

    /**
     * Shows the message under the given view and keeps it in {@link #snackbar}, so a long-lived
     * one can be dismissed later.
     */
    public void showSnackbar(View view, String message, int duration) {
        snackbar = Snackbar.make(view, message, duration);
        snackbar.show();
    }

    public BaseActivity getActivity() {
        return this;
    }

    public BaseActivity getContext() {
        return this;
    }

    public BaseActivity getActivityContext() {
        return this;
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    public Context getContextForIntent() {
        return this;
    }

    // Hooks; each subclass calls the ones it overrides.

    public void initViews() {}

    public void initListeners() {}

    public void setupListeners() {}

    public void setListeners() {}

    public void bindViews() {}

    public void findViews() {}

    public void setupViews() {}

    public void populateViews() {}

    public void loadData() {}

    public void loadTemplates() {}

    public void initData() {}

    public void checkLoginAndRefresh() {}

    public void setupProceedButton() {}

    public void setupTitle() {}
}
