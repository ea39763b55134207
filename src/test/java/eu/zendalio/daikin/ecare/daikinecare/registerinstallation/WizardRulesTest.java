/*
 * Tests the rules behind the scan step of the registration wizard and the refrigerant step after
 * it, without the rest of the wizard. Ranges and units are built in memory by small factories, and
 * codes come from the QR parser's manual-input path. `StepScanUnitsState` is fed codes together
 * with candidate ranges and is checked for the range state, the visible unit types and code
 * validity, both online and offline. The filter and the request builder are tested on plain
 * arrays. The last test stores a wizard state as the current installation and opens the
 * refrigerant step on it.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductrangeUnit;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequestUnit;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepScanUnitsActivity.ProductRangeState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.RefrigerantChargeActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.SolarPanelCount;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.StepScanUnitType;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.StepScanUnitsState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.InstallationRequestBuilder;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.OfflineInstallationService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.ProductRangeFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Step 1 of the registration wizard: which product range the scanned units fit, and the units it submits; the
 * refrigerant step after it.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardRulesTest {

    /**
     * Builds an active range unit; `required` marks whether the unit needs a serial and material,
     * and `codes` lists the material codes it accepts.
     */
    private static ProductrangeUnit unit(String type, boolean required, int maximum, String... codes) {
        ProductrangeUnit unit = new ProductrangeUnit();
        unit.type = type;
        unit.serial_and_material_required = required;
        unit.maximum_number = maximum;
        unit.material_codes = codes;
        unit.active = true;
        return unit;
    }

    /**
     * The name is set to the id, so a range is identified by a single string in these tests.
     */
    private static ProductRange range(String id, ProductrangeUnit... units) {
        ProductRange range = new ProductRange();
        range.id = id;
        range.name = id;
        range.units = units;
        return range;
    }

    /**
     * A code made from typed material and serial, rather than from a scanned URL.
     */
    private static QrCodeParser.QrCodeValue code(String material, String serial) {
        return QrCodeParser.defaultInstance().qrCodeFromManualInput(material, serial);
    }

    /**
     * Both ranges accept IN-1, so an IN-1 code alone cannot tell them apart; hybrid's boiler is
     * optional.
     */
    private final ProductRange split = range("split", unit("indoor", true, 1, "IN-1"), unit("outdoor", true, 1, "OUT-1"));
    private final ProductRange hybrid = range("hybrid", unit("indoor", true, 1, "IN-1"), unit("boiler", false, 1, "BO-1"));

    @After
    public void backOnline() {
        // `currentlyOnline` is static, so it is reset after each test to keep the offline case
        // from leaking into others.
        ConnectionState.currentlyOnline = true;
    }

    @Test
    public void scannedCodesNarrowTheRangesUntilOneIsLeft() {
        StepScanUnitsState state = StepScanUnitsState.newInstance();
        // IN-1 fits both candidates, so no range is fixed yet; the visible types are the union of
        // indoor, outdoor and boiler, which is 3.
        assertTrue(state.updateStateWithNewCode(new ProductRange[]{split, hybrid}, code("IN-1", "S1"), null));
        assertEquals(ProductRangeState.MULTIPLE_CHOOSE, state.product_range_state);
        assertEquals(3, state.visible_unit_types.size());
        assertTrue(state.codeIsAlreadyScanned(code("IN-1", "S1")));

        // With only split offered as a candidate, the range is fixed and just its two unit types
        // remain.
        assertTrue(state.updateStateWithNewCode(new ProductRange[]{split}, code("OUT-1", "S2"), null));
        assertEquals(ProductRangeState.SINGLE, state.product_range_state);
        assertEquals("split", state.current_product_range.id);
        assertEquals(2, state.visible_unit_types.size());
        for (StepScanUnitType type : state.visible_unit_types) {
            // Both required units now have codes, so every visible type is valid; the type name
            // serves as the failure message.
            assertTrue(type.unit_type, type.isValid());
        }

        // once the range is fixed, a code of another range is refused
        assertFalse(state.updateStateWithNewCode(new ProductRange[]{hybrid}, code("BO-1", "S3"), null));
        assertFalse(state.codeIsValidForCurrentState(code("BO-1", "S3")));
        // A code with an empty serial is refused, because serial and material are required for
        // outdoor units.
        assertFalse(state.codeIsValidForCurrentState(code("OUT-1", "")));

        // Removing a code clears it from the scanned set.
        state.removeCode(code("OUT-1", "S2"));
        assertFalse(state.codeIsAlreadyScanned(code("OUT-1", "S2")));
    }

    @Test
    public void optionalUnitsNeedNoCodeAndOfflineAnyCodeFits() {
        StepScanUnitsState state = StepScanUnitsState.newInstance();
        state.updateStateWithNewCode(new ProductRange[]{hybrid}, code("IN-1", "S1"), null);
        // In the hybrid range the types are indoor and then boiler, so index 1 is the boiler.
        StepScanUnitType boiler = state.visible_unit_types.get(1);
        assertEquals("boiler", boiler.unit_type);
        // The boiler is optional, so it is valid without any code.
        assertTrue(boiler.isValid());

        // Online, a material code outside the fixed range is refused; once offline, any code is
        // accepted.
        assertFalse(state.codeIsValidForCurrentState(code("XX-9", "S9")));
        ConnectionState.currentlyOnline = false;
        assertTrue(state.codeIsValidForCurrentState(code("XX-9", "S9")));
    }

    @Test
    public void rangesAreFilteredByTheMaterialCodeOfTheirUnits() {
        // Only split has a unit with material code OUT-1; the "empty" range has a zero-length unit
        // array and is dropped.
        List<ProductRange> kept = new ProductRangeFilter().filter(Arrays.asList(split, hybrid, range("empty")), "OUT-1");
        assertEquals(1, kept.size());
        assertEquals("split", kept.get(0).id);
    }

    @Test
    public void requestKeepsFilledUnitsAndEmptyOptionalSingleUnits() {
        InstallationUnit indoor = new InstallationUnit();
        indoor.type = "indoor";
        indoor.material_code = "IN-1";
        indoor.serial_number = "S1";
        InstallationUnit boiler = new InstallationUnit();
        boiler.type = "boiler";
        InstallationUnit outdoor = new InstallationUnit();
        outdoor.type = "outdoor";
        InstallationUnit solar = new InstallationUnit();
        solar.type = "solar_pump";
        solar.material_code = "SP-1";
        solar.serial_number = "S4";
        solar.solar_panel_count = SolarPanelCount.fromCount(6);

        // The units are paired with range units of the same types in the same order; here only
        // indoor and solar carry codes.
        CreateInstallationRequestUnit[] units = new InstallationRequestBuilder().buildUnits(
                new InstallationUnit[]{indoor, boiler, outdoor, solar},
                new ProductrangeUnit[]{unit("indoor", true, 1), unit("boiler", false, 1), unit("outdoor", true, 1), unit("solar_pump", true, 1)});

        // 4 in and 3 out: the empty outdoor unit is required and is dropped, while the empty
        // boiler is optional with a maximum of 1 and is kept.
        assertEquals(3, units.length);
        assertArrayEquals(new String[]{"indoor", "IN-1", "S1"}, new String[]{units[0].type, units[0].material, units[0].serial});
        // The kept empty boiler is sent with empty strings, not nulls.
        assertArrayEquals(new String[]{"boiler", "", ""}, new String[]{units[1].type, units[1].material, units[1].serial});
        // The solar unit keeps its panel count, 6, sent as text.
        assertEquals("6", units[2].numberOfPanels);
    }

    /** The hybrid range has no outdoor unit: the refrigerant step has no factory charge to load and shows the field charge at once. */
    @Test
    public void withoutOutdoorUnitsTheRefrigerantStepShowsTheFieldCharge() throws Exception {
        Backend.fresh();
        Journey.signIn();
        InstallationWizardState wizard = InstallationWizardState.newInstance();
        wizard.transientState.stepScanUnitsState = StepScanUnitsState.newInstance();
        // Only the hybrid range, which has no outdoor unit, remains in the scan state.
        wizard.transientState.stepScanUnitsState.updateStateWithNewCode(new ProductRange[]{hybrid}, code("IN-1", "S1"), null);
        // Stored as the current installation so that the refrigerant step reads it when it starts.
        OfflineInstallationService.updateCurrentInstallation(wizard);

        RefrigerantChargeActivity refrigerant = Robolectric.buildActivity(RefrigerantChargeActivity.class).setup().get();
        // The charge field is checked right after setup, with no wait, because there is no factory
        // charge to load first.
        assertNotNull(refrigerant.findViewById(R.id.editText));
    }
}
