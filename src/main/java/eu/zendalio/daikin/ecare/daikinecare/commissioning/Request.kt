/*
 * Holds a web request's URL, method and headers; fromWebResourceRequest copies them out of a
 * WebView WebResourceRequest, turning its Uri into a string.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.webkit.WebResourceRequest

data class Request(
        val url: String,
        val method: String,
        val headers: Map<String, String>
) {

    companion object {
        fun fromWebResourceRequest(webResourceRequest: WebResourceRequest): Request {
            return Request(
                    webResourceRequest.url.toString(),
                    webResourceRequest.method,
                    webResourceRequest.requestHeaders
            )
        }
    }
}
