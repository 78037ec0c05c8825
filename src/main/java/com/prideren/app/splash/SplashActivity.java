/*
 * Routes each launch to one of three places. If the intro has not been visited, it opens
 * `IntroActivity`. If templates are missing, stale or outdated, it opens
 * `DownloadTemplatesActivity`. Otherwise it opens `PrideRenActivity`. Every branch finishes this
 * activity.
 */
package com.prideren.app.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prideren.app.PrideRenActivity;
import com.prideren.app.activities.download.DownloadTemplatesActivity;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.utilities.PreferenceUtils;
import com.prideren.app.utilities.TemplateUtils;

import base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity {

    /**
     * The default timestamp of 0 makes the first run always need a download. For example, a
     * download 15 days ago is 1,296,000,000 ms old, which exceeds 1,210,000,000 and returns true.
     * Within that window the result is true only when there is no recorded failure and
     * "templates.json" does not exist.
     */
    private boolean needsTemplateDownload() {
        long templateDownloadTimeStamp = PreferenceUtils.getLongPref("template_download_time", 0L);
        // templates are refreshed after roughly two weeks
        if (System.currentTimeMillis() - templateDownloadTimeStamp > 1210000000L) {
            return true;
        } else {

            SharedPreferences sp = getSharedPreferences("Preferences", MODE_PRIVATE);
            boolean downloadFailed = sp.getBoolean("template_download_failed", false);
            // A recorded failure makes this return false, so the launch continues instead of
            // returning to the download screen.
            if (downloadFailed) {
                return false;
            } else {

                File file = TemplateUtils.getTemplateFile(SplashActivity.this, "templates.json");
                ArrayList templates = TemplateUtils.loadTemplatesByCategory(SplashActivity.this, 1, null);

                // A file that exists but yields no templates in category 1 is only reported as a
                // non-fatal exception; the result still depends on whether the file exists.
                if (file.exists() && (templates == null || templates.size() == 0)) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("File exists but empty. "));
                }

                return !file.exists();
            }
        }
    }

    /**
     * Returns true only when the device is online, the stored version code (empty if never stored)
     * differs from the current one ignoring case, and no failure is recorded. Any exception during
     * the check gives false.
     */
    private boolean needsTemplateUpdate() {
        try {
            if (NetworkUtils.isNetworkConnected()) {

                SharedPreferences sp = getSharedPreferences("Preferences", MODE_PRIVATE);
                String downloadedVersion = sp.getString("template_version_code", "");
                if (!downloadedVersion.equalsIgnoreCase(DownloadTemplatesActivity.getTemplateVersionCode(this))
                        && !sp.getBoolean("template_download_failed", false)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        SharedPreferences sp = getSharedPreferences("Preferences", MODE_PRIVATE);
        boolean introVisited = sp.getBoolean("intro_visited", false);
        if (!introVisited) {
            startActivity(new Intent(SplashActivity.this, IntroActivity.class));
            finish();
        } else {
            // The update check only runs when no full download is needed, and both cases open the
            // same download screen.
            if (needsTemplateDownload()) {
                startActivity(new Intent(SplashActivity.this, DownloadTemplatesActivity.class));
                finish();
            } else if(needsTemplateUpdate()){
                startActivity(new Intent(SplashActivity.this, DownloadTemplatesActivity.class));
                finish();
            } else {
                startActivity(new Intent(SplashActivity.this, PrideRenActivity.class));
                finish();
            }
        }
    }
}
