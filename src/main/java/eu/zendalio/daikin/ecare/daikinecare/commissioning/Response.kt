/*
 * Holds the status, headers, MIME type, encoding and body stream of a reply, and converts them
 * into the response object a WebView accepts.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.webkit.WebResourceResponse

import java.io.InputStream

data class Response(
    val statusCode: Int,
    val reasonPhrase: String,
    val responseHeaders: Map<String, String>,
    val mimeType: String,
    val encoding: String,
    val data: InputStream
) {
    fun toWebResourceResponse(): WebResourceResponse {
        return WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data)
    }
}
