/*
 * Shows one album template passed in the launching intent as a TemplateItem parcelable: title,
 * tags, description, a Glide-loaded preview, photo count, an explanatory message and a price or
 * contact prompt. onCreate runs initViews, initData and initListeners in that order. initData sets
 * template, which both click listeners read, so that order must be kept. Tapping the preview opens
 * the template's YouTube video, and the contact button builds a support email describing the user
 * and the template.
 */
package com.prideren.app.activities.album;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.prideren.app.R;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.sub_models.PricingItem;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.utilities.ThemeUtils;
import com.prideren.app.widgets.FlatButton;
import com.prideren.app.widgets.LabelView;
import com.prideren.app.widgets.RaisedButton;

import base.BaseActivity;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

public class ViewVideoAlbumDetails extends BaseActivity {
    LabelView description;
    ImageView previewImage;
    LinearLayout tagsContainer;
    LabelView totalPhotosLabel;
    LabelView priceLabel;
    LabelView infoMessage;
    FlatButton contactButton;
    /**
     * Set in initData from the "video" extra; null until then.
     */
    TemplateItem template;

    @Override
    public void initListeners() {
        super.initListeners();
        
        View previewContainer = findViewById(R.id.preview_container);
        previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateUtils.openYouTubeVideo(ViewVideoAlbumDetails.this.getBaseActivity(), template.videoId, template.portraitOrientation);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailBody = "";
                // User details are optional. With no signed-in user, or if the lookup throws, the
                // empty catch lets the email go out with only the invitation section.
                try {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        emailBody += "User Details: ";
                        emailBody += ("\n" + "User ID : " + FirebaseAuth.getInstance().getCurrentUser().getUid());
                        emailBody += ("\n" + "Email : " + FirebaseAuth.getInstance().getCurrentUser().getEmail() + "\n");
                    }
                } catch (Exception e) {
                }
                emailBody += "\n" + "Invitation Details: ";
                emailBody += ("\n" + "Invitation Name : " + template.title + " | " + template.id);
                emailBody += ("\n" + "Category : " + template.category + " " + template.subCategory);
                // This is the same currency code initData used to look up the displayed price.
                emailBody += ("\n" + "Currency Code: " + PaymentUtils.getSelectedCurrencyCode(getBaseActivity()));

