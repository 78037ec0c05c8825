/*
 * Shows the order review screen for an invitation video. It checks sign-in, fills the theme,
 * category and language labels, and prices the resolution, delivery and add-on options for the
 * selected currency. It then writes the user's choices onto the invitation as prices before
 * payment opens. onCreate reads the invitation, template and GST flag, then calls bindViews,
 * checkLoginAndRefresh and setupListeners in that order. checkLoginAndRefresh needs the bound
 * views and calls populatePricing, which sets currencyItem for the confirm handler to read.
 * Sign-in and payment run as child activities with request codes 6579 and 6578, and
 * onActivityResult either reruns the refresh or closes this screen with a result.
 */
package com.prideren.app.activities.payment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prideren.app.R;
import com.prideren.app.activities.authentication.LoginActivity;
import com.prideren.app.activities.invitation.ViewInvitationDetailsActivity;
import com.prideren.app.activities.misc.FAQActivity;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.sub_models.PricingItem;
import com.prideren.app.utilities.AnalyticsUtils;
import com.prideren.app.utilities.DateUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.utilities.TextFormatUtils;
import com.prideren.app.utilities.ThemeUtils;
import com.prideren.app.widgets.CheckBox;
import com.prideren.app.widgets.LabelView;

import base.BaseActivity;
import app.dialog.DialogBuilder;

import java.util.Calendar;

public class ReviewDetailsActivity extends BaseActivity {

    /**
     * The order matters: the billing spinner's adapter is built from this array, and the confirm
     * handler looks up the chosen state by spinner position. With 35 entries, positions run 0 to
     * 34, and position 30 (Tamil Nadu) is the default set in populatePricing.
     */
    public static String[] indianStates = {"Andaman & Nicobar", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chandigarh", "Chhattisgarh", "Dadra & Nagar Haveli", "Daman & Diu", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Jharkhand", "Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Tripura", "Uttar Pradesh", "Uttaranchal", "West Bengal"};
    /**
     * Index 0, 1 and 2 pair with resolution ids 720, 1080 and 2160 in both populatePricing and the
     * confirm handler, so the three lists must stay in step.
     */
    public static String[] resolutionOptions = {"720p (HD)", "1080p - (Full HD)", "2160p (4K Ultra HD)"};


    /**
     * template is read from the "video" intent extra. invitation is read from the "invitation"
     * extra, and the confirm handler fills in its price, delivery, billing and timestamp fields.
     */
    TemplateItem template;
    InvitationItem invitation;
    /**
     * Pricing for the selected currency, set by populatePricing and read when the order is
     * confirmed. It stays null if no pricing entry was found, and in that case the screen shows a
     * dialog that closes it.
     */
    PricingItem.CurrencyItem currencyItem;

    /**
     * Read from the remote config key "gst_collection" in onCreate. It is false if that read
     * throws.
     */
    boolean gstEnabled;

    LabelView themeLabel;
    LabelView categoryLabel;
    LabelView languageLabel;

    CheckBox removeWatermarkCheckBox;
    CheckBox showBrideFirstCheckBox;

    CheckBox resolution720pCheckBox;
    CheckBox resolution1080pCheckBox;
    CheckBox resolution2160pCheckBox;
    CheckBox expressDeliveryCheckBox;
    CheckBox standardDeliveryCheckBox;

    LabelView expressDeliveryEstimationLabel;
    LabelView standardDeliveryEstimationLabel;
    LabelView resolutionTipLabel;

    View billingDetailsView;
    AppCompatSpinner billingStateSpinner;

