/*
 * A new finder is built for each test from the Robolectric application. The first test checks
 * lookup by material number and by id, and the second checks the hidden-step lists kept for each
 * procedure id.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding the commissioning procedure of a scanned unit, and the steps the installer hid in it. */
@RunWith(RobolectricTestRunner.class)
public class ProcedureFinderTest {
    private final ProcedureFinder finder = new ProcedureFinder(RuntimeEnvironment.getApplication());

    @Test
    public void aScannedMaterialNumberLeadsToItsProcedure() {
        QrCodeParser.QrCodeValue unit = QrCodeParser.defaultInstance().qrCodeFromManualInput("HPM11A", "123");
        CommissioningProcedure procedure = finder.searchModel(unit);
        assertEquals("1", procedure.getId());
        assertEquals("proc1.bundle", procedure.getBundle());

        // An unknown material number or id gives null, not an error.
        assertNull(finder.searchModel(QrCodeParser.defaultInstance().qrCodeFromManualInput("UNKNOWN", "123")));
        assertNull(finder.getProcedureById("9"));
    }

    @Test
    public void hiddenStepsAreKeptPerProcedureOnceEach() {
        finder.hideStep("1", "water");
        // The repeated call must not add a second entry, and the array keeps the order in which
        // steps were first hidden.
        finder.hideStep("1", "water");
        finder.hideStep("1", "power");
        // Hiding a step in procedure 2 must leave procedure 1's list untouched.
        finder.hideStep("2", "test");
        assertArrayEquals(new String[]{"water", "power"}, finder.getHiddenSteps("1"));

        // Unhiding removes only that step, and only from that procedure.
        finder.unhideStep("1", "water");
        assertArrayEquals(new String[]{"power"}, finder.getHiddenSteps("1"));
        assertArrayEquals(new String[]{"test"}, finder.getHiddenSteps("2"));
    }
}
