package steps;

import androidx.fragment.app.Fragment;

import base.BaseActivity;

/**
 * One step of the invitation stepper: its icon and title, and the hooks a step overrides and calls
 * itself while building its view.
 */
public abstract class BaseSectionFragment extends Fragment {

    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    public abstract int getStepIconRes();

    public abstract String getSectionTitle();

    protected abstract boolean shouldShowSection();

    protected void bindViews() {}

    protected void setupClickListeners() {}

    protected void loadPreviewImage() {}
}
