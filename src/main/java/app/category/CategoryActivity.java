/*
 * Shows a two-column staggered grid of video templates for one category and lets the user reorder
 * it. onCreate reads the category number, optional filter tag and title from the launching intent,
 * then calls initViews, loadTemplates and setupListeners in that order, because loadTemplates
 * needs recyclerView and setupListeners needs sortButton. The sort button opens a dialog whose OK
 * handler writes sortOrder and calls loadTemplates again, which reloads, sorts and attaches a
 * fresh adapter. Tapping an item starts the template screen for result, and a RESULT_OK coming
 * back closes this activity with RESULT_OK as well. Subclasses supply only the layout.
 */
package app.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prideren.app.R;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.widgets.CheckBox;
import com.prideren.app.widgets.FlatButton;

import app.ui.adapters.TemplateAdapter;
import base.BaseActivity;
import constants.CategoryTitles;
import decorations.SpacingItemDecoration;
import app.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base Activity for category based video menus
 */
public abstract class CategoryActivity extends BaseActivity {

    /**
     * Views and data shared by initViews, loadTemplates and the click handlers; videos is replaced
     * on every loadTemplates call, and the item click listener reads whatever list is current.
     */
    RecyclerView recyclerView;
    ArrayList videos;
    FloatingActionButton sortButton;
    /**
     * Category number from the intent; it picks the default title and is passed to TemplateUtils
     * when loading.
     */
    int category;
    /**
     * Passed through to TemplateUtils as given; stays null when the intent carries no filter_tag
     * extra.
     */
    String filterTag = null;
    // 1 = popularity, 2 = price high to low, 3 = price low to high
    int sortOrder = 1;

