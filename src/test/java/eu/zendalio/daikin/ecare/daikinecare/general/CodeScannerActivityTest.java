/*
 * Checks CodeScannerActivity as Robolectric starts it. The screen finishes with the scanned text
 * as its result. A code of the wrong length is ignored. The manual-entry button and back both
 * cancel, each with its own "intent" extra. Detections are fed in through a BarcodeGraphicTracker,
 * and the main looper is run afterwards so the screen can react before the checks.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.vision.barcode.Barcode;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.BarcodeGraphicTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The scanner screen: a detected code, the manual-entry button, back, and the required code length. */
@RunWith(RobolectricTestRunner.class)
public class CodeScannerActivityTest {

    /**
     * setClass makes the caller's intent target the scanner screen. setup() takes the activity
     * through create, start and resume.
     */
    private static CodeScannerActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CodeScannerActivity.class);
        return Robolectric.buildActivity(CodeScannerActivity.class, intent).setup().get();
    }

    /**
     * A new tracker is given one barcode with this display value. The main looper is then idled so
     * that whatever the detection posted to the main thread runs before the checks.
     */
    private static void detect(String code) {
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        new BarcodeGraphicTracker().onNewItem(1, barcode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDetectedCodeIsTheResult() {
        // The SubmitButtonCaption extra becomes the text of the manual-entry button.
        CodeScannerActivity activity = start(new Intent().putExtra(IntentKey.SubmitButtonCaption, "Enter it"));
        assertEquals("Enter it", ((android.widget.Button) activity.findViewById(R.id.manualInputButton)).getText().toString());
        // The detected text is returned whole under "data" with RESULT_OK, and the screen
        // finishes.
        detect("https://unit.example/qr?material=EHBH08D6V&serial=1");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("https://unit.example/qr?material=EHBH08D6V&serial=1", shadow.getResultIntent().getStringExtra("data"));
    }

    @Test
    public void manualEntryAndBackCancelWithTheirIntent() {
        CodeScannerActivity activity = start(new Intent().putExtra(IntentKey.SubmitButtonCaption, "Enter it"));
        // The manual-entry button cancels the screen and sets its "intent" extra to "manual".
        activity.findViewById(R.id.manualInputButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("manual", shadowOf(activity).getResultIntent().getStringExtra("intent"));

        activity = start(new Intent());
        // With no caption extra the manual-entry button is hidden; back then cancels with "intent"
        // set to "cancel".
        assertEquals(View.GONE, activity.findViewById(R.id.manualInputButton).getVisibility());
        activity.onBackPressed();
        assertEquals("cancel", shadowOf(activity).getResultIntent().getStringExtra("intent"));
    }

    @Test
    public void codesOfAnotherLengthAreIgnored() {
        // ScannerResultLength 16 sets how long a code must be for the screen to accept it.
        CodeScannerActivity activity = start(new Intent().putExtra(IntentKey.ScannerResultLength, 16));
        // A 15-character code is ignored and the screen stays open; the 16-character one becomes
        // the result.
        detect("0123456789abcde");
        assertFalse(activity.isFinishing());
        detect("0123456789abcdef");
        assertEquals("0123456789abcdef", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }
}
