/*
 * Caches the app's manifest meta-data and version code in static fields when init runs. The
 * getters serve from that cache, so init must run before any of them.
 */
package com.zeus.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The app's identity for the SDK, read at start from the manifest. */
public class AppInfo {
    private static Bundle metaData;
    private static int versionCode;

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.applicationInfo.metaData;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package manager that cannot find the app's own package stops start-up here.
            throw new IllegalStateException(e);
        }
    }

    public static String getMetaData(String name) {
        // A key absent from the manifest, or one whose value is not a string, gives null.
        return metaData.getString(name);
    }

    public static String getAppKey() {
        return getMetaData("ZEUS_APP_KEY");
    }

    public static String getSdkChannel() {
        return getMetaData("ZEUS_SDK_CHANNEL");
    }

    public static int getVersionCode() {
        return versionCode;
    }
}
