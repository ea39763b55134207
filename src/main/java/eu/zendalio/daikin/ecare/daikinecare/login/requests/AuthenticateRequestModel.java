/*
 * Request body with the email and password for the authenticate call; fromCredentials fills both
 * fields in one step.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.requests;

public class AuthenticateRequestModel {
    public String email;
    public String password;

    public static AuthenticateRequestModel fromCredentials(String email, String password) {
        AuthenticateRequestModel result = new AuthenticateRequestModel();
        result.email = email;
        result.password = password;

        return result;
    }
}
