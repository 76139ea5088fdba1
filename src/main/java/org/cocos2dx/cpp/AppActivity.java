/*
 * Runs the game on the Cocos2d-x activity and carries its requests to analytics, ads, billing and
 * Android services, sending outcomes back through JniHelper's callbacks. onCreate publishes the
 * instance in the static app field and caches the manifest through AppInfo. It then creates the
 * analytics queue, billing and ads, which later calls rely on. Messages posted to mHandler run on
 * the main thread: the what code chooses the action, and obj carries a product name or a file
 * path. The public methods act on the caller's thread instead. A photo pick answers through
 * onActivityResult, matched by request code 25.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.EditText;

import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.core.AppInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import stubs.Ads;
import stubs.Billing;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Static, so callers without an activity reference can reach the running instance; each
     * onCreate overwrites it with the newest activity.
     */
    static AppActivity app;
    Handler mHandler;
    CameraPreview mCameraPreview;
    Billing billing;
    private Ads ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        // Runs before analytics starts, because every analytics report reads ZEUS_SERVER_URL from
        // what this caches.
        AppInfo.init(this);
        AresAnalyticsAgent.init(this);
        billing = new Billing();
        ads = new Ads(this);
        // Bound to the main looper, so dialogs, intents and ad views run on the UI thread whatever
        // thread sends the message.
        mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    private boolean handleMessage(Message msg) {
        // Read once for every code: it is a product name for 12, 13 and 26. Case 11 reuses the
        // variable for the store's answer.
        String product = (String) msg.obj;
        switch (msg.what) {
            case 1 -> ads.showInterstitial();
            case 2 -> ads.showBanner();
            case 3 -> ads.hideBanner();
            case 7 -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File((String) msg.obj))), null));
            case 8 -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            // Native code hears the state either way: the product name of a live subscription, or
            // a stop when none is active or it has expired.
            case 11 -> {
                product = billing.activeSubscription();
                if (product != null)
                    JniHelper.OnSubscriptionProxy(product);
                else
                    JniHelper.OnStopSubscriptionProxy();
            }
            case 12 -> {
                // An unpaid purchase reports nothing, so native code hears only of successes.
                if (billing.purchase(product))
                    JniHelper.OnPurchasedProxy(product);
            }
            case 13 -> {
                if (billing.subscribe(product))
                    JniHelper.OnSubscriptionProxy(product);
            }
            case 15 -> {
                // arg1 pulses, the first at once
                long[] pattern = new long[msg.arg1 * 2];
                // Java zero-fills the array and the loop skips index 0. So arg1 = 2 gives {0, 300,
                // 300, 300}: no delay, buzz 300 ms, pause 300 ms, buzz 300 ms. The -1 below means
                // no repeat.
                for (int i = 1; i < pattern.length; i++)
                    pattern[i] = 300;
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(pattern, -1);
            }
            // onActivityResult matches this request code 25 to recognise the pick's answer.
            case 25 -> startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 25);
            // Only opens the dialog; the code is checked when OK is tapped.
            case 26 -> askCode(product);
        }
        // Every code, known or not, counts as handled.
        return true;
    }

    private void askCode(String product) {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.redeem_code).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A wrong code closes the dialog with no report; only an accepted one reports
                    // the product as purchased.
                    if (billing.redeem(product, input.getText().toString()))
                        JniHelper.OnPurchasedProxy(product);
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or another request, reports nothing to native code.
        if (requestCode != 25 || resultCode != RESULT_OK)
            return;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Sized to the bitmap's byte count so the copy fills it exactly. A 2 by 3 ARGB_8888
            // image gives 2 * 3 * 4 = 24 bytes, in the bitmap's row layout.
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            JniHelper.OnPickPhoto(pixels.array(), bitmap.getWidth(), bitmap.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void ShowVideoAd() {
        ads.showVideo(JniHelper::OnCompleteVideoAdProxy);
    }

    public boolean CanShowVideoAd() {
        return ads.isVideoReady();
    }

    public boolean IsShowAdTag() {
        // Ads show only while no subscription is active, so an expired one brings them back.
        return billing.activeSubscription() == null;
    }

    public String GetVipExpiredate() {
        // An empty string means no active subscription. Otherwise the expiry, in milliseconds, is
        // formatted as zero-padded year-month-day in the device's time zone.
        return billing.activeSubscription() == null ? "" : DateFormat.format("yyyy-MM-dd", billing.expiry).toString();
    }

    public void ExitGame() {
        finish();
    }

    public void ContactUs() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email))));
    }

    public void StartCameraDevice() {
        // The constructor opens the camera, so the preview starts and native code hears the
        // orientation at once.
        mCameraPreview = new CameraPreview();
    }

    public void StopCameraDevice() {
        // Releasing the camera lets a later start open it again.
        mCameraPreview.stop();
        mCameraPreview = null;
    }
}
