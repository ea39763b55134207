/*
 * Checks scanned QR values in two ways: that the material and serial numbers are both non-null and
 * non-empty, and whether the material number belongs to an active unit of a product range. The
 * range check accepts every code while ConnectionState reports offline.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.helpers;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductrangeUnit;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;

import java.util.ArrayList;
import java.util.Arrays;

public class QrCodeValueValidator {
    public static QrCodeValueValidator defaultInstance(){
        return new QrCodeValueValidator();
    }

    public Boolean codeValueIsValid(QrCodeParser.QrCodeValue qrCodeValue){
        return qrCodeValue.material_number != null
                && !qrCodeValue.material_number.equals("")
                && qrCodeValue.serial_number != null
                && !qrCodeValue.serial_number.equals("");
    }

    public Boolean materialCodePresentInAnyAvailableProductRange(
            QrCodeParser.QrCodeValue qrCodeValue,
            ArrayList<ProductRange> productRanges
    ){
        // Returns true at the first matching range. An empty list gives false even offline,
        // because the offline shortcut is inside the per-range check.
        for(ProductRange productRange : productRanges){
            if(materialCodePresentInProductRange(qrCodeValue, productRange) == true){
                return true;
            }
        }
        return false;
    }

    public Boolean materialCodePresentInProductRange(
            QrCodeParser.QrCodeValue qrCodeValue,
            ProductRange productRange
    ){
        // While offline, every material code is accepted.
        if(ConnectionState.currentlyOnline == false){
            return true;
        }

        ProductrangeUnit[] units = productRange.units;
        for(ProductrangeUnit unit : units){
            // Units whose active flag is null or false are skipped.
            if(Boolean.TRUE.equals(unit.active) == false){
                continue;
            }
            // The codes are copied into a list so indexOf can be used, and indexOf compares with
            // equals.
            ArrayList<String> codes = new ArrayList<>(Arrays.asList(unit.material_codes));
            int index = codes.indexOf(qrCodeValue.material_number);
            if(index >= 0){
                return true;
            }
        }
        return false;
    }
}
