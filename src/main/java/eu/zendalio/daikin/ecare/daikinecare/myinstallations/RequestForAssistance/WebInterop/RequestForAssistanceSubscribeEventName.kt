/*
 * Maps event strings coming from the web page to constants, and from returns null for any
 * unmatched or null string.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

enum class RequestForAssistanceSubscribeEventName(val event: String) {
    IS_READY("isReady"),
    UPDATE("update"),
    DONE("done");

    companion object {
        infix fun from(findValue: String?): RequestForAssistanceSubscribeEventName? =
            values().firstOrNull({ it.event == findValue })
    }
}
