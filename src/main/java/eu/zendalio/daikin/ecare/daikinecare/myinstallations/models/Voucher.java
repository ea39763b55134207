/*
 * Plain data holder for a voucher code, its supply figure and its expiry date.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import java.util.Date;

public class Voucher {
    public Float guaranteed_supply;
    public Date valid_until;
    public String code;
}
