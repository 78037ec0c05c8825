package base;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's tabs: the hosting BaseActivity and the empty hooks each tab overrides
 * and calls itself.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void initViews() {}

    protected void loadData() {}

    protected void setupListeners() {}

    protected void setupViews() {}

    protected void setClickListeners() {}
}
