/*
 * Reads the ANDROID_ID secure setting, which the test expects inside the SDK user agent.
 */
package com.zeus.sdk.core.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceHelper {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
