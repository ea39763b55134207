package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.CameraSource;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.CameraSourcePreview;

import java.io.IOException;

/**
 * Camera preview screen built on CameraSource. The source is created in onCreate when the camera
 * permission is already granted, or once the permission request is granted. Until then
 * mCameraSource stays null and startCameraSource shows no preview.
 */
public class DocumentScanner extends BaseActivity {

    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Request codes passed to getErrorDialog and requestPermissions to tell their callbacks apart.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private CameraSource mCameraSource;
    private CameraSourcePreview mCameraPreview;
    private static String TAG="DocumentScanner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_scanner);
        mCameraPreview = (CameraSourcePreview) findViewById(R.id.cameraPreview);

        int rc = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // Building the source here means it exists before onResume calls startCameraSource.
            createCameraSource(true, true);
        } else {
            requestCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_HANDLE_CAMERA_PERM && grantResults.length != 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mCameraSource == null) {
            createCameraSource(true, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        // back-facing camera with a fixed preview size and frame rate
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), null)
                .setFacing(0)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // With autoFocus false the focus mode passed is null.
            builder = builder.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        mCameraSource = builder
                .build();
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    @SuppressLint("MissingPermission")
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The dialog is only informative; the method goes on to start the preview either way.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mCameraPreview.start(mCameraSource, null);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // The source is released and cleared so later resumes skip the start instead of
                // reusing a failed source.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Requests the camera permission.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The permission is requested in both cases; when a rationale is due this is logged first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            Log.w(TAG, "Camera permission was denied before. Requesting it again");
        }
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);


    }
}
