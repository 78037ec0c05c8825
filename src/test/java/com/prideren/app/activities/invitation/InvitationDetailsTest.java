/*
 * Robolectric tests for the invitation details, cashback, entered-details and fetch screens. Each
 * test builds a screen from an intent that carries an InvitationItem made by order(), clicks its
 * views, and checks the next started intent, the visible text or the latest dialog. setUp loads a
 * remote-config file that turns the cashback offer on, sets the side-offer flag and empties the
 * database, so every test starts from the same state. tearDown clears the storage directory that
 * the download test sets. The await helpers keep idling the main looper, because downloads finish
 * on a background thread. MediaStoreDownloads records the rows that the download writes to the
 * media store.
 */
package com.prideren.app.activities.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.prideren.app.PrideRenActivity;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.R;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.activities.invitation.cashback.CashbackActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.sub_models.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Order details, cashback, entered details, the notification entry, and the async task it runs. */
@RunWith(RobolectricTestRunner.class)
public class InvitationDetailsTest {

    /**
     * Used for system services, the package manager, the content resolver and for building every
     * intent in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The remote-config values come from a temporary JSON file, and the system property points
        // the fetch at it.
        File config = File.createTempFile("remote-config", ".json");
        // cashback_offer true is what lets paid orders show offer_container. The free order in the
        // status test shows it stays hidden at price zero.
        Files.write(config.toPath(), "{\"cashback_offer\": true}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, config.getPath());
        // Reset, fetch with a zero interval and then activate, so the file's values are live
        // before any activity reads them.
        FirebaseRemoteConfig.getInstance().reset();
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        // A static flag shared by every activity built here, so it is set again before each test.
        PrideRenApplication.allowInvitationSideOffer = true;
        // Clearing the root removes records written by earlier tests, such as the stored
        // videoPrimary or the seeded fetch record.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @After
    public void tearDown() {
        // Only the download test sets this property. Clearing it keeps later tests from resolving
        // storage URLs against its temporary bucket.
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
    }

    @Test
    public void detailsShowTheOrderAndStartItsOffersAndLinks() {
        // Status 1 is shown as "Processing", and the price text comes from order(), here "₹2000".
        InvitationItem order = order("PR12345abcdef", 1, 2000f);
        // With the bride-first option on and showBrideFirst set, the side shows as "Bride Side",
        // and the side offer is worded for the opposite, groom side.
        order.hasBrideFirstOption = true;
        order.showBrideFirst = true;
        // The coupon flag, together with allowInvitationSideOffer from setUp, is what makes the
        // side offer container visible.
        order.invitationSideCouponAdded = true;
        InvitationDetailsActivity activity = open(order);

        assertEquals("PR12345abcdef", text(activity, R.id.invitation_id));
        assertEquals("Wedding Hindu", text(activity, R.id.category));
        assertEquals("Processing", text(activity, R.id.invitation_status));
        assertEquals("\u20B92000", text(activity, R.id.invitation_price));
        assertEquals("Bride Side", text(activity, R.id.invitation_side));
        // Created on a Saturday: moved to Sunday, then standard delivery two days later at 23:00.
        assertEquals("Standard", text(activity, R.id.delivery));
        // Worked example: created Saturday 13 Jan at 10:30, moved to Sunday 14 Jan, plus two days
        // is 16 Jan, with the standard 23:00 time.
        assertEquals("16-01-2024 23:00", text(activity, R.id.delivery_date));
        assertTrue(shown(activity, R.id.offer_container));
        assertTrue(shown(activity, R.id.invitation_side_offer_container));
        String offer = text(activity, R.id.invitation_side_offer_details);
        // The coupon code in the text matches the last six characters of the invitation id, in
        // upper case.
        assertTrue(offer, offer.contains("for the Groom Side") && offer.contains("coupon code 'ABCDEF'"));
        // The validity date is 15 Jan, two days after the 13 Jan creation date.
        assertEquals("*Valid till 15 Jan, 2024", text(activity, R.id.invitation_side_offer_validity));

        // Copying the id starts no activity, so click returns null, and the result is checked on
        // the clipboard instead.
        assertNull(click(activity, R.id.copy_invitation_id));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PR12345abcdef", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The invoice link opens with ACTION_VIEW, and the invitation id is appended to the
        // invoice path.
        Intent invoice = click(activity, R.id.download_invoice);
        assertEquals(Intent.ACTION_VIEW, invoice.getAction());
        assertEquals("https://invoices.example/invoice/PR12345abcdef", invoice.getDataString());
        assertEquals("https://www.instagram.com/examplepage/", click(activity, R.id.instagram_follow).getDataString());
        // Sharing the app goes through a chooser, and chosen() unwraps the inner ACTION_SEND
        // intent.
        Intent share = chosen(click(activity, R.id.share_app));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_app_content), share.getStringExtra(Intent.EXTRA_TEXT));

        // The cashback screen receives the whole order under the "order" key, while the
        // entered-details screen uses "invitation".
        Intent cashback = click(activity, R.id.offer_details);
        assertEquals(CashbackActivity.class.getName(), cashback.getComponent().getClassName());
        assertEquals("PR12345abcdef", ((InvitationItem) cashback.getParcelableExtra("order")).invitationId);
        Intent entered = click(activity, R.id.view_invitation_details);
        assertEquals(ViewInvitationDetailsActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals("PR12345abcdef", ((InvitationItem) entered.getParcelableExtra("invitation")).invitationId);

        // The side offer opens the same template's creation flow and leaves.
        Intent template = click(activity, R.id.invitation_side_offer);
        // The creation flow gets a TemplateItem whose id is the order's templateId, 3.
        assertEquals(CreateVideoInvitationActivity.class.getName(), template.getComponent().getClassName());
        assertEquals(3, ((TemplateItem) template.getParcelableExtra("video")).id);
        // Starting the template flow also finishes the details screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusDeliveryAndPriceRulesFollowTheOrder() {
        // Each status sits at the same index as its expected label, and each order gets its own id
        // through the loop index.
        int[] statuses = {-1, 5, 9};
        String[] labels = {"Rejected. Contact Support", "On Hold. Contact Support", "Refunded/Cancelled"};
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(labels[i], text(open(order("PR00000" + i, statuses[i], 499f)), R.id.invitation_status));
        }

        // A zero total shows "FREE", hides the payment id and both offers, and turns the invoice
        // button into a dialog.
        InvitationItem free = order("PR0000099", 1, 0f);
        free.expressDelivery = true;
        // The language is stored in upper case and shown in title case, "HINDI" → "Hindi".
        free.videoLanguage = "HINDI";
        InvitationDetailsActivity activity = open(free);
        assertEquals("FREE", text(activity, R.id.invitation_price));
        assertFalse(shown(activity, R.id.payment_id_container));
        assertEquals("Hindi", text(activity, R.id.video_language));
        // Saturday moves to Sunday, express adds one day with a 19:00 cutoff.
        assertEquals("Express", text(activity, R.id.delivery));
        // Worked example: Saturday 13 Jan moves to Sunday 14 Jan, one express day makes 15 Jan,
        // and the express cutoff is 19:00.
        assertEquals("15-01-2024 19:00", text(activity, R.id.delivery_date));
        assertFalse(shown(activity, R.id.offer_container));
        assertFalse(shown(activity, R.id.invitation_side_offer_container));
        // The invoice click on a free video starts nothing and only shows the dialog checked on
        // the next line.
        assertNull(click(activity, R.id.download_invoice));
        assertEquals("Invoice Generation is not applicable for Free Videos. ", dialogMessage());
    }

    @Test
    public void downloadTaskSuccessOpensAndSharesTheVideoAndFailureShowsTheError() throws Exception {
        File bucket = Files.createTempDirectory("bucket").toFile();
        new File(bucket, "videos").mkdirs();
        Files.write(new File(bucket, "videos/PR1.mp4").toPath(), new byte[4096]);
        System.setProperty(FirebaseStorage.DIR_PROPERTY, bucket.getPath());
        // Registers MediaStoreDownloads under the media authority, so inserts into the Downloads
        // collection reach it.
        Robolectric.setupContentProvider(MediaStoreDownloads.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Bytes written to row 7, the id that insert returns, land in this stream, so their count
        // can be checked.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 7), written);

        // Status 2 is shown as "Created" and reveals the download controls.
        InvitationItem order = order("PR1000000001", 2, 2000f);
        order.videoPrimary = new InvitationItem.VideoDownloadItem();
        order.videoPrimary.firebaseUrl = "gs://prideren.appspot.com/videos/PR1.mp4";
        InvitationDetailsActivity activity = open(order);
        assertEquals("Created", text(activity, R.id.invitation_status));
        assertTrue(shown(activity, R.id.download_container));

        activity.findViewById(R.id.play_video).performClick();
        // Play first downloads the file on a background thread, so the view intent is polled for,
        // not read at once.
        Intent play = awaitStarted(activity);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // After the download, the record under app_data/invitations/<id>/videoPrimary holds the
        // content URI that was played and a file name built from the order's names.
        InvitationItem.VideoDownloadItem stored = FirebaseDatabase.getInstance()
                .getReference("app_data/invitations/PR1000000001/videoPrimary").get().getResult()
                .getValue(InvitationItem.VideoDownloadItem.class);
        assertEquals(play.getDataString(), stored.sharedLocalUri);
        assertTrue(stored.fileName.startsWith("Royal_Mandap_Wedding_2_"));
        // The copy is published in Download/Greetly once written.
        assertEquals(4096, written.size());
        assertEquals("Download/Greetly", MediaStoreDownloads.values.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertFalse(MediaStoreDownloads.values.getAsBoolean(MediaStore.Downloads.IS_PENDING));

        // The video is already downloaded, so sharing starts a chooser whose stream is a content
        // URI.
        activity.findViewById(R.id.share_video).performClick();
        Intent share = chosen(awaitStarted(activity));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        InvitationItem missing = order("PR1000000002", 2, 2000f);
        missing.videoPrimary = new InvitationItem.VideoDownloadItem();
        missing.videoPrimary.firebaseUrl = "gs://prideren.appspot.com/videos/missing.mp4";
        // This order points at a file that is not in the bucket, so the download fails.
        InvitationDetailsActivity failed = open(missing);
        failed.findViewById(R.id.download_video).performClick();
        // The progress view is shown as soon as the click is handled, and it is hidden when the
        // background task ends.
        assertTrue(shown(failed, R.id.progress_view));
        await(() -> !shown(failed, R.id.progress_view));
        assertTrue(dialogMessage().startsWith("Unable to download video."));
        // A failed download shows the error dialog and starts no activity.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void cashbackShowsTwentyPercentAndStartsRateAndEmail() {
        // Worked example: cashback is twenty percent of the 2000 total, which shows as INR 400.
        Intent intent = new Intent(app, CashbackActivity.class).putExtra("order", order("PR7777777xyz", 2, 2000f));
        CashbackActivity activity = Robolectric.buildActivity(CashbackActivity.class, intent).setup().get();
        assertEquals("Total Cashback : INR 400", text(activity, R.id.cashback_value));

        // Registering a resolver for the store link makes it resolvable, and the click then starts
        // an intent with that same URI.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.prideren.app"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        assertEquals(store.getData(), click(activity, R.id.rate_app).getData());

        // The support email goes through a chooser as message/rfc822, and its body carries the
        // invitation and payment ids.
        Intent email = chosen(click(activity, R.id.sendEmail));
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@eventclips.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Invitation ID: PR7777777xyz") && body.contains("Payment ID: pay_1"));
        // Opening the cashback screen subscribes to a messaging topic named after the invitation
        // id.
        assertTrue(FirebaseMessaging.subscribedTopics.contains("PR7777777xyz"));
    }

    @Test
    public void enteredDetailsListTheTextFieldsAndPhotos() {
        InvitationItem order = order("PR3333333abc", 1, 499f);
        order.paymentStatus = 0;
        order.invitationDataItem = new InvitationItem.InvitationDataItem();
        // The key "bride_name" is shown as the title "BRIDE NAME", with underscores as spaces and
        // in upper case.
        order.invitationDataItem.textFields = new HashMap<>(Collections.singletonMap("bride_name", "Asha"));
        ImageItem photo = new ImageItem();
        photo.hint = "Couple photo";
        photo.localUri = "content://picked/1";
        // The stored URL points at a file that does not exist, and the thumbnail is still expected
        // to be visible.
        photo.firebaseUri = "file:///nowhere/1.jpg";
        photo.aspectRatioX = 1;
        photo.aspectRatioY = 1;
        order.invitationDataItem.images = new ArrayList<>(Collections.singletonList(photo));
        Intent intent = new Intent(app, ViewInvitationDetailsActivity.class).putExtra("invitation", order);
        ViewInvitationDetailsActivity activity = Robolectric.buildActivity(ViewInvitationDetailsActivity.class, intent).setup().get();

        assertEquals("Verify Details", activity.getSupportActionBar().getTitle());
        ViewGroup field = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.text_fields_container)).getChildAt(0);
        assertEquals("BRIDE NAME", text(field, R.id.title));
        assertEquals("Asha", text(field, R.id.value));
        RecyclerView photos = activity.findViewById(R.id.list_view);
        // The RecyclerView lays out its rows only after the main looper runs.
        idle();
        assertEquals(1, photos.getChildCount());
        assertEquals("Couple photo", text(photos.getChildAt(0), R.id.image_hint));
        assertTrue(photos.getChildAt(0).findViewById(R.id.thumbnail).getVisibility() == View.VISIBLE);
    }

    @Test
    public void fetchInvitationOpensItsDetailsOrTheMainScreen() {
        // Seeds the record that the first fetch finds.
        FirebaseDatabase.getInstance().getReference("app_data/invitations/PR5555555fetch").setValue(order("PR5555555fetch", 1, 499f));

        // A found invitation opens its details with the stored record and finishes the fetch
        // screen.
        Activity found = fetch("PR5555555fetch");
        Intent details = shadowOf(found).getNextStartedActivity();
        assertEquals(InvitationDetailsActivity.class.getName(), details.getComponent().getClassName());
        InvitationItem item = details.getParcelableExtra("invitation");
        assertEquals("Royal Mandap", item.templateName);
        assertEquals(499f, item.totalInvitationPrice, 0f);
        assertTrue(found.isFinishing());

        // An unknown id opens the main screen instead and also finishes.
        Activity absent = fetch("PR0000000none");
        assertEquals(PrideRenActivity.class.getName(), shadowOf(absent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(absent.isFinishing());
    }

    /**
     * The media store's rows for the downloads (their bytes go to a registered stream): Robolectric's own
     * takes videos only under DCIM, Movies or Pictures, while Android's Downloads collection takes them
     * under Download/.
     */
    public static class MediaStoreDownloads extends ContentProvider {
        /**
         * Static, so the test can read the row that Robolectric's provider instance recorded. It
         * holds the last inserted row together with any later updates.
         */
        static ContentValues values;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues inserted) {
            // Keeps a copy of the inserted values and returns row id 7, which matches the output
            // stream registered in the download test.
            values = new ContentValues(inserted);
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public int update(Uri uri, ContentValues updated, String selection, String[] selectionArgs) {
            // Merges the update into the recorded row, so values is null here unless insert ran
            // first.
            values.putAll(updated);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Idling after setup delivers the database lookup's result, so the started intent can be read
     * on return.
     */
    private Activity fetch(String invitationId) {
        Intent intent = new Intent(app, FetchInvitationDetailsActivity.class).putExtra("invitationId", invitationId);
        Activity activity = Robolectric.buildActivity(FetchInvitationDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** An order created on Saturday 13 January 2024, 10:30 (local time). */
    static InvitationItem order(String id, int status, float total) {
        // Calendar.getInstance uses the local time zone. set() leaves the current milliseconds
        // untouched, which only shifts the time below one second.
        Calendar created = Calendar.getInstance();
        created.set(2024, Calendar.JANUARY, 13, 10, 30, 0);
        InvitationItem order = new InvitationItem();
        order.invitationId = id;
        order.userId = "user-1";
        order.emailAddress = "asha@example.com";
        order.templateId = 3;
        order.categoryId = 1;
        order.templateName = "Royal Mandap";
        order.categoryName = "Wedding";
        order.subCategoryName = "Hindu";
        order.resolutionId = 2;
        order.resolutionText = "1080p";
        order.currency = "INR";
        order.totalInvitationPrice = total;
        // The (int) cast drops fractions, so 2000f gives "₹2000". The details screen shows "FREE"
        // when the total is zero.
        order.totalInvitationPriceText = "\u20B9" + (int) total;
        order.paymentId = "pay_1";
        order.paymentStatus = 1;
        order.invitationStatus = status;
        order.createdDateTime = created.getTimeInMillis();
        order.createdDateTimeText = "13-01-2024 10:30";
        return order;
    }

    private InvitationDetailsActivity open(InvitationItem order) {
        Intent intent = new Intent(app, InvitationDetailsActivity.class).putExtra("invitation", order);
        // setup() runs the activity through create, start and resume, so its views are filled when
        // this returns.
        return Robolectric.buildActivity(InvitationDetailsActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click returns only what that
     * click started, or null.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Asserts the chooser wrapper before returning the intent it carries.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Intent awaitStarted(Activity activity) {
        // A one-element array lets the lambda hand the intent it removed back to the caller.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Idles the main looper until the condition holds (the async task runs on a background thread). */
    private static void await(BooleanSupplier condition) {
        // At most 200 rounds of 50 ms, about ten seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the wait continue.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // Reads the message view of the dialog shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so views in the action bar and the content are both found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
