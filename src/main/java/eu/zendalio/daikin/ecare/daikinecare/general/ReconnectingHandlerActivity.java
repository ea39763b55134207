package eu.zendalio.daikin.ecare.daikinecare.general;

/**
 * A screen with an offline bar: told when a reconnect starts and when it fails.
 */
public interface ReconnectingHandlerActivity {
    void startReconnecting();

    void reconnectingFailed();
}
