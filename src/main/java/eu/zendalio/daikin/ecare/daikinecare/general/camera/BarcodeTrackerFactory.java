/*
 * Gives the vision MultiProcessor a fresh BarcodeGraphicTracker for every barcode it starts
 * tracking, so each one is broadcast the same way.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.camera;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeGraphicTracker();
    }
}