    /**
     * Looks up every view used later and gives the five option boxes a medium typeface. It also
     * writes the two delivery estimates from today's date and pre-selects express delivery.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        themeLabel = findViewById(R.id.theme);
        categoryLabel = findViewById(R.id.category);
        languageLabel = findViewById(R.id.language);

        removeWatermarkCheckBox = findViewById(R.id.remove_watermark);
        showBrideFirstCheckBox = findViewById(R.id.show_bride_first);

        resolution720pCheckBox = findViewById(R.id.resolution_720p);
        resolution1080pCheckBox = findViewById(R.id.resolution_1080p);
        resolution2160pCheckBox = findViewById(R.id.resolution_2160p);
        resolutionTipLabel = findViewById(R.id.resolution_tip);


        expressDeliveryCheckBox = findViewById(R.id.express_delivery);
        expressDeliveryEstimationLabel = findViewById(R.id.express_delivery_estimation);

        standardDeliveryCheckBox = findViewById(R.id.standard_delivery);
        standardDeliveryEstimationLabel = findViewById(R.id.standard_delivery_estimation);


        resolution720pCheckBox.setTypeface(ThemeUtils.getRobotoMediumTypeface(getContext()));
        resolution1080pCheckBox.setTypeface(ThemeUtils.getRobotoMediumTypeface(getContext()));
        resolution2160pCheckBox.setTypeface(ThemeUtils.getRobotoMediumTypeface(getContext()));
        expressDeliveryCheckBox.setTypeface(ThemeUtils.getRobotoMediumTypeface(getContext()));
        standardDeliveryCheckBox.setTypeface(ThemeUtils.getRobotoMediumTypeface(getContext()));


        // Example: on Sunday the date moves to Monday,
        // so express shows Tuesday 7:00 PM and standard shows Wednesday 11:00 PM. On a Wednesday
        // they show Thursday and Friday.
        Calendar calendar = Calendar.getInstance();

        // Weekend orders are pushed back by an extra day
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DATE, 1);
        }

        // Express delivery is one day after the (possibly shifted) start date. Standard delivery,
        // set below, is one day after express.
        calendar.add(Calendar.DATE, 1);

        expressDeliveryEstimationLabel.setText(Html.fromHtml("<b>Assured Delivery: </b> " + DateUtils.formatShortDate(calendar.getTimeInMillis()) + " 7:00 PM"));

        calendar.add(Calendar.DATE, 1);

        standardDeliveryEstimationLabel.setText(Html.fromHtml("<b>Estimated Delivery: </b> " + DateUtils.formatShortDate(calendar.getTimeInMillis()) + " 11:00 PM"));


        // Express is checked by default. Because this runs before setupListeners, the delivery
        // listeners are not attached yet, and the standard box keeps its layout state until
        // populatePricing or the user changes it.
        expressDeliveryCheckBox.setChecked(true);


        billingDetailsView = findViewById(R.id.billing_details);
        billingStateSpinner = findViewById(R.id.billing_state);


    }

    /**
     * Wires the verify link, the two mutually exclusive option groups (delivery, resolution) and
     * the confirm flow that prices the order and opens PaymentActivity.
     */
    @Override
    public void setupListeners() {
        super.setupListeners();

        findViewById(R.id.verify_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the details screen with the same invitation and template so the user can
                // check them before paying. Nothing comes back from it.
                Intent intent = new Intent(getContext(), ViewInvitationDetailsActivity.class);
                intent.putExtra("invitation", invitation);
                intent.putExtra("template", template);
                startActivity(intent);
            }
        });


        // Express and standard work as a pair: checking one unchecks the other, and unchecking one
        // checks the other. Exactly one delivery mode stays selected, and the confirm handler only
        // needs to read the express box.
        expressDeliveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    standardDeliveryCheckBox.setCheckedSilently(false, false);
                } else {
                    standardDeliveryCheckBox.setCheckedSilently(true, false);
                }
            }
        });


        standardDeliveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    expressDeliveryCheckBox.setCheckedSilently(false, false);
                } else {
                    expressDeliveryCheckBox.setCheckedSilently(true, false);
                }
            }
        });


        // Checking 720p unchecks the other two and shows a quality warning. Unchecking it falls
        // back to 2160p and shows the 4K tip instead.
        resolution720pCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    resolutionTipLabel.setText("NOTE: Video clarity will be low on big screens and high-end mobile phones. We recommend you choose 1080p at least.");
                    resolution1080pCheckBox.setCheckedSilently(false, false);
                    resolution2160pCheckBox.setCheckedSilently(false, false);
                } else {
                    resolutionTipLabel.setText("TIP: 4K Videos are future proof and looks great on big screens.");
                    resolution2160pCheckBox.setCheckedSilently(true, false);
                }
            }
        });

        // The 1080p box behaves the same way: checking it clears 720p and 2160p, and unchecking it
        // falls back to 2160p.
        resolution1080pCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                resolutionTipLabel.setText("TIP: 4K Videos are future proof and looks great on big screens.");

                if (b) {
                    resolution720pCheckBox.setCheckedSilently(false, false);
                    resolution2160pCheckBox.setCheckedSilently(false, false);
                } else {
                    resolution2160pCheckBox.setCheckedSilently(true, false);
                }
            }
        });

        // Checking 2160p clears the lower two. On uncheck it sets 2160p itself back to checked.
        resolution2160pCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                resolutionTipLabel.setText("TIP: 4K Videos are future proof and looks great on big screens.");
                if (b) {
                    resolution720pCheckBox.setCheckedSilently(false, false);
                    resolution1080pCheckBox.setCheckedSilently(false, false);
                } else {
                    resolution2160pCheckBox.setCheckedSilently(true, false);
                }
            }
        });


        findViewById(R.id.continue_to_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog gives the last chance to back out, because the message says
                // details cannot be changed after the order is placed. "Yes" prices the order and
                // "No" closes this screen.
                dialog = DialogBuilder.showConfirmCancelable(getContext(), "Review Details", "Once the order is placed, details and images cannot be modified. Make sure that the details are correct and final by clicking 'Verify Invitation Details' before proceeding. \n\nHave you verified the details and like to proceed?", "Yes, Proceed", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The dialog is dismissed first, so the "Invalid Resolution" message below
                        // shows with the dialog already closed.
                        if (dialog != null) {
                            dialog.dismiss();
                        }


                        String resolutionText = null;
                        PricingItem.CurrencyItem.ResolutionItem selectedResolution = null;


                        // Takes the first pricing entry whose id matches a checked box. For
                        // example, with 1080p checked and entries for 720, 1080 and 2160, the loop
                        // stops at the 1080 entry with the text "1080p - (Full HD)" and its
                        // offerPrice.
                        for (PricingItem.CurrencyItem.ResolutionItem resolutionItem : currencyItem.resolutionItems) {

                            if (resolution720pCheckBox.isChecked() && resolutionItem.resolutionId == 720) {
                                resolutionText = resolutionOptions[0];
                                selectedResolution = resolutionItem;
                                break;
                            }

                            if (resolution1080pCheckBox.isChecked() && resolutionItem.resolutionId == 1080) {
                                resolutionText = resolutionOptions[1];
                                selectedResolution = resolutionItem;
                                break;
                            }

                            if (resolution2160pCheckBox.isChecked() && resolutionItem.resolutionId == 2160) {
                                resolutionText = resolutionOptions[2];
                                selectedResolution = resolutionItem;
                                break;
                            }

                        }


                        // This is reached when no checked box has a matching entry in
                        // currencyItem.resolutionItems. Here the order is not built and payment
                        // does not open.
                        if (selectedResolution == null) {
                            showMessage("Invalid Resolution Selected. ");
                            return;
                        }


                        invitation.resolutionId = selectedResolution.resolutionId;
                        invitation.resolutionText = resolutionText;
                        // The currency is read again from PaymentUtils at confirm time, and its
                        // symbol and formatted price text follow from that code.
                        invitation.currency = PaymentUtils.getSelectedCurrencyCode(getContext());
                        invitation.currencySymbol = PaymentUtils.getCurrencySymbol(invitation.currency);
                        invitation.invitationPrice = selectedResolution.offerPrice;
                        invitation.invitationPriceText = PaymentUtils.formatPriceWithCode(invitation.invitationPrice, invitation.currency);


                        // Each add-on block either sets its flag, price and text, or sets the flag
                        // to false, the price to 0 and the text to empty. Unselected add-ons then
                        // add nothing to the sum below.
                        if (expressDeliveryCheckBox.isChecked()) {
                            invitation.expressDelivery = true;
                            // The add-on prices come from the same PaymentUtils calls that build
                            // the box labels in populatePricing. Change them together, or the
                            // charged price will differ from the shown one.
                            invitation.expressDeliveryPrice = PaymentUtils.getExpressDeliveryPrice(invitation.pricingId, currencyItem.currencyCode);
                            invitation.expressDeliveryPriceText = PaymentUtils.formatPriceWithCode(invitation.expressDeliveryPrice, invitation.currency);
                        } else {
                            invitation.expressDelivery = false;
                            invitation.expressDeliveryPrice = 0.0f;
                            invitation.expressDeliveryPriceText = "";
                        }


                        if (removeWatermarkCheckBox.isChecked()) {
                            invitation.removeWatermark = true;
                            invitation.removeWatermarkPrice = PaymentUtils.getRemoveWatermarkPrice(invitation.pricingId, currencyItem.currencyCode);
                            invitation.removeWatermarkPriceText = PaymentUtils.formatPriceWithCode(invitation.removeWatermarkPrice, invitation.currency);
                        } else {
                            invitation.removeWatermark = false;
                            invitation.removeWatermarkPrice = 0.0f;
                            invitation.removeWatermarkPriceText = "";
                        }


                        if (showBrideFirstCheckBox.isChecked()) {
                            invitation.showBrideFirst = true;
                            invitation.showBrideFirstPrice = PaymentUtils.getShowBrideFirstPrice(invitation.pricingId, currencyItem.currencyCode);
                            invitation.showBrideFirstPriceText = PaymentUtils.formatPriceWithCode(invitation.showBrideFirstPrice, invitation.currency);
                        } else {
                            invitation.showBrideFirst = false;
                            invitation.showBrideFirstPrice = 0.0f;
                            invitation.showBrideFirstPriceText = "";
                        }


                        // The sum of the base price and the three add-on prices. subTotalPrice
                        // keeps this value before GST, so the payment screen can show it apart
                        // from the tax.
                        invitation.totalInvitationPrice = invitation.invitationPrice + invitation.expressDeliveryPrice + invitation.removeWatermarkPrice + invitation.showBrideFirstPrice;
                        invitation.subTotalPrice = invitation.totalInvitationPrice;
                        invitation.subTotalPriceText = PaymentUtils.formatPriceWithCode(invitation.subTotalPrice, invitation.currency);


                        // 18% GST on the whole-number part of the total
                        if (gstEnabled) {
                            // Example: a total of 1499.5 is cut to 1499, and GST is 0.18 × 1499 =
                            // 269.82. The new total is round(1499.5 + 269.82) = round(1769.32) =
                            // 1769. When GST is off, totalGSTPrice and its text are not set here.
                            invitation.totalGSTPrice = 0.18f * ((int) invitation.totalInvitationPrice);
                            invitation.totalInvitationPrice = Math.round(invitation.totalInvitationPrice + invitation.totalGSTPrice);
                            invitation.totalGSTPriceText = PaymentUtils.formatPriceWithCode(invitation.totalGSTPrice, invitation.currency);
                        }

                        invitation.totalInvitationPriceText = PaymentUtils.formatPriceWithCode(invitation.totalInvitationPrice, invitation.currency);


                        //Update Created Time
                        invitation.createdDateTime = System.currentTimeMillis();
                        invitation.createdDateTimeText = DateUtils.formatDateTimeStamp(invitation.createdDateTime);


                        // Only INR orders record an Indian billing state. The spinner position
                        // indexes indianStates directly, which is why the adapter must be built
                        // from that same array. All other currencies are billed as "United States"
                        // with an empty state.
                        if (invitation.currency.equals("INR")) {
                            invitation.billingCountry = "India";
                            invitation.billingState = indianStates[billingStateSpinner.getSelectedItemPosition()];
                        } else {
                            invitation.billingCountry = "United States";
                            invitation.billingState = "";
                        }


                        AnalyticsUtils.logAddToCart(invitation);


                        // Request code 6578 marks the payment result in onActivityResult.
                        Intent intent = new Intent(getContext(), PaymentActivity.class);
                        intent.putExtra("invitation", invitation);
                        intent.putExtra("template", template);
                        startActivityForResult(intent, 6578);

                    }
                }, "No, Go Back", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "No, Go Back" closes the review screen itself, not just the dialog. No
                        // result is set on this path.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }
                });


            }
        });


    }


    /**
     * For 6579 (login), success logs a sign-up and reruns the refresh, and any other result
     * cancels and closes this screen. For 6578 (payment), only RESULT_OK is passed up and closes
     * the screen; any other payment result leaves the review screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6579 && resultCode == RESULT_OK) {
            AnalyticsUtils.logSignUp();
            checkLoginAndRefresh();
        } else if (requestCode == 6579) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == 6578 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }


    /**
     * The call order matters: views must exist before checkLoginAndRefresh writes labels and
     * pricing into them. Listeners are attached last, so the initial setup in bindViews and
     * populatePricing runs before they are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_review_details);
        setupToolbar(R.id.app_toolbar, "Review Details", true);


        invitation = getIntent().getParcelableExtra("invitation");
        template = getIntent().getParcelableExtra("video");


        // A remote config read that throws turns GST off instead of stopping the screen.
        try {
            gstEnabled = FirebaseRemoteConfig.getInstance().getBoolean("gst_collection");
        } catch (Exception e) {
            gstEnabled = false;
            e.printStackTrace();
        }

        bindViews();

        checkLoginAndRefresh();

        setupListeners();


        // The light status bar flag exists from API 23 (M) onward. It gives dark status bar icons,
        // and older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_us, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Contact and FAQ open on top of this screen and leave the order state as it is.
        if (id == R.id.action_contact) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        } else if (id == R.id.action_faq) {
            startActivity(new Intent(this, FAQActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Finds the currency's pricing entry, writes a price into each option label, sets 2160p as the
     * default resolution, shows billing details only for INR, and fills the state spinner.
     */
    private void populatePricing() {


        String currencyCode = PaymentUtils.getSelectedCurrencyCode(this);
        // The lookup is keyed by template.pricingId, while the add-on prices below use
        // invitation.pricingId.
        currencyItem = PaymentUtils.findCurrencyItem(template.pricingId, currencyCode);


        // With no pricing, the screen cannot build an order, so the dialog's button cancels and
        // closes the activity. The return leaves every label with its layout text.
        if (currencyItem == null) {
            dialog = DialogBuilder.showInfoWithAction(getContext(), "An occurred while fetching payment details. Try again after few minutes. ", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            return;
        }


        removeWatermarkCheckBox.setText("Remove Watermark: " + PaymentUtils.formatPriceWithCode(PaymentUtils.getRemoveWatermarkPrice(invitation.pricingId, currencyCode), currencyCode));
        showBrideFirstCheckBox.setText("Bride Details First: " + PaymentUtils.formatPriceWithCode(PaymentUtils.getShowBrideFirstPrice(invitation.pricingId, currencyCode), currencyCode));


        standardDeliveryCheckBox.setText("Standard Delivery : FREE");
        expressDeliveryCheckBox.setText("Express Delivery : " + PaymentUtils.formatPriceWithCode(PaymentUtils.getExpressDeliveryPrice(invitation.pricingId, currencyCode), currencyCode));


        // Only resolutions present in the list get a price label and a reset state. 2160p ends up
        // selected when it is present, and 720p and 1080p end up cleared.
        for (PricingItem.CurrencyItem.ResolutionItem resolutionItem : currencyItem.resolutionItems) {

            if (resolutionItem.resolutionId == 720) {
                resolution720pCheckBox.setText(resolutionOptions[0] + " : " + PaymentUtils.formatPriceWithCode(resolutionItem.offerPrice, currencyCode));
                resolution720pCheckBox.setCheckedSilently(false, false);
            }

            if (resolutionItem.resolutionId == 1080) {
                resolution1080pCheckBox.setText(resolutionOptions[1] + " : " + PaymentUtils.formatPriceWithCode(resolutionItem.offerPrice, currencyCode));
                resolution1080pCheckBox.setCheckedSilently(false, false);
            }

            if (resolutionItem.resolutionId == 2160) {
                resolution2160pCheckBox.setText(resolutionOptions[2] + " : " + PaymentUtils.formatPriceWithCode(resolutionItem.offerPrice, currencyCode));
                resolution2160pCheckBox.setCheckedSilently(true, false);
            }


        }


        if (currencyCode.equals("INR")) {
            billingDetailsView.setVisibility(View.VISIBLE);
        } else {
            billingDetailsView.setVisibility(View.GONE);
        }


        // The adapter and the default selection are set for every currency, but the spinner is
        // only read for INR orders.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, indianStates);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        billingStateSpinner.setAdapter(adapter);
        billingStateSpinner.setSelection(30);


    }


    @Override
    public void checkLoginAndRefresh() {
        super.checkLoginAndRefresh();

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // When getCurrentUser() returns null, login is launched and the rest waits. On success
        // the result handler calls this method again.
        if (firebaseAuth.getCurrentUser() == null) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivityForResult(intent, 6579);
            return;
        }


        // This point is reached only with a signed-in user, so template and invitation must
        // already be set from the intent.
        themeLabel.setText(template.title);
        categoryLabel.setText(TemplateUtils.templateCategoryLabel(template));

        // The language row is shown only for a language other than English, compared without case.
        // A null language hides it just as English does.
        if (invitation.videoLanguage != null && !invitation.videoLanguage.equalsIgnoreCase("english")) {
            findViewById(R.id.language_container).setVisibility(View.VISIBLE);
            languageLabel.setText(TextFormatUtils.capitalize(invitation.videoLanguage));
        } else {
            findViewById(R.id.language_container).setVisibility(View.GONE);
        }


        // A hidden add-on is also unchecked, so its price is zero when the order is built and it
        // can't be charged for by mistake.
        if (!invitation.hasWatermark) {
            findViewById(R.id.remove_watermark_container).setVisibility(View.GONE);
            removeWatermarkCheckBox.setChecked(false);
        }

        if (!invitation.hasBrideFirstOption) {
            findViewById(R.id.bride_side_container).setVisibility(View.GONE);
            showBrideFirstCheckBox.setChecked(false);
        }


        // Pricing is filled after the labels, and only for a signed-in user. A login that returns
        // without success closes the screen before pricing is ever loaded.
        populatePricing();
        showMessage("Verify Invitation Details before continuing. ");

    }
}
