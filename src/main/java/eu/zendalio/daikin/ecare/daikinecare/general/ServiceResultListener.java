package eu.zendalio.daikin.ecare.daikinecare.general;

/**
 * Result of an asynchronous service call: either the response object or an error message.
 */
public interface ServiceResultListener<T> {
    void onResponse(T responseObject);

    void onError(String errorMessage);
}
