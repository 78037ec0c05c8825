/*
 * Reports whether one fixed package is installed on the device by asking the application's package
 * manager for that package's info.
 */
package com.prideren.app.utilities;

import android.content.pm.PackageManager;

import com.prideren.app.PrideRenApplication;

public abstract class CompanionAppChecker {
    public static boolean isInstalled() {
        PackageManager pm = PrideRenApplication.getInstance().getPackageManager();
        boolean installed;
        try {
            // Only whether the lookup succeeds matters. A missing package throws
            // NameNotFoundException, which maps to false.
            pm.getPackageInfo("com.getweddie.app", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
