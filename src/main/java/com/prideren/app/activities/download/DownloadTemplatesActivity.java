/*
 * Runs a blocking startup step that settles the user's currency, refreshes remote config flags and
 * downloads two template JSON files before handing off to SplashActivity. onCreate checks
 * connectivity, then populateViews connects a billing client and passes it, or null when billing
 * setup fails, to downloadTemplates, which starts TemplateDownloadTask. The task does all network
 * work in doInBackground, using PurchaseQuery to turn the callback-based product query into an
 * awaitable Task and getTemplateVersionCode to pick the remote folder. Either outcome stores the
 * "template_download_failed" preference and opens SplashActivity.
 */
package com.prideren.app.activities.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Keep;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;
import com.google.gson.reflect.TypeToken;
import com.prideren.app.R;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.splash.SplashActivity;
import com.prideren.app.utilities.AnalyticsUtils;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.utilities.PreferenceUtils;
import com.prideren.app.widgets.TitleView;

import base.BaseActivity;
import base.BaseAsyncTask;
import app.dialog.DialogBuilder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

public class DownloadTemplatesActivity extends BaseActivity implements com.android.billingclient.api.PurchasesUpdatedListener{

    /**
     * Back presses are swallowed, so this screen ends only when a download callback or the offline
     * dialog calls finish().
     */
    @Override
    public void onBackPressed() {
        //Not Allowing to go back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_download_templates);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Written before the network check, so the start time is stored even when the device is
        // offline and no download happens.
        PreferenceUtils.putLongPref("template_download_time", System.currentTimeMillis());
        // Offline path: the dialog's only action dismisses it and finishes the activity, and the
        // return skips the font setup and the billing connection entirely.
        if (!NetworkUtils.isNetworkConnected()) {
            dialog = DialogBuilder.showInfoWithAction(this, "You are not connected to the Internet. " +
                            "Make sure you are connected to the internet and try again. ", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }
        TitleView title = findViewById(R.id.title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Logo-Bold.ttf"));
        populateViews();
    }

    @Override
    public void populateViews() {
        super.populateViews();
        try {
            com.android.billingclient.api.PendingPurchasesParams params = com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build();
            final com.android.billingclient.api.BillingClient billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                    .enablePendingPurchases(params)
                    .setListener(this)
                    .build();
            // startConnection is asynchronous; the download starts from onBillingSetupFinished or
            // from the catch below.
            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {

                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    // Response code 0 is BillingResponseCode.OK; any other code still downloads,
                    // just without a client, so the currency comes from locale and time zone only.
                    if (billingResult.getResponseCode() == 0) {
                        downloadTemplates(billingClient);
                    } else {
                        downloadTemplates(null);
                    }
                }

            });
        } catch (Exception e) {
            downloadTemplates(null);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks write the same preference key and open SplashActivity; only the boolean
     * stored differs, true when the task reported failure.
     */
    private void downloadTemplates(com.android.billingclient.api.BillingClient billingClient) {
        TemplateDownloadTask downloadTask = new TemplateDownloadTask(getContext()).setBillingClient(billingClient);
        downloadTask.setCallback(new BaseAsyncTask.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                editor.putBoolean("template_download_failed", false);
                editor.apply();
                startActivity(new Intent(getContext(), SplashActivity.class));
                finish();
            }

            @Override
            public void onFailure(int errorType) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                editor.putBoolean("template_download_failed", true);
                editor.apply();
                startActivity(new Intent(getContext(), SplashActivity.class));
                finish();
            }
        });
        downloadTask.execute();
    }

    /**
     * Background job that stores the currency code, applies remote config flags, resolves the
     * template version and downloads templates.json and regional_templates.json into the app's
     * private files folder, reporting the result through BaseAsyncTask's callback.
     */
    public static class TemplateDownloadTask extends BaseAsyncTask<Void, Void, Boolean> {

        com.android.billingclient.api.BillingClient billingClient;

        public TemplateDownloadTask(Context context) {
            super(context);
        }

        /**
         * Returns this so it can chain on the constructor; a null client makes doInBackground skip
         * the billing currency lookup.
         */
        public TemplateDownloadTask setBillingClient(com.android.billingclient.api.BillingClient billingClient) {
            this.billingClient = billingClient;
            return this;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Context context = contextReference.get();
                final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                // Currency is chosen in rising priority: device locale (USD if that lookup
                // throws), then the billing product's price currency, then INR when the time zone
                // points to India.
                String currencyCode = "";
                String displayName = "";
                try {
                    // Currency.getInstance throws for locales whose country has no supported
                    // currency, which drops to the USD fallback.
                    currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
                } catch (Exception e) {
                    currencyCode = "USD";
                    e.printStackTrace();
                }
                try {
                    if (billingClient != null) {
                        // Blocks until the product query answers; a null list (non-OK response),
                        // an empty list or a missing one-time offer makes the next lines throw,
                        // caught below, so the locale currency is kept.
                        List<com.android.billingclient.api.ProductDetails> products = PurchaseQuery.awaitPurchases(billingClient);
                        com.android.billingclient.api.ProductDetails product = products.get(0);
                        currencyCode = product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked last, so it overrides billing: a device in zone "Asia/Kolkata" with a
                // USD billing price still ends up with "INR".
                try {
                    displayName = TimeZone.getDefault().getDisplayName();
                    if (displayName != null && displayName.toLowerCase().contains("india")) {
                        currencyCode = "INR";
                    }
                    String id = TimeZone.getDefault().getID();
                    if (id != null) {
                        if (id.toLowerCase().contains("calcutta") || id.toLowerCase().contains("kolkata")) {
                            currencyCode = "INR";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same editor is applied again after the template version is added.
                SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                editor.putString("currency_code", currencyCode);
                editor.apply();
                AnalyticsUtils.logCurrency(currencyCode);
                // fetch then activate are awaited in order so the getBoolean reads below see fresh
                // values; if either fails it is only logged, and the flags take whatever values
                // remote config currently holds.
                try {
                    Task<?> fetchTask = remoteConfig.fetch();
                    Tasks.await(fetchTask);
                    Task<?> activateTask = remoteConfig.activate();
                    Tasks.await(activateTask);
                } catch (Exception e) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.toString());
                    e.printStackTrace();
                }
                // Copied into static fields on the application class before the downloads start.
                PrideRenApplication.allowFreeTemplates = remoteConfig.getBoolean("allow_free_templates");
                PrideRenApplication.showOfferPrice = remoteConfig.getBoolean("show_offer_price");
                PrideRenApplication.showStartingPrice = remoteConfig.getBoolean("show_starting_price");
                PrideRenApplication.separatePurchases = remoteConfig.getBoolean("separate_purchases");

                // Depends on the activate step above, since it reads the "template_data" remote
                // config string.
                String templateVersionCode = getTemplateVersionCode(context);
                editor.putString("template_version_code", templateVersionCode);
                editor.apply();

                String templatesDirPath = context.getFilesDir().toString() + "/Templates/";
                File dir = new File(templatesDirPath);
                if(!dir.exists()) {
                    dir.mkdirs();
                }

                // Both downloads are started before waiting, so they run side by side.
                List<com.google.android.gms.tasks.Task<?>> tasks = new ArrayList<>();
                tasks.add(downloadFile(templateVersionCode, dir, "templates.json"));
                tasks.add(downloadFile(templateVersionCode, dir, "regional_templates.json"));
                // whenAllSuccess fails when either download fails, so await throws and false is
                // returned.
                Tasks.await(Tasks.<Object>whenAllSuccess(tasks));
                return true;
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Maps the boolean to the callback: true calls notifySuccess(null), false calls
         * notifyFailure(-1), the only error type this task sends.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                notifySuccess(null);
            } else {
                notifyFailure(-1);
            }
        }

        /**
         * Builds the storage path internal/json_data/<version>/<fileName>, for example
         * internal/json_data/v2/templates.json, and writes it to the same file name under dir.
         */
        private com.google.firebase.storage.FileDownloadTask downloadFile(String templateVersionCode, File dir, String fileName) {
            try {
                com.google.firebase.storage.FirebaseStorage storage = com.google.firebase.storage.FirebaseStorage.getInstance();
                StorageReference ref = storage.getReference().child("internal/json_data/").child(templateVersionCode).child(fileName);
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("File Location: " + ref.getPath());
                return ref.getFile(Uri.fromFile(new File(dir, fileName)));
            } catch (Exception e) {
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("File Version", templateVersionCode);
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("File Name", fileName);
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Reached only when building the reference or starting the download threw; the version
            // and file name are attached as Crashlytics keys first.
            return null;
        }
    }

    /**
     * Exists because the billing client is built with this activity as its listener; purchase
     * updates are ignored here.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List list) {

    }

    /**
     * Wraps the callback-based product details query in a Task so the download task can wait on it
     * with Tasks.await.
     */
    public static class PurchaseQuery {
        private final com.android.billingclient.api.BillingClient billingClient;

        PurchaseQuery(com.android.billingclient.api.BillingClient billingClient) {
            this.billingClient = billingClient;
        }

        /**
         * Blocks the calling thread until fetchPurchases' Task completes; a failed Task surfaces
         * as ExecutionException.
         */
        static List<com.android.billingclient.api.ProductDetails> awaitPurchases(com.android.billingclient.api.BillingClient billingClient)
                throws ExecutionException, InterruptedException {
            PurchaseQuery query = new PurchaseQuery(billingClient);
            return Tasks.await(query.fetchPurchases());
        }

        public Task<List<com.android.billingclient.api.ProductDetails>> fetchPurchases() {
            final TaskCompletionSource<List<com.android.billingclient.api.ProductDetails>> completionSource = new TaskCompletionSource<>();
            List<com.android.billingclient.api.QueryProductDetailsParams.Product> products = new ArrayList<>();
            // Queries one fixed in-app product ID; only its price currency is used by the caller.
            products.add(com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId("android.test.purchased").setProductType("inapp").build());
            com.android.billingclient.api.QueryProductDetailsParams operationParams = com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(products).build();
            billingClient.queryProductDetailsAsync(operationParams, new com.android.billingclient.api.ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, com.android.billingclient.api.QueryProductDetailsResult purchasesResult) {
                    // A non-OK response completes the Task with null instead of failing it, so the
                    // caller sees a null list rather than an exception.
                    if (billingResult.getResponseCode() != 0) {
                        completionSource.setResult(null);
                    } else {
                        completionSource.setResult(purchasesResult.getProductDetailsList());
                    }
                }
            });
            return completionSource.getTask();
        }

    }

    @Keep
    public static class TemplatesDataModel {
        @com.google.gson.annotations.SerializedName("template_version")
        public String templateVersionCode;

        @com.google.gson.annotations.SerializedName("app_version")
        public int appVersionCode;

    }

    /**
     * Parses the remote config "template_data" array and returns the template version whose
     * app_version equals the installed version code.
     */
    public static String getTemplateVersionCode(Context context) {
        ArrayList<TemplatesDataModel> items = null;
        try {
            Type type = new TypeToken<ArrayList<TemplatesDataModel>>(){}.getType();
            com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            String jsonData = remoteConfig.getString("template_data");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            items = gson.fromJson(jsonData, type);
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String templateVersionCode = null;
            // Scans the whole list, so when several entries share the app version the last one
            // wins.
            for(TemplatesDataModel item : items) {
                if (item.appVersionCode == info.versionCode) {
                    templateVersionCode = item.templateVersionCode;
                }
            }
            // No match falls back to the last entry: with entries for app versions 10 and 11 and
            // an installed 12, the entry for 11 is used.
            if (templateVersionCode == null) {
                templateVersionCode = items.get(items.size() - 1).templateVersionCode;
            }
            return templateVersionCode;
        } catch (Exception e) {
            String defaultVersionCode = "v1.0.4";
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("Default Version Code for Template is " + defaultVersionCode);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return defaultVersionCode;
        }
    }
}
