package eu.zendalio.daikin.ecare.daikinecare.general;

/**
 * Error callback of a service call that delivers its results elsewhere.
 */
public interface ServiceErrorListener {
    void onError(String message);
}
