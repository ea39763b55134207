/*
 * Token request body for the client_credentials grant, with the client id and secret taken from
 * BuildHelper at construction.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.requests;

import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;

public class TokenRequestModel {
    public String grant_type;
    public String client_id;
    public String client_secret;

    public TokenRequestModel() {
        this.grant_type = "client_credentials";
        this.client_id = BuildHelper.getHsnClientId();
        this.client_secret = BuildHelper.getHsnClientSecret();
    }

    /**
     * Equivalent to the no-argument constructor; getToken sends this body.
     */
    public static TokenRequestModel local() {
        TokenRequestModel request = new TokenRequestModel();
        return request;
    }
}
