/*
 * Builds the development-properties header value. It gathers installation id, language, a token,
 * the installer id when a user is signed in, and the model number when it is non-empty, then joins
 * them as key:value pairs.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.services;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.util.HashMap;
import java.util.Map;

public class EconfigurationServiceHeaderFactory {
    public static String create() {
        Map<String, String> headerValues = new HashMap<String, String>();
        headerValues.put("id", EconfigurationStateManager.getInstallationId());
        headerValues.put("language", SettingsService.getEconfigLanguage());
        headerValues.put("token", "YOUR_ECONFIG_TOKEN");
        // The installer id is added only when a user exists; otherwise the key is absent rather
        // than empty.
        if (SettingsService.getUser() != null) {
            headerValues.put("installerid", SettingsService.getUser().professional.id);
        }

        // Add model header as well
        String model = EconfigurationStateManager.modelNumber;
        if (model != null && !model.isEmpty()) {
            headerValues.put("model", model);
        }

        // Each pair is prefixed with a comma, so the result starts with one, e.g.
        // ",id:42,language:en,...". The pair order follows HashMap iteration and is not fixed.
        String value = "";
        for (Map.Entry<String, String> header :
            headerValues.entrySet()) {
            // A null value, such as a missing installation id, is written as the text null by
            // string concatenation.
            value += "," + header.getKey() + ":" + header.getValue();
        }

        return value;
    }
}
