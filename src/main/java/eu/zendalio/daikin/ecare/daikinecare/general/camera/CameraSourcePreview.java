package eu.zendalio.daikin.ecare.daikinecare.general.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a CameraSource. The camera starts once the preview surface exists and stops with it.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean surfaceAvailable = false;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Log.e(TAG, "Could not start the camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
                stop();
            }
        });
        addView(surfaceView);
    }

    /**
     * An overlay, when given, is drawn over the camera picture.
     */
    public void start(CameraSource cameraSource, View overlay) throws IOException {
        this.cameraSource = cameraSource;
        if (overlay != null) {
            overlay.bringToFront();
        }
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).layout(0, 0, right - left, bottom - top);
        }
    }
}
