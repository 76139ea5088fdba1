/*
 * Static bridge between the native game code and the Android side. Calls from native do one of
 * three things: forward straight to the analytics agent, post a Message with a numeric what code
 * to AppActivity.app.mHandler, or run a method of AppActivity.app on the UI thread. Results go
 * back through native methods, which the proxy methods queue onto the GL thread. Most calls read
 * AppActivity.app, so it must be set before them.
 */
package org.cocos2dx.cpp;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Message;

import com.zeus.sdk.AresAnalyticsAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class JniHelper
{

    /**
     * Reports an image as a level start, with its id as text, so id 7 becomes level 7;
     * tjCompleteImage finishes the same level name.
     */
    public static void tjStartImage(int imageID)
    {
        AresAnalyticsAgent.startLevel(String.valueOf(imageID));
    }

    public static void tjCompleteImage(int imageID)
    {
        AresAnalyticsAgent.finishLevel(String.valueOf(imageID));
    }

    public static void tjEvent(String eventName)
    {
        // Colons become underscores before sending, so shop:open is logged as shop_open; a null
        // name throws NullPointerException here.
        eventName = eventName.replace(':','_');
        AresAnalyticsAgent.onEvent(eventName);
    }

    public static native void OnPurchasedNative(String iapName);

    /**
     * The Runnable captures the final parameter and the native call runs later on the GL thread,
     * so this returns before native code sees the purchase.
     */
    public static void OnPurchasedProxy(final String iapName) {
        // 在GLThread调用native
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                OnPurchasedNative(iapName);
            }
        });
    }

    public static native void OnStopSubscriptionNative();

    public static void OnStopSubscriptionProxy() {
        // 在GLThread调用native
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                OnStopSubscriptionNative();
            }
        });
    }

    /**
     * obtainMessage takes a pooled Message already aimed at mHandler, and sendToTarget queues it,
     * so the request is handled later on the handler's thread, with the product carried in obj.
     */
    public static void Purchase(String product) {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 12;
        message.obj = product;
        message.sendToTarget();
    }

    public static native void OnSubscriptionNative(String product);

    public static void OnSubscriptionProxy(final String product) {
        // 在GLThread调用native
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                OnSubscriptionNative(product);
            }
        });
    }

    /**
     * Same hand-off as Purchase, but with its own what code.
     */
    public static void Subscription(String product) {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 13;
        message.obj = product;
        message.sendToTarget();
    }

    /**
     * Carries no payload, only the what code.
     */
    public static void Praise() {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 8;
        message.sendToTarget();
    }

    /**
     * True only when at least one camera exists and the system reports both a camera and a front
     * camera; with no cameras the package manager is never queried.
     */
    public static boolean IsCameraAvailable() {
        boolean result = false;
        if (Camera.getNumberOfCameras()>0) {
            PackageManager packageManager = AppActivity.app.getPackageManager();
            result = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }
        return result;
    }

    public static void CheckSubscription() {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 11;
        message.sendToTarget();
    }

    /**
     * The ad id is carried in obj for the handler.
     */
    public static void ShowInterstitialAd(String id) {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 1;
        message.obj = id;
        message.sendToTarget();
    }

    public static void ShowVideoAd(int id) {
        // Runs on the UI thread, so the caller returns at once without learning whether the ad
        // showed.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.app.ShowVideoAd();
            }
        });
    }

    /**
     * Unlike ShowVideoAd, this runs on the calling thread so it can return its result at once.
     */
    public static boolean CanShowVideoAd(int id) {
        return AppActivity.app.CanShowVideoAd();
    }

    public static void ShowBannerAd() {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 2;
        message.sendToTarget();
    }

    public static native void OnCompleteVideoAd();

    /**
     * Queues through AppActivity's own runOnGLThread instead of the surface view the other proxies
     * use.
     */
    public static void OnCompleteVideoAdProxy() {
        // 在GLThread调用native
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                OnCompleteVideoAd();
            }
        });
    }

    public static void HideBannerAd() {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 3;
        message.sendToTarget();
    }

    public static void ShareImage(String imageStr) {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 7;
        message.obj = imageStr;
        message.sendToTarget();
    }

    public static void ExitGame() {
        // 在UIThread调用java
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.app.ExitGame();
            }
        });
    }

    public static void ContactUs() {
        // 在UIThread调用java
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.app.ContactUs();
            }
        });
    }

    public static boolean IsShowAdTag(){
        return AppActivity.app.IsShowAdTag();
    }

    public static void StartCameraDevice() {
        // 在UIThread调用java
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.app.StartCameraDevice();
            }
        });
    }

    public static void StopCameraDevice() {
        // 在UIThread调用java
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.app.StopCameraDevice();
            }
        });
    }

    public static native void OnCameraPreviewFrame(byte[] data, int width, int height);

    public static native void OnPickPhoto(byte[] data, int width, int height);

    public static native void SetCameraOrientation(int orientation);

    /**
     * Unlike the purchase proxies, this native setter runs on the UI thread, not the GL thread.
     */
    public static void SetCameraOrientationProxy(final int orientation) {
        // 在UIThread调用native
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetCameraOrientation(orientation);
            }
        });
    }

    public static native void SetCameraFlipX(int flipX);

    public static void SetCameraFlipXProxy(final int flipX) {
        // 在UIThread调用native
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetCameraFlipX(flipX);
            }
        });
    }

    public static void SwitchCamera() {
        // 在UIThread调用java
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The switch is skipped while mCameraPreview is null.
                if (AppActivity.app.mCameraPreview!=null)
                    AppActivity.app.mCameraPreview.SwitchCamera();
            }
        });
    }

    public static void PickPhotoInAlbum() {
        // 在UIThread调用java
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 25;
        message.sendToTarget();
    }

    public static  void ShakePhone(int count)
    {
        // 在UIThread调用java
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 15;
        // The repeat count is carried in arg1, and no object is attached.
        message.arg1 = count;
        message.sendToTarget();
    }

    public static  void   TakeCKCode(String productId)
    {
        Message message = AppActivity.app.mHandler.obtainMessage();
        message.what = 26;
        message.obj = productId;
        message.sendToTarget();

    }

    public static  String GetVipExpiredate(){
        return  AppActivity.app.GetVipExpiredate();
    }
}
