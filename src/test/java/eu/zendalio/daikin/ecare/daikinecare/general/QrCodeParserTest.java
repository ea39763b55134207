/*
 * Checks how QrCodeParser turns a scanned URL, typed text or a saved InstallationUnit into a
 * QrCodeValue with material and serial numbers. An unreadable input gives null rather than a value
 * with empty fields. A material code without a serial, however, still gives a value whose serial
 * is null.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;

import org.junit.Test;

/** How a scanned unit code, a typed code and a saved unit become a material and serial number. */
public class QrCodeParserTest {
    private final QrCodeParser parser = QrCodeParser.defaultInstance();

    @Test
    public void scannedUrlGivesMaterialAndSerial() {
        // Parameter order doesn't matter, values are percent-decoded (%20 becomes a space), and
        // the fragment after # is dropped.
        QrCodeParser.QrCodeValue value = parser.qrCodeUrlToInstallationUnit("https://unit.example/qr?serial=21%2004&material=EHBH08D6V#x");
        assertEquals("EHBH08D6V", value.material_number);
        assertEquals("21 04", value.serial_number);
        // Short keys are also read: M gives the material and s gives the serial.
        value = parser.qrCodeUrlToInstallationUnit("https://unit.example/q?M=ERGA04&s=123");
        assertEquals("ERGA04", value.material_number);
        assertEquals("123", value.serial_number);
    }

    @Test
    public void unreadableCodesGiveNull() {
        // Each of these gives null: a null input, text that is not a URL, a URL with no serial, a
        // serial that decodes to blank, and a broken percent escape.
        assertNull(parser.qrCodeUrlToInstallationUnit(null));
        assertNull(parser.qrCodeUrlToInstallationUnit("EHBH08D6V 123"));
        assertNull(parser.qrCodeUrlToInstallationUnit("https://unit.example/qr?material=EHBH08D6V"));
        assertNull(parser.qrCodeUrlToInstallationUnit("https://unit.example/qr?material=EHBH08D6V&serial=%20"));
        assertNull(parser.qrCodeUrlToInstallationUnit("https://unit.example/qr?material=%zz&serial=1"));
    }

    @Test
    public void typedAndSavedUnitsKeepWhatTheyHave() {
        // Typed values are trimmed on both sides.
        QrCodeParser.QrCodeValue typed = parser.qrCodeFromManualInput(" EHBH08D6V ", "123 ");
        assertEquals("EHBH08D6V", typed.material_number);
        assertEquals("123", typed.serial_number);
        // An empty material code gives null; a material code alone gives a value with no serial.
        assertNull(parser.qrCodeFromMaterialCode(""));
        assertNull(parser.qrCodeFromMaterialCode("EHBH08D6V").serial_number);

        InstallationUnit unit = new InstallationUnit();
        // A unit with no material code gives null; once it has one, its saved serial is kept.
        assertNull(parser.qrCodeFromOfflineScannedUnit(unit));
        unit.material_code = "ERGA04";
        unit.serial_number = "9";
        assertEquals("9", parser.qrCodeFromOfflineScannedUnit(unit).serial_number);
    }
}
