package eu.zendalio.daikin.ecare.daikinecare.general;

/**
 * Holds the endpoint URLs, the client credentials and the file provider authority used across the
 * app.
 */
public class BuildHelper {

    private static final String FLAVOR_DEVELOP = "develop";
    private static final String FLAVOR_FEATURE = "feature";
    private static final String FLAVOR_STAGING = "staging";
    private static final String FLAVOR_PREPRODUCTION = "preproduction";
    /**
     * The FLAVOR constants are not read by any method of this class; every getter returns the same
     * value.
     */
    private static final String FLAVOR_PRODUCTION = "production";

    /**
     * Must match the authority under which the FileProvider is declared, or URIs for shared files
     * cannot be resolved.
     */
    public static String getFileProviderAuthority() {
        return "com.daikineurope.ecare.ecareapp.fileprovider";
    }

    public static String getDaikinEcareBaseUrl() {
        return "https://ecare.example/api/";
    }

    public static String getDaikinEconfigBaseUrl() {
        return "https://econfigurator.example/api/";
    }

    public static String getHsnClientId() {
        return "YOUR_HSN_CLIENT_ID";
    }

    public static String getHsnClientSecret() {
        return "YOUR_HSN_CLIENT_SECRET";
    }

    public static String getHsnBaseUrl() {
        return "https://hsn.example/en/";
    }

    public static String getHsnApiBaseUrl() {
        return "https://api.hsn.example/";
    }

    public static String getForgotPasswordUrl() {
        return "https://professional.example/forgot-password";
    }


    public static String getDaikinHemBaseUrl() {
        return "https://hem-service.example/";
    }

}
