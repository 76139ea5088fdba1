/*
 * Opens the first camera facing the wanted way and points its preview at a texture. It passes each
 * preview frame, with the preview size, to native code. Opening also reports the camera's
 * orientation and the facing value. SwitchCamera releases the current camera, flips facing and
 * opens again; stop must run before the object is dropped, so the camera is released.
 */
package org.cocos2dx.cpp;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/** The camera's preview, to an offscreen texture; each frame goes to native code. */
class CameraPreview implements Camera.PreviewCallback {
    private final SurfaceTexture texture = new SurfaceTexture(0);
    Camera camera;
    private Camera.Size size;
    private int facing; // back first

    CameraPreview() {
        open();
    }

    private void open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera ids are scanned in order and the first whose facing matches is taken. With no
        // match, nothing opens and native code hears nothing.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing)
                continue;
            camera = Camera.open(id);
            // The size is read once, from the default parameters, and reused for every frame.
            size = camera.getParameters().getPreviewSize();
            try {
                camera.setPreviewTexture(texture);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
            JniHelper.SetCameraOrientationProxy(info.orientation);
            // back is 0 and front 1, as native code takes the flip
            JniHelper.SetCameraFlipXProxy(facing);
            return;
        }
    }

    public void SwitchCamera() {
        stop();
        // Toggles between 0 and 1: back 0 becomes front 1, and 1 becomes 0.
        facing = 1 - facing;
        open();
    }

    void stop() {
        // The callback is cleared first, so no frame is delivered for a camera being released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        JniHelper.OnCameraPreviewFrame(data, size.width, size.height);
    }
}
