/*
 * Collects the data for one invitation video from a template and hands it to Review. One photo
 * slot is built per image field of the "video" extra, and the step list is built with the details
 * step plus any text and photo steps the template calls for. The steps sit in a pager that cannot
 * be swiped. Next validates the current step, then advances, or on the last step builds the order.
 * Back moves one step back. Picked photos are written into imageItems and the photos step is
 * refreshed. The order's image list is the same imageItems object, so the background upload writes
 * each download url into these slots. The uploading flag shuts out Next, Back and new uploads
 * until the upload reports back.
 */
package com.prideren.app.activities.create;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.prideren.app.R;
import com.prideren.app.activities.payment.ReviewDetailsActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.dynamic.ImageFieldItem;
import com.prideren.app.models.sub_models.ImageItem;
import com.prideren.app.utilities.DateUtils;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.utilities.PreferenceUtils;
import com.prideren.app.widgets.FlatButton;
import com.prideren.app.widgets.RaisedButton;
import com.prideren.app.widgets.TitleView;
import com.prideren.app.widgets.stepper.MaterialStepperViewPager;

import app.dialog.DialogBuilder;
import app.sections.video.VideoDetailsSection;
import base.BaseActivity;
import base.BaseAsyncTask;
import steps.BaseSectionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Creates an order from the template in the "video" extra, in steps: the template's details, its
 * text fields and its photos. After the last step the photos are uploaded, the order is built and
 * Review opens; Review's RESULT_OK is passed up to the screen that opened this one.
 */
