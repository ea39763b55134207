/*
 * Reads the token, language and user from SettingsService each time an instance is built.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService

class RequestForAssistancePublishEventPlatform {
    var apiVersion = "v4"
    var authorization = SettingsService.getToken().toString()
    var locale: String = SettingsService.getLanguage()
    /**
     * Becomes the text "null" when there is no user or professional.
     */
    var professionalId = SettingsService.getUser()?.professional?.id.toString()
}