    /**
     * Result from selection
     *
     * @param requestCode request Code
     * @param resultCode  result Code
     * @param data        intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Close
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * Function called on Activity Create
     *
     * @param savedInstanceState saved Instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(getLayoutResId());

        setupToolbar(R.id.app_toolbar, "", true);

        // Get category num
        Intent intent = getIntent();
        // A missing extra yields 0; the value is used one-based below.
        category = intent.getIntExtra("category", 0);
        filterTag = intent.getStringExtra("filter_tag");
        String title = intent.getStringExtra("category_title");
        // Without an explicit title the category number picks one, one-based: category 1 reads
        // TITLES[0], category 4 reads TITLES[3].
        title = title == null ? CategoryTitles.TITLES[category - 1] : title;
        setToolbarTitle(title);

        // Map XMl elements to variables
        initViews();

        // Load the data now
        loadTemplates();

        // Must run after initViews, since it attaches a listener to sortButton, which initViews
        // assigns.
        setupListeners();

        // Light status bar (dark icons)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version
            // check; it makes status bar icons dark.
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Builds the sort dialog with one checkbox per sort order, pre-checks the box matching
     * sortOrder and makes the boxes behave like radio buttons. sortOrder changes only when OK is
     * pressed; Cancel leaves both it and the list untouched.
     */
    private void showSortDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_sort_videos, null);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final CheckBox popularityBox = dialogView.findViewById(R.id.popularity);
        final CheckBox priceHighLowBox = dialogView.findViewById(R.id.price_high_low);
        final CheckBox priceLowHighBox = dialogView.findViewById(R.id.price_low_high);
        if (sortOrder == 1) {
            popularityBox.setCheckedSilently(true, false);
        } else if (sortOrder == 2) {
            priceHighLowBox.setCheckedSilently(true, false);
        } else if (sortOrder == 3) {
            priceLowHighBox.setCheckedSilently(true, false);
        }

        // Checking any box clears the other two; unchecking a price box falls back to popularity,
        // so the OK handler normally finds exactly one box checked.
        priceLowHighBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    priceHighLowBox.setCheckedSilently(false, false);
                    popularityBox.setCheckedSilently(false, false);
                } else {
                    popularityBox.setCheckedSilently(true, false);
                }
            }
        });

        priceHighLowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    priceLowHighBox.setCheckedSilently(false, false);
                    popularityBox.setCheckedSilently(false, false);
                } else {
                    popularityBox.setCheckedSilently(true, false);
                }
            }
        });

        // Unchecking popularity re-checks it at once, so popularity can be switched off only by
        // choosing one of the price orders.
        popularityBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    priceLowHighBox.setCheckedSilently(false, false);
                    priceHighLowBox.setCheckedSilently(false, false);
                } else {
                    popularityBox.setCheckedSilently(true, false);
                }
            }
        });

        FlatButton ok = dialogView.findViewById(R.id.ok);
        FlatButton cancel = dialogView.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boxes are tested in the same 1, 2, 3 order as sortOrder; if none is checked,
                // sortOrder keeps its old value and the list is still reloaded.
                if (popularityBox.isChecked()) {
                    sortOrder = 1;
                } else if (priceHighLowBox.isChecked()) {
                    sortOrder = 2;
                } else if (priceLowHighBox.isChecked()) {
                    sortOrder = 3;
                }
                // Rebuilds the list in the new order before the dialog closes.
                loadTemplates();
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Function to setup Listener for the view elements
     */
    @Override
    public void setupListeners() {
        super.setupListeners();
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
    }

    /**
     * Function to assign the views to variables
     */
    @Override
    public void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.list_view);
        sortButton = findViewById(R.id.sort);
        // Two columns laid out vertically; items in a column may differ in height.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Spacing is given in dp and converted to pixels for the current screen density before
        // being handed to SpacingItemDecoration.
        int rightMargin = DisplayUtils.dpToPx(6.0f, getResources());
        int pad = DisplayUtils.dpToPx(2.0f, getResources());
        recyclerView.addItemDecoration(new SpacingItemDecoration(rightMargin, pad));
    }

    /**
     * Function to load the templates
     */
    @Override
    public void loadTemplates() {
        super.loadTemplates();
        // Load the templates
        videos = TemplateUtils.loadTemplatesByCategory(getActivity(), category, filterTag);

        // A null or empty result shows a message whose action closes the activity; the method
        // returns before any adapter is set, so recyclerView keeps whatever it showed before.
        if (videos == null || videos.size() == 0) {
            // Show Alert dialog
            messageDialog = DialogBuilder.showInfoWithAction(getActivity(), "No videos available under this category. Please try again later.", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return;
        }

        // Sorting is done in place on videos, the same list the adapter and the click listener
        // read.
        if (sortOrder == 1) {
            Collections.sort(videos, TemplateItem.popularityComparator);
        } else if (sortOrder == 2) {
            // High-to-low is the low-to-high price sort followed by a reverse; the comparator is
            // given the user's selected currency code right before each sort.
            Collections.sort(videos, TemplateItem.priceComparator.setCurrencyCode(PaymentUtils.getSelectedCurrencyCode(this)));
            Collections.reverse(videos);
        } else if (sortOrder == 3) {
            Collections.sort(videos, TemplateItem.priceComparator.setCurrencyCode(PaymentUtils.getSelectedCurrencyCode(this)));
        }

        final TemplateAdapter templateAdapter = new TemplateAdapter(this, videos, false, new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Without a connection a tap only shows a notice and nothing is started.
                if (!NetworkUtils.isNetworkConnected()) {
                    DialogBuilder.showInfo(getActivity(), "You are not connected to the Internet. Make sure you are connected to the internet. ");
                    return;
                }
                // position indexes the sorted videos list that was handed to this adapter.
                TemplateItem videoItem = (TemplateItem) videos.get(position);
                Intent intent = PaymentUtils.createTemplateIntent(getActivity(), videoItem);

                // Request code 1 is the one onActivityResult treats as success and closes on.
                startActivityForResult(intent, 1);
            }
        });

        recyclerView.setAdapter(templateAdapter);
    }

    /**
     * Function to get the Layout Res ID
     *
     * @return resource id of the layout
     */
    protected abstract int getLayoutResId();

}
