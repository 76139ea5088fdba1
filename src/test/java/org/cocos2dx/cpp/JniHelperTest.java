/*
 * Drives the game activity under Robolectric through JniHelper's static entry points, as native
 * code would, and checks what comes back. NativeSide shadows JniHelper's native methods, so each
 * callback appends a line to a shared list instead of entering C++. launch clears that list and
 * starts a fresh activity before every test. Work posted to the main-looper handler runs only when
 * the looper idles. So expect idles before comparing the list and clears it afterwards, letting
 * one test check several steps in turn. Tests set billing's public fields to steer the store's
 * answers.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.JniHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.EditText;

import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.*;
import com.zeus.sdk.core.AppInfo;
import com.zeus.sdk.core.util.DeviceHelper;
import com.zeus.sdk.network.UserAgentHurlStack;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.HttpsURLConnection;

/**
 * The package is instrumented because Robolectric applies a shadow only to instrumented classes,
 * and JniHelper lives here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp", shadows = JniHelperTest.NativeSide.class)
public class JniHelperTest {

    /** The game's C++ code: records what reaches it. */
    @Implements(JniHelper.class)
    public static class NativeSide {
        /**
         * Static and shared by all tests, hence cleared in launch. Each entry is a short readable
         * line such as "frame 640x480".
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected static void OnPurchasedNative(String iapName) { calls.add("purchased " + iapName); }
        @Implementation protected static void OnStopSubscriptionNative() { calls.add("stopped"); }
        @Implementation protected static void OnSubscriptionNative(String product) { calls.add("subscribed " + product); }
        @Implementation protected static void OnCompleteVideoAd() { calls.add("watched"); }
        /**
         * Only the size is recorded, so tests check dimensions, not pixel bytes.
         */
        @Implementation protected static void OnCameraPreviewFrame(byte[] data, int width, int height) { calls.add("frame " + width + "x" + height); }
        /**
         * data.length is recorded so a test can check the byte count, such as 24 for a 2 by 3
         * image at 4 bytes a pixel.
         */
        @Implementation protected static void OnPickPhoto(byte[] data, int width, int height) { calls.add("photo " + data.length + " " + width + "x" + height); }
        @Implementation protected static void SetCameraOrientation(int orientation) { calls.add("orientation " + orientation); }
        @Implementation protected static void SetCameraFlipX(int flipX) { calls.add("flip " + flipX); }
    }

    private AppActivity activity;

    /** As a device's launcher starts the game. */
    @Before
    public void launch() {
        NativeSide.calls.clear();
        // The launcher intent starts the activity as the home screen would.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.cocos2dx.cpp");
        // setup() runs create, start, post-create, resume and visible. So onCreate has set up
        // AppInfo, analytics, billing and ads before any test body.
        activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including messages to the activity's
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void expect(String... calls) {
        idle();
        // The list must equal the arguments in order, so an extra, missing or reordered callback
        // fails.
        assertEquals(List.of(calls), NativeSide.calls);
        NativeSide.calls.clear();
    }

    @Test
    public void startShowsTheEngineAndStartsTheSdk() {
        assertEquals(activity, AppActivity.app);
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isShown());
        // The value comes from the manifest's ZEUS_APP_KEY meta-data, read by AppInfo.init during
        // launch.
        assertEquals("game-app-key", AppInfo.getAppKey());
    }

    @Test
    public void analyticsSendsEachEventWithTheSdkHeaders() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            // Each request is summarised as its URI, the Token and Custom-ua header lists, and
            // whether Self-agent is present. A header list prints in brackets, so a token t1
            // prints as [t1], and an absent header prints as null.
            requests.add(exchange.getRequestURI() + " " + headers.get("Token") + headers.get("Custom-ua") + headers.containsKey("Self-agent"));
            // -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The record is changed in the package manager, and launch then runs again so AppInfo.init
        // reads this URL. It ends in a slash because send appends paths directly.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("org.cocos2dx.cpp").applicationInfo.metaData.putString("ZEUS_SERVER_URL", url);
        // commit writes synchronously, so the token is stored before the relaunch.
        activity.getSharedPreferences("zeus_sdk", 0).edit().putString("token", "t1").commit();
        launch();

        tjStartImage(7);
        tjCompleteImage(7);
        tjEvent("level:win");
        // The expected user agent ends with the device id, and the trailing true is the Self-agent
        // check from the summary above.
        String ua = "[AresSDK/game-app-key/org.cocos2dx.cpp/google/2.4.4/official/1/" + DeviceHelper.getDeviceId(activity) + "]true";
        // Compared as sets because the three requests may arrive in any order. Each poll waits up
        // to nine seconds and gives null on timeout, which fails the match. The expected paths
        // show the colon in level:win arriving as an underscore.
        assertEquals(Set.of("/client/level/start?value=7 [t1]" + ua, "/client/level/finish?value=7 [t1]" + ua, "/client/event?value=level_win [t1]" + ua),
                Set.of(requests.poll(9, TimeUnit.SECONDS), requests.poll(9, TimeUnit.SECONDS), requests.poll(9, TimeUnit.SECONDS)));

        // The anonymous subclass lets the test call createConnection, which HurlStack keeps
        // protected.
        new UserAgentHurlStack(activity, null) {{
            // Sent without the queue. The expected line shows the login path carrying no Token
            // header while the user-agent headers stay.
            performRequest(new StringRequest(url + "client/user/login", null, null), null);
            URL other = new URL("https://sdk-host.example.com/");
            // The verifier is expected to answer false for this host when given no session.
            assertFalse(((HttpsURLConnection) createConnection(other)).getHostnameVerifier().verify(other.getHost(), null));
        }};
        assertEquals("/client/user/login null" + ua, requests.poll());
    }

    @Test
    public void purchaseReachesNativeOnlyWhenPaid() {
        // paid is false by default, so this purchase reports nothing.
        Purchase("gems");
        expect();
        activity.billing.paid = true;
        Purchase("gems");
        expect("purchased gems");
    }

    @Test
    public void subscriptionFollowsTheStore() {
        // Before any subscription, the check reports a stop, ads show and the expiry is empty.
        CheckSubscription();
        expect("stopped");
        assertTrue(IsShowAdTag());
        assertEquals("", GetVipExpiredate());

        activity.billing.paid = true;
        Subscription("vip");
        CheckSubscription();
        // Two entries: one from subscribing, one from the check that finds the subscription
        // active.
        expect("subscribed vip", "subscribed vip");
        assertFalse(IsShowAdTag());
        // LocalDate.toString gives the same year-month-day form, and both sides use the default
        // time zone, so 30 days ahead matches.
        assertEquals(LocalDate.now().plusDays(30).toString(), GetVipExpiredate());
    }

    private static void redeem(String code) {
        TakeCKCode("gold");
        // The dialog opens through the handler, so the looper must idle before the dialog can be
        // found.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        // The click runs the redeem check at once, on this thread.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void redeemCodeIsCheckedForItsProduct() {
        // Only C0DE is accepted, and only for gold.
        activity.billing.codes.put("gold", "C0DE");
        redeem("WRONG");
        expect();
        redeem("C0DE");
        expect("purchased gold");
    }

    @Test
    public void interstitialShowsAndBannerShowsThenHides() {
        ShowInterstitialAd("level");
        ShowBannerAd();
        idle();
        // The interstitial is the newest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Child 0 of the content frame is the engine's view, so child 1 is the banner that ads
        // added after it.
        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        assertTrue(banner.isShown());
        HideBannerAd();
        idle();
        assertFalse(banner.isShown());
    }

    @Test
    public void videoWatchedToTheEndReachesNative() {
        assertTrue(CanShowVideoAd(0));
        ShowVideoAd(0);
        // While its dialog shows, the video no longer reads as ready.
        assertFalse(CanShowVideoAd(0));
        // Dismissing the dialog counts as watching to the end.
        ShadowDialog.getLatestDialog().dismiss();
        expect("watched");
    }

    @Test
    public void shareRateAndContactStartTheirIntents() {
        ShareImage("/sdcard/shot.png");
        Praise();
        idle();
        ContactUs();
        // getNextStartedActivity gives the latest start first. The mail intent, started directly
        // after idle, comes out before the store and share intents that the handler started.
        assertEquals("mailto:support@sdk-host.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=org.cocos2dx.cpp", shadowOf(activity).getNextStartedActivity().getDataString());
        // The chooser carries the send intent under EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shakeVibratesCountTimes() {
        ShakePhone(2);
        idle();
        // Two pulses give four values, the first a zero delay.
        assertArrayEquals(new long[] {0, 300, 300, 300}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void exitFinishes() {
        ExitGame();
        assertTrue(activity.isFinishing());
    }

    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // The facing value doubles as the camera id, so back is id 0 and front is id 1.
        ShadowCamera.addCameraInfo(facing, info);
    }

    @Test
    public void cameraIsAvailableWithBothFeaturesPreviewsSwitchesAndStops() {
        addCamera(0, 90);
        addCamera(1, 270);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        assertTrue(IsCameraAvailable());

        StartCameraDevice();
        Camera back = activity.mCameraPreview.camera;
        // A one-byte frame is enough, as only the size is recorded; 640x480 is the shadow camera's
        // default preview size.
        shadowOf(back).invokePreviewCallback(new byte[1]);
        expect("orientation 90", "flip 0", "frame 640x480");

        SwitchCamera();
        // No frame is reported here, since none is invoked on the front camera.
        expect("orientation 270", "flip 1");
        // The switch released the back camera before opening the front one.
        assertTrue(shadowOf(back).isReleased());
        Camera front = activity.mCameraPreview.camera;
        StopCameraDevice();
        assertNull(activity.mCameraPreview);
        assertTrue(shadowOf(front).isReleased());
    }

    @Test
    public void pickedPhotoReachesNativeAndACancelDoesNot() throws Exception {
        PickPhotoInAlbum();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancel passes the request-code check but fails the result check, so nothing is
        // reported.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        expect();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Compressed to PNG so the content resolver can serve it as the picked image.
        Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/1");
        // Registering the stream lets openInputStream in onActivityResult find this URI.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        expect("photo 24 2x3");
    }
}
