/*
 * Takes ownership of the Camera it is given. The preview starts when the surface is created. When
 * the surface is destroyed the camera is stopped, released and dropped, so a surface created again
 * later shows nothing.
 */
package com.jalvedex.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvedex.si.LogUtil;

import java.io.IOException;

/**
 * The camera preview as a view: shows the camera's preview while its surface exists and releases
 * the camera when the surface goes. With no camera (null) it stays empty.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // A failure is only logged and leaves the view blank.
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.e(e, "Failed to start the camera preview");
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulled after release so that a later surfaceDestroyed does nothing.
            camera = null;
        }
    }
}
