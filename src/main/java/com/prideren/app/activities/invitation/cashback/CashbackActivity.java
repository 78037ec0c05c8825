/*
 * Shows the cashback an invitation earns and offers two ways to claim it. onCreate reads the
 * InvitationItem from the intent extra "order" before it calls initViews and setListeners, because
 * both read that item's fields. One button opens the app's market listing so the user can rate it.
 * The other drafts a claim email with the invitation's email, invitation ID and payment ID, then
 * subscribes the device to a Firebase Messaging topic named by the invitation ID.
 */
package com.prideren.app.activities.invitation.cashback;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.prideren.app.R;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.widgets.LabelView;

import java.util.List;

import base.BaseActivity;

public class CashbackActivity extends BaseActivity {

    /**
     * Set once in onCreate from the launching intent; the label and the email handler both read
     * its fields.
     */
    InvitationItem invitationItem;

    @Override
    public void setListeners() {
        super.setListeners();

        findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open play store page
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Asks the package manager whether any activity handles the market URI; when none
                // does, the tap does nothing, because startActivity with no handler would throw
                // ActivityNotFoundException.
                List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(myAppLinkToMarket, 0);
                if (otherApps.size() > 0) {
                    startActivity(myAppLinkToMarket);
                }
            }
        });

        findViewById(R.id.sendEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] recipients = {"support@eventclips.example"};

                Intent openEmail = new Intent();
                openEmail.setAction(Intent.ACTION_SEND);

                openEmail.putExtra(Intent.EXTRA_EMAIL, recipients);
                openEmail.putExtra(Intent.EXTRA_SUBJECT, "Event Clips - 20% Cashback Offer");
                // The message/rfc822 type limits the chooser to apps that accept email-style
                // messages.
                openEmail.setType("message/rfc822");

                String emailBody = "";

                // Each body line is a "key: value" pair taken from the invitation; a null field
                // shows as the text null through string concatenation.
                emailBody += "Email Address: " + invitationItem.emailAddress + " \n";
                emailBody += "Invitation ID: " + invitationItem.invitationId + " \n";
                emailBody += "Payment ID: " + invitationItem.paymentId + " \n";
                emailBody += "\n\n I've provided my feedback in the Google Play Store. (Attach Screenshot) \n\n\nNOTE: Cashback will not be processed without your feedback screenshot. \n";

                openEmail.putExtra(Intent.EXTRA_TEXT, emailBody);

                // The topic subscription below runs as soon as the chooser is launched, whether or
                // not the user ends up sending the email.
                startActivity(Intent.createChooser(openEmail, "Send Email"));

                // Firebase Messaging topic call keyed by the invitation ID
                FirebaseMessaging.getInstance().subscribeToTopic(invitationItem.invitationId);
            }
        });
    }

    @Override
    public void initViews() {
        // The label is 20% of totalInvitationPrice, computed as a float: a price of 500 gives 0.2f
        // * 500 = 100, which is formatted with the code INR; the text is parsed as HTML so the
        // heading shows in bold.
        super.initViews();
        ((LabelView) findViewById(R.id.cashback_value)).setText(Html.fromHtml("<b>Total Cashback : </b>" + PaymentUtils.formatPriceWithCode((0.2f * invitationItem.totalInvitationPrice), "INR")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cashback);
        setupToolbar(R.id.app_toolbar, "Cashback Offer", true);

        // This must run before initViews and setListeners, which read invitationItem; if the extra
        // is missing it is left null.
        invitationItem = getIntent().getParcelableExtra("order");

        initViews();
        setListeners();
    }
}
