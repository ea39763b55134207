package eu.zendalio.daikin.ecare.daikinecare.general.helpers;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads a unit's material number and serial number from its QR code or from manual input.
 * A unit QR code is a URL whose query holds both, e.g.
 * {@code https://unit.example/qr?material=EHBH08D6V&serial=2104123}; the parameters may also be
 * named m and s.
 */
public class QrCodeParser {

    public static class QrCodeValue {
        public String material_number;
        public String serial_number;
    }

    public static QrCodeParser defaultInstance() {
        return new QrCodeParser();
    }

    public QrCodeValue qrCodeFromManualInput(String material, String serial) {
        QrCodeValue value = new QrCodeValue();
        value.material_number = material == null ? null : material.trim();
        value.serial_number = serial == null ? null : serial.trim();
        return value;
    }

    /**
     * A unit known only by its material code; null without one.
     */
    public QrCodeValue qrCodeFromMaterialCode(String material) {
        if (isEmpty(material)) {
            return null;
        }
        return qrCodeFromManualInput(material, null);
    }

    /**
     * A unit saved in an offline registration; null when it has no material code.
     */
    public QrCodeValue qrCodeFromOfflineScannedUnit(InstallationUnit unit) {
        if (unit == null || isEmpty(unit.material_code)) {
            return null;
        }
        return qrCodeFromManualInput(unit.material_code, unit.serial_number);
    }

    /**
     * Null when the text is no URL with both a material number and a serial number.
     */
    public QrCodeValue qrCodeUrlToInstallationUnit(String scannedText) {
        if (scannedText == null) {
            return null;
        }
        int queryStart = scannedText.indexOf('?');
        if (queryStart < 0) {
            return null;
        }
        String material = null;
        String serial = null;
        String query = scannedText.substring(queryStart + 1).split("#", 2)[0];
        for (String parameter : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            String name = pair[0].trim().toLowerCase();
            if (name.equals("material") || name.equals("m")) {
                material = decode(pair[1]);
            } else if (name.equals("serial") || name.equals("s")) {
                serial = decode(pair[1]);
            }
        }
        if (isEmpty(material) || isEmpty(serial)) {
            return null;
        }
        return qrCodeFromManualInput(material, serial);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
