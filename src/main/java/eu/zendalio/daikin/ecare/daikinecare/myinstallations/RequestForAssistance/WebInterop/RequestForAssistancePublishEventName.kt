/*
 * Lists the events sent to the web page, and Gson writes each one by its lowercase name through
 * @SerializedName.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

import com.google.gson.annotations.SerializedName

enum class RequestForAssistancePublishEventName(val event: String) {
    @SerializedName("init")
    INIT("init"),

    @SerializedName("navigate")
    NAVIGATE("navigate"),

    @SerializedName("unmount")
    UNMOUNT("unmount");

    companion object {
        /**
         * Matches the string exactly and returns null for null or unknown input, so "Init" gives
         * null.
         */
        infix fun from(findValue: String?): RequestForAssistancePublishEventName? =
            values().firstOrNull({ it.event == findValue })
    }
}
