package com.zeus.sdk.account.session;

import android.content.Context;

/** The account session's token from the SDK's preferences; "" with none, as a header can't be null. */
public class TokenProvider {

    /**
     * The test sets a token by writing this same file and key.
     */
    public static String getToken(Context context) {
        return context.getSharedPreferences("zeus_sdk", Context.MODE_PRIVATE).getString("token", "");
    }
}
