/*
 * Drives the e-doctor session manager through scanned units and product-range answers, and checks
 * when a session may start and what the next lookup and the search root are built from. Each test
 * builds its units through the QR parser's manual-input path. The server answers are filled in by
 * hand, with or without a collection. The last answer handled decides the session id, the scopes
 * and the cheat sheet that later calls read. A third test routes scanner results through the
 * coordinator and checks how a pending edit is used or dropped.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareCollection;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;

/** Starting an e-doctor session: the units scanned or typed, the manual found for them, and what may start. */
@RunWith(RobolectricTestRunner.class)
public class EdoctorSessionTest {
    /**
     * The application context that canStartEdoctor is given, presumably for its messages; the test
     * reads its English texts back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static QrCodeParser.QrCodeValue unit(String material, String serial) {
        // Builds a unit the way typed input is parsed, so a material and serial pair can be added,
        // removed and compared without a QR code.
        return new QrCodeParser().qrCodeFromManualInput(material, serial);
    }

    /**
     * A product-range answer with a fixed cheat sheet. A collection is attached only when a name
     * is given: a null name gives an answer that has no manual.
     */
    private static EcareProductRangeResponse answer(String sessionId, String collectionName) {
        EcareProductRangeResponse response = new EcareProductRangeResponse();
        response.sessionId = sessionId;
        response.cheatsheet = "cheatsheet.pdf";
        if (collectionName != null) {
            response.collection = new EcareCollection();
            response.collection.name = collectionName;
            // These two scope constants are the values read back as "error" and "symptom" from the
            // search root below.
            response.collection.availableScopes = new String[]{EdoctorSearchScope.Error, EdoctorSearchScope.Symptom};
        }
        return response;
    }

    @Test
    public void aSessionStartsWithAUnitAndAManualForIt() {
        EdoctorSessionManager session = new EdoctorSessionManager();
        session.setNoManualsPlaceholderText("no manual");
        // With no unit yet, the check fails as a validation error and carries the text to show the
        // user.
        CanStartEdoctorResult result = session.canStartEdoctor(context);
        assertEquals(EdoctorStartDenniedReason.VALIDATION, result.reason);
        assertEquals("Scan at least one unit", result.errorMessage);

        session.addScannedUnitFrom(unit("EHVX08S18E6V", "A1"));
        // A unit plus an answer that has a collection is enough for success; the search root then
        // takes its name, session id, cheat sheet and scopes from that answer.
        session.handleEcareProductRangeResponse(answer("s1", "Altherma"));
        assertTrue(session.canStartEdoctor(context).success);
        EdoctorSearchRootArgs root = session.getSearchRootParams();
        assertEquals("Altherma", root.collectionName);
        assertEquals("s1", root.sessionId);
        assertEquals("cheatsheet.pdf", root.cheatSheet);
        assertArrayEquals(new String[]{"error", "symptom"}, root.availableScopes);

        // A later answer without a collection leaves nothing of the earlier one.
        session.handleEcareProductRangeResponse(answer("s1", null));
        assertEquals(EdoctorStartDenniedReason.NO_MANUAL_FOUND, session.canStartEdoctor(context).reason);
        // The placeholder text set at the start becomes the subtitle once no manual is found.
        assertEquals("no manual", session.getSubtitle());
        assertNull(session.getSearchRootParams().availableScopes);
    }

    @Test
    public void theNextLookupSendsTheUnitsAndTheSessionOfTheLastAnswer() {
        EdoctorSessionManager session = new EdoctorSessionManager();
        session.addScannedUnitFrom(unit("M1", "S1"));
        // A null scan result must be ignored; the request built next still holds only M1/S1.
        session.addScannedUnitFrom(null);
        // Before any answer has been handled there is no session id to send.
        assertNull(session.getEcareProductRangeRequest().sessionId);

        session.handleEcareProductRangeResponse(answer("s7", "Altherma"));
        session.addScannedUnitFrom(unit("M2", "S2"));
        session.addScannedUnitFrom(unit("M2", "S2"));
        // M2/S2 is added twice and removed once, yet one M2 entry remains, so the request holds M1
        // and M2 in scan order: a count of 2.
        session.remove(unit("M2", "S2"));
        EcareProductRangeRequest request = session.getEcareProductRangeRequest();
        assertEquals("s7", request.sessionId);
        assertEquals(2, request.scannedUnits.length);
        assertEquals("M1", request.scannedUnits[0].materialCode);
        assertEquals("S2", request.scannedUnits[1].serialNumber);
        // The recap-error request takes the material codes of the current units in the same order
        // as the scans.
        assertArrayEquals(new String[]{"M1", "M2"}, session.getEcareRecapErrorRequest("error", "U4").getMaterialCodes());
    }

    @Test
    public void anEditReplacesTheEditedUnitAndACancelledEditReplacesNothing() {
        List<String> events = new ArrayList<>();
        // Records each coordinator callback as text, so the order and kind of results can be
        // compared in one list.
        EdoctorQrCodeScannerCoordinator coordinator = new EdoctorQrCodeScannerCoordinator(new EdoctorQrCodeScannerCoordinator.ResultListener() {
            public void onHandleNewUnit(QrCodeParser.QrCodeValue unit) {
                events.add("new " + unit.material_number);
            }

            public void onHandleEditUnit(QrCodeParser.QrCodeValue unit, QrCodeParser.QrCodeValue previous) {
                events.add("edit " + previous.material_number + " to " + unit.material_number);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A scanner result whose data extra is a QR link; the parsed material number is M2, as the
        // callbacks record it.
        Intent scanned = new Intent().putExtra("data", "https://qr.example/unit?m=M2&s=S2");

        // startEdit remembers M1/S1 as the unit being edited, so the successful scan that follows
        // is reported as an edit from M1 to M2.
        coordinator.startEdit(activity, "M1", "S1");
        coordinator.handleResult(activity, 8001, Activity.RESULT_OK, scanned);
        coordinator.startEdit(activity, "M2", "S2");
        // A cancelled result with no data reports nothing and drops the pending M2 edit. The same
        // successful scan that follows is therefore reported as a new unit, not as an edit.
        coordinator.handleResult(activity, 8006, Activity.RESULT_CANCELED, null);
        coordinator.handleResult(activity, 8001, Activity.RESULT_OK, scanned);
        assertEquals(List.of("edit M1 to M2", "new M2"), events);
    }
}
