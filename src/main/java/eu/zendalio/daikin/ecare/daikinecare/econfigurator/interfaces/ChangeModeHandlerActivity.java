/*
 * Callback the mode dialog uses to pass the chosen mode string to its host.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.interfaces;

public interface ChangeModeHandlerActivity {
    void changeMode(String mode);
}
