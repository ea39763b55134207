/*
 * Forwards each newly tracked barcode's display value as an app-local broadcast, so a receiver
 * registered for BARCODE_DETECTED can act on it without a reference to the camera pipeline.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.camera;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

public class BarcodeGraphicTracker extends Tracker<Barcode> {

    /**
     * Receivers must register for this exact action with LocalBroadcastManager to get the "data"
     * extra.
     */
    public static final String BARCODE_DETECTED = "eu.zendalio.daikin.ecare.broadcast.BARCODE_DETECTED";

    @Override
    public void onNewItem(int id, Barcode item) {
        Log.d("BarcodeTracker", "found barcode: " + item.displayValue);
        Intent barcodeIntent = new Intent();
        barcodeIntent.setAction(BARCODE_DETECTED);
        barcodeIntent.putExtra("data", item.displayValue);

        // The application context is used because the tracker has no context of its own.
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(barcodeIntent);
    }
}
