/*
 * Serves files packaged in the app's assets as web responses for URLs on one fixed host, mapping
 * the URL path to a file under assetPath. A caller checks shouldHandleRequest, then calls
 * handleRequest, which picks a MIME type from the URL extension and returns the whole file as a
 * 200 response with an open CORS header.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap

import java.io.ByteArrayInputStream

/**
 * RequestHandler to return assets
 */
open class AssetRequestHandler(val assetManager: AssetManager, val assetPath: String) : RequestHandler {

    override fun shouldHandleRequest(request: Request): Boolean {
        val uri = Uri.parse(request.url)
        // Only the host is compared, so every path on that host is routed here, including paths
        // with no matching asset.
        return uri.host == "kittens.androidplatform.net"
    }

    override fun handleRequest(request: Request): Response {
        val uri = Uri.parse(request.url)
        val extension = MimeTypeMap.getFileExtensionFromUrl(request.url)
        // An extension the platform map does not know defaults to "text/html" here, so mimeType is
        // never null.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "text/html"
        val mime: String =
            if (mimeType.isEmpty() && extension != null) {
                // fall back to known types when no mime type was found
                when {
                    extension == "js" -> "application/javascript"
                    extension == "css" -> "text/css"
                    extension == "html" -> "text/html"

                    else -> mimeType
                }
            } else {
                mimeType
            }
        Log.d("PWS", "local file: ${uri.path}, extension: $extension, mime: $mime")
        // The URL path is appended directly, e.g. assetPath "www" plus "/app.js" opens
        // "www/app.js"; a missing asset throws IOException out of this method.
        val bytes = assetManager.open(assetPath + uri.path).use { it.readBytes() }
        return Response(statusCode = 200,
            reasonPhrase = "OK",
            responseHeaders = mapOf("Access-Control-Allow-Origin" to "*"),
            mimeType = mime,
            encoding = "utf-8",
            data = ByteArrayInputStream(bytes)
        )
    }
}
