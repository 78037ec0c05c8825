/*
 * Shows one invitation order, passed in as the parcelable "invitation" extra, and lets the user
 * download, play or share its finished video, plus reach invoice, help, offer and store pages.
 * onCreate reads the item, then calls bindViews, populateViews and setupListeners in that order,
 * because each step uses fields the one before it set. The three video buttons share one path:
 * isVideoMissing decides, checkPermissionAndDownload shows progress and gets storage permission
 * below Android 10, and downloadVideo runs DownloadTask. DownloadTask streams the file from
 * Firebase Storage to local storage and writes the updated video record back to the Realtime
 * Database. The visibility of progressView doubles as a busy flag that blocks the back button.
 */
package com.prideren.app.activities.invitation;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.prideren.app.R;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.activities.invitation.cashback.CashbackActivity;
import com.prideren.app.activities.misc.FAQActivity;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.permission.PermissionManager;
import com.prideren.app.utilities.DateUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.utilities.TextFormatUtils;
import com.prideren.app.widgets.LabelView;

import base.BaseActivity;
import base.BaseAsyncTask;
import app.dialog.DialogBuilder;
import constants.CategoryTitles;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for a single order. The invitationItem field is the shared state that the download task
 * replaces and every click handler reads.
 */
public class InvitationDetailsActivity extends BaseActivity {

    View weddieLinkView, viewDetailsView, customBackgroundView;
    View rateAppView, shareAppView, facebookLikeView, instagramFollowView, getHelpView, faqsView, downloadInvoiceButton;
    View downloadVideoButton, shareVideoButton, playVideoButton;
    LabelView watermarkLabel, deliveryLabel, invitationSideLabel, invitationStatusLabel, paymentIdLabel, invitationPriceLabel, orderConfirmationLabel, videoLanguageLabel;
    LabelView invitationIdLabel, designLabel, categoryLabel, resolutionLabel, createdDateLabel, deliveryDateLabel;
    LabelView offerDetailsLabel;
    LabelView offerValidityLabel;
    CircularProgressIndicator progressView;
    /**
     * Set to true only after a successful download. onBackPressed then returns RESULT_OK so the
     * calling screen can see that the stored video record changed.
     */
    private boolean invitationDownloaded = false;
    /**
     * Defaults to true. bindViews overwrites it from remote config before populateViews uses it to
     * hide or keep the cashback offer.
     */
    private boolean cashbackOfferEnabled = true;
    private InvitationItem invitationItem;

