/*
 * Sends requests that a WebView intercepts to the handlers registered here. Each request is
 * converted once, and handlers are asked in the order they were added. The first handler that
 * accepts a request answers it, and later handlers are never asked. A null result leaves the
 * request to the WebView's normal loading.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import java.io.ByteArrayInputStream

class WebServer {

    private val requestHandlers = mutableListOf<RequestHandler>()

    fun addRequestHandler(requestHandler: RequestHandler) {
        requestHandlers.add(requestHandler)
    }

    fun handleWebViewRequest(webResourceRequest: WebResourceRequest): WebResourceResponse? {
        val request = Request.fromWebResourceRequest(webResourceRequest)
        requestHandlers.forEach {
            if (it.shouldHandleRequest(request)) {
                val response = it.handleRequest(request)
                return response.toWebResourceResponse()
            }
        }
        // No handler matched: let the WebView load the request itself.
        return null
    }

    companion object {
        /**
         * A shared 404 reply whose body stream holds zero bytes.
         */
        val NOT_FOUND_RESPONSE = Response(404, "Not found", mapOf(), "text/plain", "UTF-8", ByteArrayInputStream(ByteArray(0)))
    }


}
