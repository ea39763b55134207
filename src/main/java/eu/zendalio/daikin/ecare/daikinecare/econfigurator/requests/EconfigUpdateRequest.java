/*
 * Body for a configuration update: the current mode plus a settings map that starts empty.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.requests;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;

import java.util.HashMap;
import java.util.Map;

public class EconfigUpdateRequest {
    /**
     * Read from the state manager once, when each instance is built.
     */
    public String mode = EconfigurationStateManager.mode;
    public Map<String, String> settings;

    public EconfigUpdateRequest() {
        this.settings = new HashMap<>();
    }
}