                String to[] = {"support@eventreels.example"};

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_SUBJECT, "eventreels.example - Album Inquiry");
                // The message/rfc822 type narrows the targets to apps that handle email.
                // createChooser shows the picker even when a default app is set.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_TEXT, emailBody + "\n\n");
                startActivity(Intent.createChooser(intent, "Send"));
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        description = findViewById(R.id.description);
        previewImage = findViewById(R.id.preview_image);

        // Both indicators start hidden; initData shows the spinner before the image load, and the
        // Glide listener sets their final state.
        findViewById(R.id.progress_view).setVisibility(View.GONE);
        findViewById(R.id.play_icon).setVisibility(View.GONE);
        totalPhotosLabel = findViewById(R.id.total_photos);
        priceLabel = findViewById(R.id.invitation_price);

        infoMessage = findViewById(R.id.info_message);
        contactButton = findViewById(R.id.contact_us);
        tagsContainer = findViewById(R.id.tags_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_album_details);

        setupToolbar(R.id.app_toolbar, "", true);
        initViews();
        initData();
        initListeners();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void initData() {
        super.initData();

        // The launching intent must carry a TemplateItem under "video". A missing extra gives
        // null, and setToolbarTitle then throws NullPointerException.
        template = getIntent().getParcelableExtra("video");
        setToolbarTitle(template.title);

        // The tags section shows only with two or more tags; a single tag hides it just like an
        // empty or null array.
        if (template.tags != null && template.tags.length > 1) {
            findViewById(R.id.tags).setVisibility(View.VISIBLE);
            for (String tagName : template.tags) {
                RaisedButton button = new RaisedButton(getBaseActivity());
                button.setText(tagName);
                button.setTextSize(12);
                button.setPadding(DisplayUtils.dpToPx(4, getResources()), DisplayUtils.dpToPx(4, getResources()), DisplayUtils.dpToPx(4, getResources()), DisplayUtils.dpToPx(4, getResources()));
                button.setTextColor(ThemeUtils.getColorCompat(getBaseActivity(), R.color.utils_primary_text_dark));
                button.setCornerRadius(DisplayUtils.dpToPx(28, getResources()));

                // Width grows with the tag's length at 10sp per character plus 12dp, so "Wedding"
                // (7 chars) gets 70sp + 12dp. Height is fixed at 28dp, equal to the corner radius,
                // which gives a pill shape.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.spToPx(10, getResources()) * tagName.length() + DisplayUtils.dpToPx(12, getResources()), DisplayUtils.dpToPx(28, getResources()));
                lp.setMarginEnd(DisplayUtils.dpToPx(8, getResources()));
                lp.gravity = Gravity.CENTER;
                // Buttons are only appended, never cleared; initData runs once per onCreate.
                tagsContainer.addView(button, lp);
            }
        } else {
            findViewById(R.id.tags).setVisibility(View.GONE);
        }
        description.setText(template.description);

        findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
        findViewById(R.id.play_icon).setVisibility(View.GONE);

        Glide.with(this)
                .load(template.previewImage)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                            GlideException e,
                            Object model,
                            Target<Drawable> target,
                            boolean isFirstResource) {
                        // Both indicators are hidden so that no play icon overlays the fallback
                        // image.
                        previewImage.setImageResource(R.drawable.ic_missing_image);

                        findViewById(R.id.progress_view).setVisibility(View.GONE);
                        findViewById(R.id.play_icon).setVisibility(View.GONE);
                        // Returning true keeps the missing-image icon set above.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(
                            Drawable resource,
                            Object model,
                            Target<Drawable> target,
                            DataSource dataSource,
                            boolean isFirstResource) {

                        findViewById(R.id.progress_view).setVisibility(View.GONE);
                        findViewById(R.id.play_icon).setVisibility(View.VISIBLE);

                        // Returning false lets Glide put the drawable into previewImage; the play
                        // icon appears only after a successful load.
                        return false;
                    }
                })
                .into(previewImage);

        // A positive totalPhotos wins; otherwise the images list is counted. For example,
        // totalPhotos 0 with 5 images shows "5 Photos", while null or empty images show "NA".
        if (template.totalPhotos > 0) {
            totalPhotosLabel.setText(template.totalPhotos + " Photos");
        } else if (template.images == null || template.images.size() == 0) {
            totalPhotosLabel.setText("NA");
        } else {
            totalPhotosLabel.setText(template.images.size() + " Photos");
        }


        // Uses totalPhotos only: 11 or more shows the many-photos message, while 10, or 0 with a
        // large images list, shows the general one.
        if (template.totalPhotos > 10) {
            infoMessage.setText("This design requires lots of photos to create a Video. Please contact us to purchase this Invitation. ");
        } else {
            infoMessage.setText("This design is not available for direct purchase. Please contact us to purchase this Video Invitation.");
        }

        // TextUtils.isEmpty also treats a null pricingId as empty, skipping the currency lookup.
        if (TextUtils.isEmpty(template.pricingId)) {
            priceLabel.setText("Contact for Price");
        } else {
            String selectedCurrencyCode = PaymentUtils.getSelectedCurrencyCode(getBaseActivity());
            PricingItem.CurrencyItem currencyItem = PaymentUtils.findCurrencyItem(template.pricingId, selectedCurrencyCode);
            if (currencyItem != null) {
                // The first resolution's offer price is shown as the starting price, so
                // resolutionItems must hold at least one entry or get(0) throws. fromHtml renders
                // the price in bold.
                priceLabel.setText(Html.fromHtml("Starts at <strong>" + PaymentUtils.formatPrice(currencyItem.resolutionItems.get(0).offerPrice, selectedCurrencyCode) + "</strong>"));
            } else {
                // When no pricing entry exists for the selected currency, the label falls back to
                // a contact prompt.
                priceLabel.setText("Contact for Price.");
            }
        }
    }
}