    /**
     * Starts a DownloadTask for the current item. When open is true the video plays after the
     * download, otherwise when share is true it is shared, and with both false it is only saved.
     */
    private void downloadVideo(boolean open, boolean share) {
        new DownloadTask(getActivityContext())
                .setInvitation(invitationItem)
                .setTaskListener(new BaseAsyncTask.TaskListener<InvitationItem>() {
                    @Override
                    public void onSuccess(InvitationItem item) {
                        // Replaces the screen's item with the one handed back, which carries the
                        // new localUrl, sharedLocalUri and download date. Later play or share
                        // clicks then find the file without downloading again.
                        invitationItem = item;
                        invitationDownloaded = true;
                        showMessage("Your video is downloaded successfully.", Snackbar.LENGTH_INDEFINITE);
                        progressView.setVisibility(View.GONE);
                        // open is checked first, so a call with both flags true plays the video
                        // and does not share it.
                        if (open) {
                            openVideo();
                        } else if (share) {
                            shareVideo();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Hides the progress indicator first, which also lets the back button work
                        // normally again.
                        progressView.setVisibility(View.GONE);
                        DialogBuilder.showInfo(getActivityContext(), "Unable to download video. Retry after sometime. If the issue persists, kindly contact the support to assist you. ");
                        // Any exception from dismissing the indefinite "Downloading" snackbar is
                        // swallowed, so the error dialog above stays the user's feedback.
                        try {
                            getActivityContext().snackbar.dismiss();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                })
                .execute();
    }

    /**
     * Entry point for the three video buttons. It shows the indefinite snackbar and the progress
     * indicator before any permission prompt, and each outcome path below hides them again.
     */
    public void checkPermissionAndDownload(boolean open, boolean share) {
        showMessage("Downloading Video. This may take a few seconds. ", Snackbar.LENGTH_INDEFINITE);
        progressView.setVisibility(View.VISIBLE);
        // From Android 10 the file goes through MediaStore's Downloads collection, which needs no
        // write permission. Older versions write to a plain file path and must ask for
        // WRITE_EXTERNAL_STORAGE first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadVideo(open, share);
        } else {
            PermissionManager.of(getActivityContext())
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setListener(new PermissionManager.PermissionListener() {
                        @Override
                        public void onPermissionsGranted(List<String> grantedPermissions) {
                            downloadVideo(open, share);
                        }

                        @Override
                        public void onPermissionsDenied(List<String> deniedPermissions) {
                            // On denial nothing is downloaded, so the progress state and snackbar
                            // set by the caller are cleared here to avoid leaving the back button
                            // blocked.
                            progressView.setVisibility(View.GONE);
                            snackbar.dismiss();
                            Toast.makeText(getActivityContext(), getString(R.string.label_error), Toast.LENGTH_SHORT).show();
                        }
                    }).request();
        }
    }

    /**
     * Builds a readable URI for the saved video and hands it to any video player. It relies on the
     * fields that DownloadTask filled for the current Android version.
     */
    public void openVideo() {
        Uri videoUri = null;
        // On Android 10 and later, sharedLocalUri holds the content URI returned by the MediaStore
        // insert. On earlier versions the raw file path is wrapped through FileProvider, because
        // file URIs cannot be passed to other apps there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoUri = Uri.parse(invitationItem.videoPrimary.sharedLocalUri);
        } else {
            File videoFile = new File(invitationItem.videoPrimary.localUrl);
            // The authority string must match the FileProvider declared in the app manifest, or
            // getUriForFile throws IllegalArgumentException.
            videoUri = FileProvider.getUriForFile(getActivityContext(), "com.prideren.app.FILE_PROVIDER", videoFile);
        }


        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setDataAndType(videoUri, "video/*");
        // Grants the receiving player temporary read access to the content URI. Without it the
        // player cannot open the file.
        videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(videoIntent);
    }

    /**
     * Same URI choice as openVideo, but sends the video through ACTION_SEND with EXTRA_STREAM.
     */
    public void shareVideo() {
        Uri videoUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoUri = Uri.parse(invitationItem.videoPrimary.sharedLocalUri);
        } else {
            File videoFile = new File(invitationItem.videoPrimary.localUrl);
            videoUri = FileProvider.getUriForFile(getActivityContext(), "com.prideren.app.FILE_PROVIDER", videoFile);
        }


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick a target app each time. The read-grant flag on the inner
        // intent lets the chosen app open the stream.
        startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }

