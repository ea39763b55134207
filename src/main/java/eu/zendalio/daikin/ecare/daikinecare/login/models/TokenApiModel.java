/*
 * Holds an OAuth token response; getToken joins the capitalized token_type and access_token with
 * one space, the value sent as the Authorization header.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;

public class TokenApiModel {
    public String access_token;
    public Integer expires_in;
    public String refresh_token;
    public String scope;
    public String token_type;

    public String getToken() {
        return WordUtils.capitalizeFully(token_type) + " " + access_token;
    }
}
