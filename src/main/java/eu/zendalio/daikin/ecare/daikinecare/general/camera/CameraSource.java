package eu.zendalio.daikin.ecare.daikinecare.general.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A device camera shown in a preview, whose frames go to a detector (when one is given). Frames
 * that arrive while the detector is still busy are dropped.
 */
public class CameraSource {

    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;

    private Camera camera;
    private Camera.Size previewSize;
    private int frameId;
    private final ExecutorService frameProcessor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean processingFrame = new AtomicBoolean(false);

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final CameraSource cameraSource;

        /**
         * The detector may be null for a preview only.
         */
        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        /**
         * A Camera.CameraInfo facing: 0 back, 1 front.
         */
        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        /**
         * A Camera.Parameters focus mode; null or an unsupported mode keeps the camera's own.
         */
        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera and starts its preview on the given surface.
     */
    synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = openCamera();
        try {
            Camera.Parameters parameters = camera.getParameters();
            previewSize = closestSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            if (detector != null) {
                camera.setPreviewCallback((data, previewCamera) -> process(data));
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the camera and the detector for good.
     */
    public void release() {
        stop();
        if (detector != null && !frameProcessor.isShutdown()) {
            frameProcessor.execute(detector::release);
        }
        frameProcessor.shutdown();
    }

    private Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return Camera.open(id);
            }
        }
        throw new IOException("no camera facing " + facing);
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size closest = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (closest == null || distance(size) < distance(closest)) {
                    closest = size;
                }
            }
        }
        return closest;
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        int wanted = (int) (requestedFps * 1000);
        int[] closest = null;
        if (ranges != null) {
            for (int[] range : ranges) {
                if (closest == null || fpsDistance(range, wanted) < fpsDistance(closest, wanted)) {
                    closest = range;
                }
            }
        }
        return closest;
    }

    private static int fpsDistance(int[] range, int wanted) {
        return Math.abs(range[0] - wanted) + Math.abs(range[1] - wanted);
    }

    private void process(byte[] data) {
        if (data == null || previewSize == null || !processingFrame.compareAndSet(false, true)) {
            return;
        }
        final Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                .setId(frameId++)
                .setTimestampMillis(SystemClock.elapsedRealtime())
                .build();
        frameProcessor.execute(() -> {
            try {
                detector.receiveFrame(frame);
            } finally {
                processingFrame.set(false);
            }
        });
    }
}
