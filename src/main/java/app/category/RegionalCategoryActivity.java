/*
 * Shows a two-column grid of regional video templates chosen by a language stored in the app's
 * Preferences, with the same sort dialog and result handling as the category screen. onCreate sets
 * a fixed layout, runs initViews, loadTemplates and setupListeners in that order, then logs the
 * category selection. loadTemplates reads the stored regional_language, loads, sorts by sortOrder
 * and attaches a new adapter; the sort dialog's OK button updates sortOrder and calls it again.
 * Item taps open the template screen for result with a regional flag, and a RESULT_OK return
 * closes this screen with RESULT_OK.
 */
package app.category;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prideren.app.R;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.AnalyticsUtils;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.widgets.CheckBox;
import com.prideren.app.widgets.FlatButton;

import app.ui.adapters.TemplateAdapter;
import base.BaseActivity;
import decorations.SpacingItemDecoration;
import app.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;

public abstract class RegionalCategoryActivity extends BaseActivity {
    /**
     * Shared between initViews, loadTemplates and the click handlers; videos is replaced on each
     * reload and read by the item click listener.
     */
    RecyclerView recyclerView;
    ArrayList videos;
    FloatingActionButton sortButton;
    // 1 = popularity, 2 = price high to low, 3 = price low to high
    int sortOrder = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from request 1 (the template screen opened from an item tap) or
        // request 3 is forwarded to this screen's caller and this screen closes.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is fixed here rather than supplied by a subclass; the toolbar title stays the
        // empty string passed to setupToolbar.
        setContentView(R.layout.layout_video_category);
        setupToolbar(R.id.app_toolbar, "", true);
        initViews();
        loadTemplates();
        // Must follow initViews, which assigns the sortButton this method attaches a listener to.
        setupListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Logs the selection with id 201 and its label each time onCreate runs, including when the
        // activity is recreated.
        AnalyticsUtils.logCategorySelected(201, "Regional Wedding");
    }

    /**
     * Same sort dialog as the category screen: pre-checks the box for sortOrder, keeps one box
     * checked, and changes sortOrder only on OK.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_sort_videos, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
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
        priceLowHighBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The early return skips the popularity fallback below, so checking this box
                // clears the other two while unchecking it re-checks popularity.
                if (isChecked) {
                    priceHighLowBox.setCheckedSilently(false, false);
                    popularityBox.setCheckedSilently(false, false);
                    return;
                }
                popularityBox.setCheckedSilently(true, false);
            }
        });
        priceHighLowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    priceLowHighBox.setCheckedSilently(false, false);
                    popularityBox.setCheckedSilently(false, false);
                    return;
                }
                popularityBox.setCheckedSilently(true, false);
            }
        });
        popularityBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking popularity re-checks it immediately, so it can be cleared only by
                // picking a price order.
                if (isChecked) {
                    priceLowHighBox.setCheckedSilently(false, false);
                    priceHighLowBox.setCheckedSilently(false, false);
                    return;
                }
                popularityBox.setCheckedSilently(true, false);
            }
        });
        FlatButton ok = dialogView.findViewById(R.id.ok);
        FlatButton cancel = dialogView.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no box is checked, sortOrder keeps its previous value and the list is
                // reloaded unchanged in order.
                if (popularityBox.isChecked()) {
                    sortOrder = 1;
                } else if (priceHighLowBox.isChecked()) {
                    sortOrder = 2;
                } else if (priceLowHighBox.isChecked()) {
                    sortOrder = 3;
                }
                loadTemplates();
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        this.recyclerView = findViewById(R.id.list_view);
        this.sortButton = findViewById(R.id.sort);
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(6.0f, getResources()), DisplayUtils.dpToPx(2.0f, getResources())));
    }

    @Override
    public void loadTemplates() {
        super.loadTemplates();
        // The language is read from the private Preferences file on every call, so a value changed
        // elsewhere is picked up the next time the list reloads; the second argument is used only
        // when no value is stored.
        String regionalLanguage = getSharedPreferences("Preferences", MODE_PRIVATE).getString("regional_language", "USD");
        this.videos = TemplateUtils.loadRegionalTemplates(getActivity(), regionalLanguage);
        // A null or empty list shows a message whose action closes the activity, and no adapter is
        // attached.
        if (this.videos == null || this.videos.size() == 0) {
            messageDialog = DialogBuilder.showInfoWithAction(getActivity(), "No videos available under this category. Please try again later.", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return;
        }
        if (sortOrder == 1) {
            Collections.sort(this.videos, TemplateItem.popularityComparator);
        } else if (sortOrder == 2) {
            // High-to-low reuses the ascending price sort, set to the selected currency code, and
            // then reverses the list in place.
            Collections.sort(this.videos, TemplateItem.priceComparator.setCurrencyCode(PaymentUtils.getSelectedCurrencyCode(this)));
            Collections.reverse(this.videos);
        } else if (sortOrder == 3) {
            Collections.sort(this.videos, TemplateItem.priceComparator.setCurrencyCode(PaymentUtils.getSelectedCurrencyCode(this)));
        }

        // true is passed to TemplateAdapter here, where the category screen passes false.
        TemplateAdapter templateAdapter = new TemplateAdapter(this, this.videos, true, new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Without a connection the tap falls through to the notice below and no screen is
                // started.
                if (NetworkUtils.isNetworkConnected()) {
                    TemplateItem templateItem = (TemplateItem) videos.get(position);
                    Intent intent = PaymentUtils.createTemplateIntent(getActivity(), templateItem);
                    // Marks the launched template screen as opened from the regional list.
                    intent.putExtra("regional_language", true);
                    // Request code 1 is what onActivityResult checks before closing this screen.
                    startActivityForResult(intent, 1);
                    return;
                }
                DialogBuilder.showInfo(getActivity(), "You are not connected to the Internet. Make sure you are connected to the internet. ");
            }
        });
        this.recyclerView.setAdapter(templateAdapter);
    }
}
