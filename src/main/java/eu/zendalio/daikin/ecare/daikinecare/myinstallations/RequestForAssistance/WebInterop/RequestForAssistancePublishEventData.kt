/*
 * Holds the installation id, which Gson writes under the JSON key installation_id.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

import com.google.gson.annotations.SerializedName

class RequestForAssistancePublishEventData {
    @SerializedName("installation_id")
    var installationId = ""
}