    /**
     * Returns true when the saved copy cannot be used and must be downloaded. It returns false
     * when there is no primary video at all.
     */
    public boolean isVideoMissing() {
        if (invitationItem.videoPrimary != null) {
            // Example: an empty localUrl, or a path whose file has been deleted, both make
            // downloadRequired true.
            boolean downloadRequired = TextUtils.isEmpty(invitationItem.videoPrimary.localUrl) || !new File(invitationItem.videoPrimary.localUrl).exists();
            // On Android 10 and later, openVideo and shareVideo use sharedLocalUri rather than the
            // file path. An empty sharedLocalUri therefore also forces a download, even if the
            // path check passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (TextUtils.isEmpty(invitationItem.videoPrimary.sharedLocalUri)) {
                    downloadRequired = true;
                }
            }
            return downloadRequired;
        }
        return false;
    }


    @Override
    public void setupListeners() {
        // Every handler below reads invitationItem at click time, not when it is registered. This
        // is why an item replaced after a download is picked up without registering the listeners
        // again.
        super.setupListeners();

        // Downloads only when needed, with no follow-up action. If the video is already present,
        // it just repeats the success message.
        downloadVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoMissing()) {
                    checkPermissionAndDownload(false, false);
                } else {
                    showMessage("Your video is downloaded successfully.");
                }

            }
        });
        // Plays at once when the file is present. Otherwise it downloads with open set to true, so
        // playback follows the download.
        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoMissing()) {
                    checkPermissionAndDownload(true, false);
                } else {
                    openVideo();
                }
            }
        });
        // Shares at once when the file is present. Otherwise it downloads with share set to true,
        // so sharing follows the download.
        shareVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoMissing()) {
                    checkPermissionAndDownload(false, true);
                } else {
                    shareVideo();
                }
            }
        });

        // Copies the invitation id as plain text labeled "Invitation ID". Any failure is caught
        // and reported with a toast instead of crashing the screen.
        findViewById(R.id.copy_invitation_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipData clip = ClipData.newPlainText("Invitation ID", invitationItem.invitationId);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(clip);
                    showMessage("Invitation ID copied to Clipboard.");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivityContext(), "Error occurred while copying.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Opens the cashback screen and passes the whole order under the "order" key.
        findViewById(R.id.offer_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), CashbackActivity.class);
                intent.putExtra("order", invitationItem);
                startActivity(intent);
            }
        });

        // A total of exactly 0.0 counts as a free video, which gets no invoice. Any other total
        // opens the invoice page in a browser, keyed by the invitation id.
        downloadInvoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invitationItem.totalInvitationPrice == 0.0f) {
                    DialogBuilder.showInfo(getActivityContext(), "Invoice Generation is not applicable for Free Videos. ");
                } else {
                    Toast.makeText(getActivityContext(), "Invoice will be downloaded shortly. ", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://invoices.example/invoice/" + invitationItem.invitationId));
                    startActivity(intent);
                }
            }
        });

        // Opens another app's store listing only if some installed activity can handle the market
        // scheme. Without that check, startActivity would throw ActivityNotFoundException on
        // devices without a store app.
        weddieLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=com.getweddie.app");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                if (getActivityContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                }
            }
        });

        // Passes the order under the "invitation" key, the same key this screen reads its own item
        // from.
        viewDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), ViewInvitationDetailsActivity.class);
                intent.putExtra("invitation", invitationItem);
                startActivity(intent);
            }
        });

        // Opens an external payment page in a browser. The toast tells the user to report the
        // payment, since this screen receives no payment result.
        customBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivityContext(), "Inform us after completing the payment. ", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pages.razorpay.com/example-payment"));
                startActivity(intent);
            }
        });

        // Opens the social page links with ACTION_VIEW. No handler check is made, unlike the store
        // links.
        facebookLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                startActivity(intent);
            }
        });

        instagramFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplepage/"));
                startActivity(intent);
            }
        });

        rateAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + InvitationDetailsActivity.this
                        .getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // Checks that an activity can handle the store link before starting it, as the Weddie link does.
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                }
            }
        });

        // Shares the app's promotional text, taken from the share_app_content string resource,
        // through a chooser.
        shareAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_content));
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });


        // The FAQ and help screens are opened without extras.
        faqsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivityContext(), FAQActivity.class));
            }
        });

        getHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivityContext(), FeedbackActivity.class));
            }
        });

        // Starts a new purchase of the same template for the other side of the wedding. The
        // template is looked up by id, and a missing template gets an info dialog instead.
        findViewById(R.id.invitation_side_offer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateItem templateItem = TemplateUtils.findTemplateById(getActivityContext(), invitationItem.templateId);
                if (templateItem == null) {
                    DialogBuilder.showInfo(getActivityContext(), "This theme is not available now. Please try later. ");
                } else {
                    Intent intent = PaymentUtils.createTemplateIntent(getActivityContext(), templateItem);
                    startActivity(intent);
                    // This screen is finished after handing off to the payment flow, so back
                    // navigation from payment skips it.
                    finish();
                }
            }
        });

    }


    @Override
    public void bindViews() {
        super.bindViews();

        // The indicator starts hidden. Its visibility is the busy flag that onBackPressed checks.
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);

        orderConfirmationLabel = findViewById(R.id.order_confirmation);
        invitationIdLabel = findViewById(R.id.invitation_id);
        designLabel = findViewById(R.id.design);
        categoryLabel = findViewById(R.id.category);
        videoLanguageLabel = findViewById(R.id.video_language);
        resolutionLabel = findViewById(R.id.resolution);
        createdDateLabel = findViewById(R.id.created_date);
        invitationStatusLabel = findViewById(R.id.invitation_status);
        invitationPriceLabel = findViewById(R.id.invitation_price);
        paymentIdLabel = findViewById(R.id.payment_id);
        deliveryLabel = findViewById(R.id.delivery);
        deliveryDateLabel = findViewById(R.id.delivery_date);
        watermarkLabel = findViewById(R.id.watermark);
        invitationSideLabel = findViewById(R.id.invitation_side);

        downloadVideoButton = findViewById(R.id.download_video);
        playVideoButton = findViewById(R.id.play_video);
        shareVideoButton = findViewById(R.id.share_video);
        downloadInvoiceButton = findViewById(R.id.download_invoice);
        weddieLinkView = findViewById(R.id.weddie_link);
        viewDetailsView = findViewById(R.id.view_invitation_details);
        customBackgroundView = findViewById(R.id.custom_background);
        facebookLikeView = findViewById(R.id.facebook_like);
        instagramFollowView = findViewById(R.id.instagram_follow);
        rateAppView = findViewById(R.id.rate_app);
        shareAppView = findViewById(R.id.share_app);
        getHelpView = findViewById(R.id.get_help);
        faqsView = findViewById(R.id.faqs);

        // The two offer labels are filled only when populateViews decides the side offer applies.
        offerDetailsLabel = findViewById(R.id.invitation_side_offer_details);
        offerValidityLabel = findViewById(R.id.invitation_side_offer_validity);
        // Read here because bindViews() runs before populateViews(), which uses the flag for the offer.
        // If the read is moved after that call, the default of true would apply instead.
        cashbackOfferEnabled = FirebaseRemoteConfig.getInstance().getBoolean("cashback_offer");

    }

    /**
     * While progressView is visible, back is refused with a message so a running download is not
     * left without its screen. After a download it returns RESULT_OK instead of the default
     * result.
     */
    @Override
    public void onBackPressed() {
        if (progressView.getVisibility() == View.VISIBLE) {
            showMessage("Processing. Please wait. ");
        } else {
            if (invitationDownloaded) {
                setResult(RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The item must be read before bindViews, populateViews and setupListeners run, since
     * populateViews and the click handlers all depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_invitation_details);


        setupToolbar(R.id.app_toolbar, "Invitation Details", true);
        // May be null when the extra is missing. populateViews then finishes the activity, and the
        // Crashlytics keys below are skipped.
        invitationItem = getIntent().getParcelableExtra("invitation");

        bindViews();
        populateViews();
        setupListeners();

        // Asks for dark status bar icons on Android 6.0 and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Tags later crash reports with the order's id and template name, so a crash on this
        // screen can be traced to its order.
        if (invitationItem != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("Invitation ID", invitationItem.invitationId);
            FirebaseCrashlytics.getInstance().setCustomKey("Template Name", invitationItem.templateName);
        }

    }

    /**
     * Fills every label and shows or hides sections based on the order's status, price, options
     * and offers. Most of the work sits inside a try block whose failure falls back to the info
     * panel.
     */
    @Override
    public void populateViews() {
        super.populateViews();
        // Without an order there is nothing to show, so the screen closes. The return keeps the
        // code below from reading the null item.
        if (invitationItem == null) {
            finish();
            return;
        }

        // A "success_page" extra of 1 means the screen was opened right after an order was placed.
        // That shows a one-time congratulation dialog and a visible confirmation line. Any other
        // value, including the missing default of 0, hides that line.
        int page = getIntent().getIntExtra("success_page", 0);
        if (page == 1) {
            DialogBuilder.showMessageWithButton(getActivityContext(), "Congratulations!", "Your order for Video Invitation has been placed successfully. You will receive a notification once the video is ready for download. \n\n" +
                    "To check the status or download the video, please visit the 'My Orders' tab on the app. \n\n" +
                    "Thanks for choosing Greetly.example as your Invitation Partner. ", "GOT IT!");
            orderConfirmationLabel.setText("Your order for Video Invitation is placed successfully.");
        } else {
            orderConfirmationLabel.setText("Thanks for choosing Greetly.example as your Invitation Partner. We wish you good luck!");
            orderConfirmationLabel.setVisibility(View.GONE);
        }

        try {
            invitationIdLabel.setText(invitationItem.invitationId);
            designLabel.setText(invitationItem.templateName);
            categoryLabel.setText(TemplateUtils.invitationCategoryLabel(invitationItem));
            resolutionLabel.setText(invitationItem.resolutionText);
            createdDateLabel.setText(invitationItem.createdDateTimeText);

            paymentIdLabel.setText(invitationItem.paymentId);

            // A null language or "english" in any letter case hides the language row. Example:
            // "hindi" shows the row with the text passed through TextFormatUtils.capitalize.
            if (invitationItem.videoLanguage == null || invitationItem.videoLanguage.equalsIgnoreCase("english")) {
                findViewById(R.id.video_language_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.video_language_container).setVisibility(View.VISIBLE);
                videoLanguageLabel.setText(TextFormatUtils.capitalize(invitationItem.videoLanguage));
            }


            // A positive total shows its formatted text, and anything else shows "FREE". The next
            // check hides the payment id row only for a total of exactly 0.0.
            if (invitationItem.totalInvitationPrice > 0.0f) {
                invitationPriceLabel.setText(invitationItem.totalInvitationPriceText);
            } else {
                invitationPriceLabel.setText("FREE");
            }
            if (invitationItem.totalInvitationPrice == 0.0f) {
                findViewById(R.id.payment_id_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.payment_id_container).setVisibility(View.VISIBLE);
            }

            // Only a fulfilled status with a primary video shows the download section. Other statuses
            // show the info panel and the delivery estimate, with labels taken from the values
            // checked below.
            if (invitationItem.invitationStatus == CategoryTitles.InvitationStatus.FULFILLED.getValue() && invitationItem.videoPrimary != null) {
                invitationStatusLabel.setText("Created");
                findViewById(R.id.download_container).setVisibility(View.VISIBLE);
                findViewById(R.id.info_container).setVisibility(View.GONE);
                findViewById(R.id.delivery_date_container).setVisibility(View.GONE);
                findViewById(R.id.playback_warning).setVisibility(View.VISIBLE);
                // Only category id 1 turns on the reception nudge. Nothing here turns it off for
                // other ids, so its visibility comes from the layout.
                if (invitationItem.categoryId == 1) {
                    findViewById(R.id.reception_nudge_container).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.download_container).setVisibility(View.GONE);
                findViewById(R.id.info_container).setVisibility(View.VISIBLE);
                findViewById(R.id.delivery_date_container).setVisibility(View.VISIBLE);
                findViewById(R.id.playback_warning).setVisibility(View.GONE);

                // Each status that is neither fulfilled nor rejected, on hold or refunded is shown
                // as "Processing". This includes a fulfilled order that has no primary video.
                if (invitationItem.invitationStatus == CategoryTitles.InvitationStatus.REJECTED.getValue()) {
                    invitationStatusLabel.setText("Rejected. Contact Support");
                } else if (invitationItem.invitationStatus == CategoryTitles.InvitationStatus.ON_HOLD.getValue()) {
                    invitationStatusLabel.setText("On Hold. Contact Support");
                } else if (invitationItem.invitationStatus == CategoryTitles.InvitationStatus.REFUNDED.getValue()) {
                    invitationStatusLabel.setText("Refunded/Cancelled");
                } else {
                    invitationStatusLabel.setText("Processing");
                }
            }

            // Estimates delivery from the creation time in the device's default time zone.
            // Example: an order created on a Saturday at 10:30 moves to Sunday. Standard delivery
            // then adds two days and sets 23:00, giving Tuesday 23:00. A Sunday order moves to
            // Monday and also gives Tuesday 23:00.
            Calendar deliveryCalendar = Calendar.getInstance();
            deliveryCalendar.setTimeInMillis(invitationItem.createdDateTime);
            // Each check shifts a weekend creation day forward by one day only, once.
            if (deliveryCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || deliveryCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    deliveryCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Express adds one day with a 19:00 cutoff and standard adds two days with a 23:00
            // cutoff. The minutes are zeroed below, but seconds and milliseconds keep the
            // creation time's values.
            if (invitationItem.expressDelivery) {
                deliveryLabel.setText("Express");
                deliveryCalendar.add(Calendar.DAY_OF_MONTH, 1);
                deliveryCalendar.set(Calendar.HOUR_OF_DAY, 19);
            } else {
                deliveryLabel.setText("Standard");
                deliveryCalendar.add(Calendar.DAY_OF_MONTH, 2);
                deliveryCalendar.set(Calendar.HOUR_OF_DAY, 23);
            }

            // The watermark row appears only for templates that offer a watermark option, and then
            // shows whether the user paid to remove it.
            if(invitationItem.hasWatermark) {
                findViewById(R.id.remove_watermark_container).setVisibility(View.VISIBLE);
                if(invitationItem.removeWatermark) {
                    watermarkLabel.setText("Removed");
                } else {
                    watermarkLabel.setText("Not Removed");
                }
            } else {
                findViewById(R.id.remove_watermark_container).setVisibility(View.GONE);
            }

            // The side row appears only when the template offers a bride-first option.
            // showBrideFirst picks the label.
            if(invitationItem.hasBrideFirstOption) {
                findViewById(R.id.bride_side_container).setVisibility(View.VISIBLE);
                if(invitationItem.showBrideFirst) {
                    invitationSideLabel.setText("Bride Side");
                } else {
                    invitationSideLabel.setText("Groom Side");
                }
            } else {
                findViewById(R.id.bride_side_container).setVisibility(View.GONE);
            }

            // Done after the hour is set, so the estimate lands on the whole hour (for example
            // 19:00 or 23:00), apart from seconds and milliseconds.
            deliveryCalendar.set(Calendar.MINUTE, 0);

            deliveryDateLabel.setText(DateUtils.formatDateTimeStamp(deliveryCalendar.getTimeInMillis()));

        } catch (Exception e) {
            // Any exception while filling the details hides the download section and shows the
            // info panel, so a half-filled order never offers a download.
            findViewById(R.id.download_container).setVisibility(View.GONE);
            findViewById(R.id.info_container).setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

        // The cashback offer needs no refund, INR currency and a total of at least 1900. The
        // remote-config switch below can still hide it after this check. This block is outside
        // the try, so a failure here is not caught.
        if (invitationItem.refundPrice == 0.0f && invitationItem.currency.equalsIgnoreCase("INR") && invitationItem.totalInvitationPrice >= 1900.0f) {
            findViewById(R.id.offer_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.offer_container).setVisibility(View.GONE);
        }

        // The remote-config switch read in bindViews wins over the eligibility check above. When
        // it is false, the offer stays hidden even for qualifying orders.
        if(!cashbackOfferEnabled) {
            findViewById(R.id.offer_container).setVisibility(View.GONE);
        }


        // The side offer needs all four conditions: a template with a side option, a coupon issued
        // for this order, the coupon not yet used, and the app-wide flag in PrideRenApplication
        // allowing the offer.
        if (invitationItem.hasBrideFirstOption &&
                invitationItem.invitationSideCouponAdded &&
                !invitationItem.isInvitationSideOfferApplied && PrideRenApplication.allowInvitationSideOffer) {
            // The text offers the opposite side: an order made for the bride side offers a
            // groom-side video, and the reverse.
            String details = invitationItem.showBrideFirst ? "Create a separate " + invitationItem.templateName +
                    " Invitation Video for the Groom Side at just 50% of the cost. Surprise your Fiance with a Memorable Video Gift. " :
                    "Create a separate " + invitationItem.templateName + " Invitation Video for the Bride Side at just 50% of the cost. Surprise your Fiancee with a Memorable Video Gift. ";

            // The coupon code shown is whatever TextFormatUtils.getUpperSuffix derives from the
            // invitation id, so it changes with each order.
            details += " \n\nUse coupon code '" + TextFormatUtils.getUpperSuffix(invitationItem.invitationId) + "' at the checkout to avail this offer.";

            offerDetailsLabel.setText(details);

            // 172800000 ms is 48 hours, so the offer is shown as valid until the day that falls
            // two days after the order's creation time.
            offerValidityLabel.setText("*Valid till " + DateUtils.formatDayMonthYear(invitationItem.createdDateTime + 172800000L));

            findViewById(R.id.invitation_side_offer_container).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.invitation_side_offer_container).setVisibility(View.GONE);
        }

    }

    /**
     * Background download of the order's primary video. setInvitation must be called before
     * execute, because downloadInBackground reads the invitation with no null check. The class is
     * static, so it holds only the context passed to its constructor.
     */
    static class DownloadTask extends BaseAsyncTask<Void, Void, Boolean> {
        InvitationItem invitation;

        public DownloadTask(Context context) {
            super(context);
        }

        /**
         * Returns true only when the file is saved and the updated video record is stored in the
         * Realtime Database. Any exception, a missing primary video, or an empty pre-Android 10
         * transfer returns false.
         */
        protected Boolean downloadInBackground(Void... params) {
            InvitationItem.VideoDownloadItem videoDownloadItem = invitation.videoPrimary;
            // An order without a primary video fails at once, before any network or file work.
            if (videoDownloadItem == null) {
                return false;
            }

            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
            // getReferenceFromUrl expects a Firebase Storage URL held in firebaseUrl. An
            // unparsable value throws here, outside the try block below.
            StorageReference videoStorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(videoDownloadItem.firebaseUrl);

            // Takes the middle digits of the current time in milliseconds for the name. For a
            // 13-digit value, substring(6, 12) keeps the six characters at indices 6 to 11,
            // dropping the first six digits and the last one.
            String timeStamp = "" + System.currentTimeMillis();
            timeStamp = timeStamp.substring((timeStamp.length()/2), (timeStamp.length()-1));
            // Example: template "Royal Wedding", category "Wedding", resolution id 2 and suffix
            // "123456" give "Royal_Wedding_Wedding_2_123456.mp4". Only the template name has its
            // spaces replaced.
            String fileName = invitation.templateName.replaceAll(" ", "_") + "_" + invitation.categoryName + "_" + invitation.resolutionId + "_" + timeStamp + ".mp4";

            try {
                String localFileUrl = null;

                // On Android 10 and later the video is inserted as a Downloads row in the app's
                // subfolder of Downloads and copied in through a content stream. Older versions
                // write a file under a per-invitation folder instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Greetly");
                    values.put(MediaStore.Downloads.MIME_TYPE, "video/mp4");
                    // The row stays pending while it is written and is only published after the copy.
                    // Other apps should not see a partial file, so the flag must be set before the
                    // insert and cleared only after the stream is closed.
                    values.put(MediaStore.Downloads.IS_PENDING, true);

                    Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    // The insert returns the content URI that later becomes sharedLocalUri. A null
                    // result makes openOutputStream throw, which the catch turns into a false
                    // result.
                    Uri outputUri = PrideRenApplication.getInstance().getContentResolver().insert(collection, values);
                    OutputStream output = PrideRenApplication.getInstance().getContentResolver().openOutputStream(outputUri);
                    // Tasks.await blocks until the Storage stream task finishes, and it throws if
                    // called on the main thread. That is why this runs inside doInBackground.
                    InputStream input = Tasks.await(videoStorageReference.getStream()).getStream();
                    // Copies 1024 bytes at a time until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int size;
                    while((size = input.read(buffer)) != -1) {
                        output.write(buffer, 0, size);
                    }

                    input.close();
                    output.flush();
                    output.close();

                    // The same ContentValues are sent again with IS_PENDING false, which publishes
                    // the finished file to other apps.
                    values.put(MediaStore.Downloads.IS_PENDING, false);
                    PrideRenApplication.getInstance().getContentResolver().update(outputUri, values, null, null);


                    // This path is rebuilt by hand to match the Downloads subfolder chosen above.
                    // isVideoMissing checks it with File.exists, while playback and sharing use
                    // the content URI stored next.
                    localFileUrl = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/Greetly/" + fileName;
                    videoDownloadItem.sharedLocalUri = outputUri.toString();
                    videoDownloadItem.fileName = fileName;
                } else {
                    // Each invitation gets its own folder under the external storage root. mkdirs
                    // creates any missing parent folders.
                    String localFolderUrl = Environment.getExternalStorageDirectory().toString() + "/Greetly/" + invitation.invitationId;
                    File localFolderReference = new File(localFolderUrl);
                    if (!localFolderReference.exists()) {
                        localFolderReference.mkdirs();
                    }

                    File localFileReference = new File(localFolderUrl, fileName);
                    // createNewFile does nothing when the file already exists. The unique time
                    // suffix makes a clash unlikely.
                    localFileReference.createNewFile();

                    // The task fails when the awaited result's getBytesTransferred() is zero or less.
                    // The empty file created above is left in place in that case.
                    if (Tasks.await(videoStorageReference.getFile(localFileReference)).getBytesTransferred() <= 0) {
                        return false;
                    }

                    localFileUrl = localFileReference.getPath();
                }



                // Both branches meet here with the path that isVideoMissing checks on later
                // clicks.
                videoDownloadItem.localUrl = localFileUrl;

                videoDownloadItem.downloadedDate = System.currentTimeMillis();
                videoDownloadItem.downloadedDateText = DateUtils.formatDateTimeStamp(System.currentTimeMillis());

                // Writes the whole video record, including the new local path, URI and download
                // date, under app_data/invitations/<id>/videoPrimary. It blocks until the write
                // completes, and a failed write throws into the catch, so the task reports failure
                // even though the file was saved.
                Tasks.await(databaseReference.child("app_data/invitations/" + invitation.invitationId + "/videoPrimary")
                        .setValue(videoDownloadItem));

                // Puts the updated item back on the invitation, because that object is what
                // onSuccess receives and stores in the activity.
                invitation.videoPrimary = videoDownloadItem;
            } catch (Exception e) {
                // Every exception from saving, streaming or the database write ends here as a
                // false result. The caller then shows the error dialog.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Delegates to downloadInBackground, so the logic stays callable without the AsyncTask
         * plumbing.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return downloadInBackground(params);
        }

        /**
         * Maps the boolean result onto BaseAsyncTask's success and failure hooks. On success it
         * passes the invitation whose videoPrimary was updated, and on failure it passes error
         * code -1.
         */
        protected void handleResult(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                onSuccess(invitation);
            } else {
                onFailure(-1);
            }
        }

        /**
         * Stores the order this task reads and changes. It returns this so the call can chain into
         * setTaskListener and execute.
         */
        public DownloadTask setInvitation(InvitationItem invitationItem) {
            this.invitation = invitationItem;
            return this;
        }

        /**
         * Runs on the main thread after doInBackground, so results reach the activity's UI through
         * handleResult.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }
}
