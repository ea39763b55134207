/*
 * Refrigerant field charge with a message type and voucher text.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import com.google.gson.Gson;

public class RefrigerantCharge {

    /**
     * fieldCharge starts at 0.0.
     */
    public RefrigerantCharge() {
        fieldCharge = Float.parseFloat("0");
    }

    public float fieldCharge;
    public String message_type;
    public String voucher_message;

    /**
     * A Gson round trip gives an independent copy of all three fields.
     */
    public RefrigerantCharge copy(){
        Gson gson = new Gson();
        String asString = gson.toJson(this);
        return gson.fromJson(asString, RefrigerantCharge.class);
    }
}
