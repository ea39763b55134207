package eu.zendalio.daikin.ecare.daikinecare.general.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.BarcodeGraphicTracker;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.BarcodeTrackerFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.CameraSource;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.CameraSourcePreview;

import java.io.IOException;

/**
 * Scans a barcode or QR code with the camera. Returns RESULT_OK with the code as extra "data", or
 * RESULT_CANCELED with extra "intent": "manual" for the manual-entry button (shown with the
 * caption IntentKey.SubmitButtonCaption), "cancel" for back. Optional extras: the titles
 * IntentKey.ScannerNavbarTitle and IntentKey.ScannerInfoTitle, the vision barcode format
 * IntentKey.ScannerBarcodeFormat (all formats by default) and the exact code length
 * IntentKey.ScannerResultLength (any length by default).
 */
public class CodeScannerActivity extends BaseActivity {

    private static final String TAG = "CodeScannerActivity";
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private CameraSourcePreview cameraPreview;
    private CameraSource cameraSource;
    private int resultLength;

    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("data");
            if (code == null || (resultLength > 0 && code.length() != resultLength)) {
                Log.d(TAG, "ignoring code " + code);
                return;
            }
            finishWith(RESULT_OK, "data", code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scanner);

        Intent intent = getIntent();
        String navbarTitle = intent.getStringExtra(IntentKey.ScannerNavbarTitle);
        setTitle(navbarTitle != null ? navbarTitle : getString(R.string.title_scan_code));
        TextView infoTitle = findViewById(R.id.scannerInfoTitle);
        String info = intent.getStringExtra(IntentKey.ScannerInfoTitle);
        if (info != null) {
            infoTitle.setText(info);
        }
        resultLength = intent.getIntExtra(IntentKey.ScannerResultLength, 0);

        Button manualButton = findViewById(R.id.manualInputButton);
        String caption = intent.getStringExtra(IntentKey.SubmitButtonCaption);
        if (caption != null) {
            manualButton.setText(caption);
            manualButton.setOnClickListener(view -> finishWith(RESULT_CANCELED, "intent", "manual"));
        } else {
            manualButton.setVisibility(View.GONE);
        }

        cameraPreview = findViewById(R.id.cameraPreview);
        LocalBroadcastManager.getInstance(this).registerReceiver(barcodeReceiver, new IntentFilter(BarcodeGraphicTracker.BARCODE_DETECTED));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    private void createCameraSource() {
        int format = getIntent().getIntExtra(IntentKey.ScannerBarcodeFormat, Barcode.ALL_FORMATS);
        BarcodeDetector detector = new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(format).build();
        detector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory()).build());
        cameraSource = new CameraSource.Builder(getApplicationContext(), detector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_HANDLE_CAMERA_PERM && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
            startCameraSource();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    private void startCameraSource() {
        if (cameraSource == null) {
            return;
        }
        try {
            cameraPreview.start(cameraSource, null);
        } catch (IOException e) {
            Log.e(TAG, "Unable to start camera source.", e);
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(barcodeReceiver);
        cameraPreview.release();
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, "intent", "cancel");
    }

    private void finishWith(int resultCode, String key, String value) {
        Intent result = new Intent();
        result.putExtra(key, value);
        setResult(resultCode, result);
        finish();
    }
}
