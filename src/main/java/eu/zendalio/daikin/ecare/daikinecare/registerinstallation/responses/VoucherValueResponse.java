/*
 * Plain holder for a voucher message, its numeric value and a message type.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class VoucherValueResponse {

    public String voucher_message;
    public Float voucher_value;
    public String message_type;
}
