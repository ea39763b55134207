/*
 * Serves one file's bytes for requests whose URL path exactly equals requestPath, using the MIME
 * type and encoding given at construction.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.net.Uri

import java.io.ByteArrayInputStream
import java.io.File

/**
 * RequestHandler to return static file
 */
open class FileRequestHandler(file: File, private val requestPath: String, private val mimeType: String, private val encoding: String) : RequestHandler {

    /**
     * Read once at construction, so a missing file fails there; each response wraps this array in
     * a new stream that starts at byte zero.
     */
    private val bytes = file.inputStream().use { it.readBytes() }

    override fun shouldHandleRequest(request: Request): Boolean {
        val uri = Uri.parse(request.url)
        return uri.path == requestPath
    }

    override fun handleRequest(request: Request): Response {
        return Response(statusCode = 200, reasonPhrase = "OK", responseHeaders = mapOf(), mimeType = mimeType, encoding = encoding, data = ByteArrayInputStream(bytes))
    }
}
