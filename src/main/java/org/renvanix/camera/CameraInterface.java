package org.renvanix.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the app. ScanActivity opens, stops and reopens it from worker threads, so the
 * methods are synchronized.
 */
public class CameraInterface {

    private static final String TAG = "CameraInterface";
    private static CameraInterface mCameraInterface;

    private Camera mCamera;
    private boolean isPreviewing = false;

    public interface CamOpenOverCallback {
        void cameraHasOpened();
    }

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * Opens the camera, or keeps the one already open, and tells callback when it is given.
     */
    public Camera doOpenCamera(CamOpenOverCallback callback) {
        synchronized (this) {
            if (mCamera == null) {
                mCamera = Camera.open();
            }
        }
        if (callback != null) {
            callback.cameraHasOpened();
        }
        return mCamera;
    }

    /**
     * Starts the preview on holder with the supported preview size whose width over height comes
     * nearest to previewRate, the screen's height over width.
     */
    public synchronized void doStartPreview(SurfaceHolder holder, float previewRate) {
        if (mCamera == null || isPreviewing) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size s : sizes) {
                if (Math.abs((float) s.width / s.height - previewRate)
                        < Math.abs((float) best.width / best.height - previewRate)) {
                    best = s;
                }
            }
            params.setPreviewSize(best.width, best.height);
            mCamera.setParameters(params);
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay failed", e);
            return;
        }
        mCamera.startPreview();
        isPreviewing = true;
    }

    public synchronized void doStopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mCamera.release();
            mCamera = null;
        }
    }

    public synchronized boolean getPreviewingState() {
        return isPreviewing;
    }
}
