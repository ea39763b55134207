/*
 * Supplies the base URLs the app's services use, plus a few fixed identifiers. Every URL getter
 * goes through url(), which returns the built-in default unless the JVM system property
 * backend.url is set. When it is set, all services share that one host and are told apart only by
 * their path. The remaining getters return constants that backend.url does not change.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

public class BuildHelper {

    private static final String FLAVOR_DEVELOP = "develop";
    private static final String FLAVOR_FEATURE = "feature";
    private static final String FLAVOR_STAGING = "staging";
    private static final String FLAVOR_PREPRODUCTION = "preproduction";
    private static final String FLAVOR_PRODUCTION = "production";

    public static String getFileProviderAuthority() {
        return "com.daikineurope.ecare.ecareapp.fileprovider";
    }

    /**
     * With the system property backend.url set (e.g. http://127.0.0.1:8089), every base URL points at
     * that server, each under a path of its own; the given URLs stay the defaults.
     */
    private static String url(String path, String given) {
        String backend = System.getProperty("backend.url");
        // The property is read on every call, so setting it later redirects later lookups. For a
        // backend B, getHsnApiBaseUrl gives B + "/hsn-api/". B should have no trailing slash, or
        // the result will contain two.
        return backend == null ? given : backend + "/" + path;
    }

    public static String getDaikinEcareBaseUrl() {
        return url("ecare/api/", "https://ecare.example/api/");
    }

    public static String getDaikinEconfigBaseUrl() {
        return url("econfigurator/api/", "https://econfigurator.example/api/");
    }

    public static String getHsnClientId() {
        return "YOUR_HSN_CLIENT_ID";
    }

    public static String getHsnClientSecret() {
        return "YOUR_HSN_CLIENT_SECRET";
    }

    public static String getHsnBaseUrl() {
        return url("hsn/en/", "https://hsn.example/en/");
    }

    public static String getHsnApiBaseUrl() {
        return url("hsn-api/", "https://api.hsn.example/");
    }

    public static String getForgotPasswordUrl() {
        // Unlike the other paths, this one has no trailing slash, which matches its default.
        return url("professional/forgot-password", "https://professional.example/forgot-password");
    }


    public static String getDaikinHemBaseUrl() {
        return url("hem/", "https://hem-service.example/");
    }

}
