/*
 * Extends Volley's HurlStack so each request carries two fixed identity headers, Self-Agent and
 * Custom-UA, and a token header from TokenProvider on every URL except the login one. The
 * constructor gathers app, channel and device values into static fields, then builds both header
 * strings once. performRequest adds the headers on each call before handing off to HurlStack.
 * createConnection opens connections itself and, for https, limits hostname checks to one domain
 * suffix.
 */
package com.zeus.sdk.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.zeus.sdk.account.session.TokenProvider;
import com.zeus.sdk.core.AppInfo;
import com.zeus.sdk.core.util.ChannelHelper;
import com.zeus.sdk.core.util.DeviceHelper;
import com.zeus.sdk.tools.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;

/**
 * UA定制化HttpStack
 */
public class UserAgentHurlStack extends HurlStack {

    private static final String TAG = UserAgentHurlStack.class.getName();
    private Context appContext;
    /**
     * These are static, so each new stack overwrites the values and both header strings for all
     * instances; only appContext belongs to one instance.
     */
    private static String customUserAgent = null;
    private static String selfAgent = null;
    private static String appKey;
    private static String sdkChannel = null;
    private static int versionCode = 0;
    private static String channelId;
    private static String packageName;
    private static String deviceId = null;

    public UserAgentHurlStack(Context context, SSLSocketFactory sslSocketFactory) {
        super(null, sslSocketFactory);
        this.appContext = context;
        appKey = AppInfo.getAppKey();
        sdkChannel = AppInfo.getSdkChannel();
        versionCode = AppInfo.getVersionCode();
        channelId = ChannelHelper.getChannelId(context);
        packageName = context.getPackageName();
        deviceId = DeviceHelper.getDeviceId(context);
        // Both builders read the static fields set just above, so they must run last; run earlier,
        // they would use null or the previous stack's values.
        selfAgent = buildSelfAgent();
        customUserAgent = buildCustomUserAgent();
    }

    /**
     * Joins the OS release, the fixed SDK label, the maker and the model with slashes, but puts no
     * slash after Android, so release 13 gives Android13 followed by the label, maker and model.
     */
    private String buildSelfAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append("Android");
        sb.append(Build.VERSION.RELEASE);
        sb.append("/");
        sb.append("AresSDK");
        sb.append("/");
        sb.append(Build.MANUFACTURER);
        sb.append("/");
        sb.append(Build.MODEL);
        LogUtils.d(TAG, "Self-Agent:" + sb.toString());//自身agent
        return sb.toString();
    }

    /**
     * Builds eight slash-separated fields: SDK label, app key, package, channel id, SDK version,
     * SDK channel, version code and device id. StringBuilder appends a null field as the text
     * null.
     */
    private String buildCustomUserAgent() {
        String sdkVersion = "v2.4.4";
        StringBuilder sb = new StringBuilder();
        sb.append("AresSDK");
        sb.append("/");
        sb.append(appKey);
        sb.append("/");
        sb.append(packageName);
        sb.append("/");
        sb.append(channelId);
        sb.append("/");
        // replace removes every v, so v2.4.4 becomes 2.4.4.
        sb.append(sdkVersion.replace("v", ""));
        sb.append("/");
        sb.append(sdkChannel);
        sb.append("/");
        sb.append(versionCode);
        sb.append("/");
        sb.append(deviceId);
        LogUtils.d(TAG, "Custom-UA:" + sb.toString());//UA定制化合成
        return sb.toString();
    }


    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects follow the process-wide HttpURLConnection default, not a per-request choice.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        if ("https".equals(url.getProtocol())) {
            /*替换校验逻辑 防止内购校验证书失败*/
            ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // A host passes only when it ends with the fixed suffix and also passes the
                    // platform's default verifier, so any other https host fails verification.
                    return hostname.endsWith("sdk-host.example")
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
        }
        return connection;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError, IOException {
        // When Volley passes null, a fresh map takes the headers; otherwise they are written into
        // the caller's map.
        if (additionalHeaders == null) {
            additionalHeaders = new HashMap<>();
        }
        additionalHeaders.put("Self-Agent", selfAgent);
        additionalHeaders.put("Custom-UA", customUserAgent);


        String url = request.getUrl();
        // Every URL that lacks the login path gets the token header, and so does a null URL.
        if (url == null || !url.contains("/client/user/login")) {
            LogUtils.d(TAG, "url:" + url);
            additionalHeaders.put("token", TokenProvider.getToken(appContext));
        }

        return super.performRequest(request, additionalHeaders);
    }
}
