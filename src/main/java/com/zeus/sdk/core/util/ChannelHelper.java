/*
 * Gives the ZEUS_CHANNEL_ID manifest value through AppInfo, which must be initialised first.
 */
package com.zeus.sdk.core.util;

import android.content.Context;

import com.zeus.sdk.core.AppInfo;

public class ChannelHelper {

    public static String getChannelId(Context context) {
        return AppInfo.getMetaData("ZEUS_CHANNEL_ID");
    }
}
