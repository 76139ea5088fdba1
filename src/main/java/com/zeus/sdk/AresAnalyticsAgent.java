/*
 * Reports level starts, level finishes and named events to a server as Volley GET requests through
 * one shared queue. init must run before any report, as send reads the static queue. AppInfo.init
 * must also run first, since each URL starts with the ZEUS_SERVER_URL meta-data.
 */
package com.zeus.sdk;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zeus.sdk.core.AppInfo;
import com.zeus.sdk.network.UserAgentHurlStack;

/** Sends each event to the SDK server at the ZEUS_SERVER_URL meta-data, one request an event; a failed one is dropped. */
public class AresAnalyticsAgent {
    private static RequestQueue queue;

    public static void init(Context context) {
        queue = Volley.newRequestQueue(context, new UserAgentHurlStack(context, null));
    }

    public static void startLevel(String level) {
        send("client/level/start", level);
    }

    public static void finishLevel(String level) {
        send("client/level/finish", level);
    }

    public static void onEvent(String eventName) {
        send("client/event", eventName);
    }

    private static void send(String path, String value) {
        queue.add(new StringRequest(AppInfo.getMetaData("ZEUS_SERVER_URL") + path + "?value=" + Uri.encode(value),
                response -> {}, null));
    }
}
