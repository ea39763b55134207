/*
 * Fetches the signed-in professional's documents tree and publishes it, converted, through a
 * LiveData. It also downloads single documents and opens them in an external viewer. load and
 * openFile are independent suspend calls. Each reports failure only by logging and invoking the
 * showError callback, never by throwing to the caller. The manifest value stays null until a load
 * succeeds.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData

import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifest
import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.PdfFactory
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService

class DocumentsManifestLoader {
    var manifest = MutableLiveData<DocumentsManifest?>()

    suspend fun load(context: Context, showError: () -> Unit) {
        try {
            val user = SettingsService.getUser()
            val token = SettingsService.getToken()

            val quickSearchRemote = ApiProvider.getDocumentsService()

            // A missing user, professional id or token makes the !! throw. That lands in the catch
            // below, which shows the error, and nothing is posted.
            val response = quickSearchRemote.getTree(user?.professional?.id!!, token!!)
            val model = response.body()

            val converter = DocumentsModelAdapter()
            val list = converter.convert(model?.tree)

            // postValue hands the value over to the main thread, so this can run from a background
            // coroutine. A null response body still posts a manifest, because convert maps null to
            // an empty list.
            manifest.postValue(list)

        } catch (e: Throwable) {
            Log.w("zendalio", "Error downloading quick search content.", e)
            showError()
        }
    }

    suspend fun openFile(
        context: Context,
        url: String,
        fileName: String,
        showError: () -> Unit
    ) {
        try {
            val remoteApi = ApiProvider.getDocumentsFileService()
            val response = remoteApi.load(url)

            val downloaded = PdfFactory.writeResponseBodyToDisk(context, response.body(), fileName)
            // A null result means nothing was written, so there is no file to open.
            if (downloaded == null) {
                Log.w("zendalio", "No file after downloading")
                showError()
                return
            }

            // MimeTypeMap expects the extension without the leading dot
            val postFix = fileName.substring(fileName.lastIndexOf(".") + 1)
            // With no dot in the name, lastIndexOf gives -1, so the whole name is taken as the
            // extension. For "report.pdf" it is "pdf". mime is null when the extension is unknown.
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(postFix)
            Log.d("zendalio", "Opening file with extension $postFix and type $mime")

            val openFileIntent = Intent(Intent.ACTION_VIEW).apply {
                // The viewer receives a FileProvider content URI rather than a file path, and
                // needs this grant to read it.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // The viewer opens in a task of its own.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setDataAndType(
                    FileProvider.getUriForFile(
                        context.applicationContext,
                        BuildHelper.getFileProviderAuthority(),
                        downloaded
                    ),
                    mime
                )

            }
            // If no installed app handles the intent, startActivity throws, and the catch below
            // shows the error.
            context.startActivity(openFileIntent)

        } catch (e: Throwable) {
            Log.w("zendalio", "Error downloading document content.", e)
            showError()
        }

    }
}
