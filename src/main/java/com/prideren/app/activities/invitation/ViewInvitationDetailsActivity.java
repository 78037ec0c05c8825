/*
 * Shows the details an invitation order was built from, as a read-only list of text fields and a
 * two-column image grid. onCreate reads the "invitation" and optional "template" parcelable extras
 * and picks the header text by payment status: unpaid orders get a verify message with a
 * title-case warning, paid ones a view message with the order ID. setupViews must run before
 * populateViews, because it assigns the container and RecyclerView fields that populateViews
 * fills.
 */
package com.prideren.app.activities.invitation;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.prideren.app.R;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.widgets.LabelView;
import com.prideren.app.widgets.TitleView;

import app.ui.adapters.VerifyImageAdapter;
import base.BaseActivity;
import constants.CategoryTitles;
import decorations.SpacingItemDecoration;

import java.util.Map;

public class ViewInvitationDetailsActivity extends BaseActivity {

    @Override
    public void setupViews() {
        super.setupViews();
        textFieldsContainer = findViewById(R.id.text_fields_container);
        imagesList = findViewById(R.id.list_view);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // This gap strategy lets the grid move items between spans to close gaps left by images of
        // differing heights.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        imagesList.setLayoutManager(staggeredGridLayoutManager);
        imagesList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(8.0F, getResources()),
                DisplayUtils.dpToPx(2.0F, getResources())));
    }

    InvitationItem invitationItem;

    LinearLayout textFieldsContainer;
    RecyclerView imagesList;
    VerifyImageAdapter imageAdapter;

    /**
     * Strips the two-character sequence backslash plus "n" (the regex matches a literal backslash
     * followed by n); null becomes an empty string.
     */
    private String removeNewlines(String input) {
        if (input == null) {
            return "";
        }
        String toReturn = "";
        try {
            toReturn = input.replaceAll("\\\\n", "");
        } catch (Exception e) {
            toReturn = input;
        }
        return toReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verify_details);
        setupToolbar(R.id.app_toolbar, "", true);
        // The invitation extra is required: it is dereferenced just below and in populateViews,
        // while the template extra may be absent.
        invitationItem = getIntent().getParcelableExtra("invitation");
        TemplateItem templateItem = getIntent().getParcelableExtra("template");
        TitleView detailsLabel = findViewById(R.id.details_provided);
        // Unpaid orders are shown as a pre-order check with a title-case warning; any other status
        // is treated as a placed order and the warning is hidden.
        if (invitationItem.paymentStatus == CategoryTitles.PaymentStatus.NOT_PAID.getValue()) {
            setToolbarTitle("Verify Details");
            detailsLabel.setText("Your video will be created using the following details. If you find this information incorrect, " +
                    "kindly go back and edit it. Once the order is placed, details cannot be edited. ");
            LabelView titleCaseLabel = findViewById(R.id.title_case_warning);
            titleCaseLabel.setText(Html.fromHtml(getString(R.string.title_case_warning)));
        } else {
            setToolbarTitle("View Details - " + invitationItem.invitationId);
            detailsLabel.setText("Your Order was placed using the below details provided and confirmed by you. ");
            findViewById(R.id.title_case_warning).setVisibility(View.GONE);
        }
        // A template that does not convert to title case hides the warning even for unpaid orders,
        // overriding the branch above.
        if (templateItem != null) {
            if (!templateItem.convertToTitleCase) {
                findViewById(R.id.title_case_warning).setVisibility(View.GONE);
            }
        }
        setupViews();
        populateViews();
        setupListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void populateViews() {
        super.populateViews();
        // Each map entry becomes one inflated row; rows follow the map's iteration order.
        Map<String, String> textFields = invitationItem.invitationDataItem.textFields;
        for(Map.Entry<String, String> textField : textFields.entrySet()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_label_view, null);
            // Keys are shown with underscores as spaces in upper case, so "bride_name" is labelled
            // "BRIDE NAME".
            String title = textField.getKey().replaceAll("_", " ");
            TitleView titleView = view.findViewById(R.id.title);
            titleView.setText(title.toUpperCase());
            LabelView labelView = view.findViewById(R.id.value);
            labelView.setText(removeNewlines(textField.getValue()));
            textFieldsContainer.addView(view);
        }
        // A null or empty image list hides both the image heading and the grid instead of showing
        // an empty list.
        if (invitationItem.invitationDataItem.images != null && invitationItem.invitationDataItem.images.size() > 0) {
            imagesList.setVisibility(View.VISIBLE);
            imageAdapter = new VerifyImageAdapter(Glide.with(this), invitationItem.invitationDataItem.images);
            imagesList.setAdapter(imageAdapter);
        } else {
            findViewById(R.id.image_title).setVisibility(View.GONE);
            imagesList.setVisibility(View.GONE);
        }
    }
}