public class CreateVideoInvitationActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell the Review result from a picked photo.
     */
    static final int REQUEST_REVIEW = 1;
    static final int REQUEST_PICK_IMAGE = 2;

    public TemplateItem templateItem;
    public boolean regionalLanguage;

    /**
     * The language stored by RegionalLanguagePickerActivity, "english" when none was picked.
     */
    String storedLanguage;

    /**
     * One photo slot per image field of the template, in the same order.
     */
    final ArrayList<ImageItem> imageItems = new ArrayList<>();

    /**
     * The steps shown, in order; the pager's adapter puts the fragments it really uses back here.
     */
    final ArrayList<BaseSectionFragment> sections = new ArrayList<>();

    MaterialStepperViewPager viewPager;
    View stepperContainer, progressView;
    ImageView stepIcon;
    TitleView stepTitle;
    FlatButton backButton;
    RaisedButton nextButton;

    /**
     * -1 means no pick is under way; onActivityResult only fills a slot inside imageItems' range.
     */
    int pickingSlot = -1;
    /**
     * True from the start of an upload until its listener fires.
     */
    boolean uploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_invitation);

        // The extra is required: the toolbar title reads it right away.
        templateItem = getIntent().getParcelableExtra("video");
        regionalLanguage = getIntent().getBooleanExtra("regional_language", false);
        // Only used when regionalLanguage is true; otherwise the order's language is "english".
        storedLanguage = getSharedPreferences("Preferences", MODE_PRIVATE).getString("regional_language", "english");

        setupToolbar(R.id.app_toolbar, templateItem.title, true);

        // A template with no image fields leaves imageItems empty.
        if (templateItem.images != null) {
            for (ImageFieldItem field : templateItem.images) {
                imageItems.add(new ImageItem(field));
            }
        }

        // The details step is always shown (its shouldShowSection is true); the others only when
        // the template has text fields or photos.
        sections.add(new VideoDetailsSection());

        // A section joins the list only if it says it should show, so the step count and the index
        // of each step depend on the template.
        TextFieldsSection textSection = new TextFieldsSection();
        textSection.setArguments(templateArguments());
        if (textSection.shouldShowSection()) {
            sections.add(textSection);
        }

        PhotosSection photosSection = new PhotosSection();
        photosSection.setArguments(templateArguments());
        if (photosSection.shouldShowSection()) {
            sections.add(photosSection);
        }

        // Views must be bound and the step list complete before setupViews sizes the pager and
        // shows step 0.
        bindViews();
        setupViews();
        setupListeners();

        // The light status bar flag exists from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * A fresh Bundle for each call, so the two sections do not share one.
     */
    private Bundle templateArguments() {
        Bundle arguments = new Bundle();
        arguments.putParcelable("video", templateItem);
        return arguments;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        stepperContainer = findViewById(R.id.stepper_container);
        viewPager = findViewById(R.id.view_pager);
        progressView = findViewById(R.id.progress_view);
        stepIcon = findViewById(R.id.step_icon);
        stepTitle = findViewById(R.id.step_title);
        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.next);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // With swiping off, only the validated Next and the Back button change steps.
        viewPager.setSwipeEnabled(false);
        // Every step keeps its views, so entered text stays when the user goes back and forth.
        viewPager.setOffscreenPageLimit(sections.size());
        // With this behavior only the current page is resumed; the other pages stay at most
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return sections.get(position);
            }

            @Override
            public int getCount() {
                return sections.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restart the pager reuses the restored fragment instead of getItem's.
                BaseSectionFragment section = (BaseSectionFragment) super.instantiateItem(container, position);
                // Later loops and validation must reach the fragment the pager actually shows, not
                // a discarded one.
                sections.set(position, section);
                return section;
            }
        });
        // Hidden until setUploading shows it.
        progressView.setVisibility(View.GONE);
        // The pager fires no onPageSelected for its first page, so the first step's title and
        // buttons are set here.
        showStep(0);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the title, icon and buttons in step with the page.
                showStep(position);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // The uploading check stops a second upload while one runs; only the current step
                // is validated.
                if (uploading || !validateSection(sections.get(position))) {
                    return;
                }
                // With three steps, positions 0 and 1 advance and position 2 builds the order.
                if (position < sections.size() - 1) {
                    viewPager.setCurrentItem(position + 1);
                } else {
                    createInvitation();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during an upload, so the screen is not left part way through it.
        if (uploading) {
            return;
        }
        // Back goes one step back; on the first step it leaves the screen.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void showStep(int position) {
        BaseSectionFragment section = sections.get(position);
        stepTitle.setText(section.getSectionTitle());
        stepIcon.setImageResource(section.getStepIconRes());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift on the
        // first step.
        backButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        // The last step's button reads Continue, because it starts the upload.
        nextButton.setText(position < sections.size() - 1 ? "Next" : "Continue");
    }

    /**
     * Checks the step before moving on; a failure shows its message and keeps the step.
     */
    private boolean validateSection(BaseSectionFragment section) {
        // The default passes, so the details step and any other section type always pass.
        Pair<Boolean, String> result = new Pair<>(true, "");
        if (section instanceof TextFieldsSection) {
            result = ((TextFieldsSection) section).validate();
        } else if (section instanceof PhotosSection) {
            result = ((PhotosSection) section).validate();
        }
        if (!result.first) {
            // The message is shown under the stepper.
            showMessage(stepperContainer, result.second, Snackbar.LENGTH_LONG);
        }
        return result.first;
    }

    /**
     * Opens a content picker for the given photo slot; the result fills that slot.
     */
    void pickImage(int slot) {
        // The picker's result carries no slot, so this field links the result to its slot.
        pickingSlot = slot;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Review's OK closes this screen and passes OK up. Any other Review result leaves the user
        // on the last step.
        if (requestCode == REQUEST_REVIEW && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null
                && pickingSlot >= 0 && pickingSlot < imageItems.size()) {
            // Kept as a string; the upload parses it back into a Uri.
            imageItems.get(pickingSlot).localUri = data.getData().toString();
            // Every photos step in the list redraws the filled slot.
            for (BaseSectionFragment section : sections) {
                if (section instanceof PhotosSection) {
                    ((PhotosSection) section).refresh(pickingSlot);
                }
            }
        }
    }

    /**
     * Builds the order from the template and the entered values, uploads its photos and opens
     * Review.
     */
    private void createInvitation() {
        // Offline, nothing is built and no upload starts.
        if (!NetworkUtils.isNetworkConnected()) {
            DialogBuilder.showInfo(getActivity(), "You are not connected to the Internet. Make sure you are connected to the internet. ");
            return;
        }

        InvitationItem invitation = new InvitationItem();
        // A new id on every attempt, so a retry after a failed upload uses a new storage folder.
        invitation.invitationId = createInvitationId();
        invitation.templateId = templateItem.id;
        invitation.categoryId = templateItem.categoryId;
        invitation.templateVersion = templateItem.templateVersion;
        invitation.templateName = templateItem.title;
        invitation.categoryName = templateItem.category;
        invitation.subCategoryName = templateItem.subCategory;
        invitation.previewImage = templateItem.previewImage;
        invitation.sampleId = templateItem.videoId;
        invitation.pricingId = templateItem.pricingId;
        invitation.hasWatermark = templateItem.hasWatermark;
        invitation.hasBrideFirstOption = templateItem.hasBrideFirstOption;
        invitation.portraitOrientation = templateItem.portraitOrientation;
        // A regional video takes the stored language; any other takes "english".
        invitation.videoLanguage = regionalLanguage ? storedLanguage : "english";
        invitation.referrerSource = PreferenceUtils.getStringPref("referrer_source", "");
        invitation.daysAfterInstall = DateUtils.getDaysSinceInstall();
        try {
            // If the lookup fails, appVersionCode keeps its default value.
            invitation.appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        invitation.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

        invitation.invitationDataItem = new InvitationItem.InvitationDataItem();
        invitation.invitationDataItem.textFields = new HashMap<>();
        // Merges the text of every text step; a key found twice takes the later step's value.
        for (BaseSectionFragment section : sections) {
            if (section instanceof TextFieldsSection) {
                invitation.invitationDataItem.textFields.putAll(((TextFieldsSection) section).getTextFields());
            }
        }
        // The same list object, so the upload's firebaseUri values land in this screen's slots
        // too.
        invitation.invitationDataItem.images = imageItems;

        // Set before the task starts, so a second tap on Next is refused.
        setUploading(true);
        // BaseAsyncTask holds this activity only weakly.
        new UploadImagesTask(getActivity(), invitation)
                .setTaskListener(new BaseAsyncTask.TaskListener<InvitationItem>() {
                    @Override
                    public void onSuccess(InvitationItem item) {
                        // Clears the flag first; Review's outcome comes back under REQUEST_REVIEW.
                        setUploading(false);
                        Intent intent = new Intent(getContext(), ReviewDetailsActivity.class);
                        intent.putExtra("invitation", item);
                        intent.putExtra("video", templateItem);
                        startActivityForResult(intent, REQUEST_REVIEW);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Clears the flag, so Next can start a new attempt.
                        setUploading(false);
                        showMessage(stepperContainer, "Unable to upload the photos. Check your connection and try again. ", Snackbar.LENGTH_LONG);
                    }
                }).execute();
    }

    /**
     * The buttons are disabled as well as checked in their handlers.
     */
    private void setUploading(boolean uploading) {
        this.uploading = uploading;
        progressView.setVisibility(uploading ? View.VISIBLE : View.GONE);
        nextButton.setEnabled(!uploading);
        backButton.setEnabled(!uploading);
    }

    /**
     * "PR", the clock in base 36 and four random digits, e.g. "PRLXK2F9QA0417": unique per order
     * and longer than the seven characters TextFormatUtils.getUpperSuffix drops.
     */
    static String createInvitationId() {
        // nextInt(10000) gives 0 to 9999, padded to four digits, so 417 becomes "0417". The random
        // part keeps two ids made in the same millisecond apart.
        return "PR" + Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.ENGLISH)
                + String.format(Locale.ENGLISH, "%04d", new Random().nextInt(10000));
    }

    /**
     * Uploads each chosen photo to invitations/{invitationId}/{fieldName} in storage and keeps its
     * download url in the photo's firebaseUri.
     */
    static class UploadImagesTask extends BaseAsyncTask<Void, Void, Boolean> {
        /**
         * The order whose image slots get their download urls.
         */
        final InvitationItem invitation;

        UploadImagesTask(Context context, InvitationItem invitation) {
            super(context);
            this.invitation = invitation;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Every photo of one order goes into one folder named by its id.
                StorageReference folder = FirebaseStorage.getInstance().getReference()
                        .child("invitations").child(invitation.invitationId);
                // The uploads run one after another. Each is awaited, which Tasks.await allows
                // only off the main thread, as in doInBackground.
                for (ImageItem image : invitation.invitationDataItem.images) {
                    StorageReference reference = folder.child(image.fieldName);
                    // A failure on any photo ends the whole task with false; photos uploaded
                    // before it keep their firebaseUri.
                    Tasks.await(reference.putFile(Uri.parse(image.localUri)));
                    image.firebaseUri = Tasks.await(reference.getDownloadUrl()).toString();
                }
                return true;
            } catch (Exception e) {
                // Tags the crash report with the order id before recording the exception.
                FirebaseCrashlytics.getInstance().setCustomKey("Invitation ID", invitation.invitationId);
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The outcome reaches the listener through BaseAsyncTask's onSuccess and onFailure.
            if (result) {
                onSuccess(invitation);
            } else {
                // -1 is the only error code sent; the listener shows one message whatever the
                // code.
                onFailure(-1);
            }
        }
    }
}
