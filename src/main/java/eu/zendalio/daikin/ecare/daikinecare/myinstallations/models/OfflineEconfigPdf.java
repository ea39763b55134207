/*
 * Wraps a PDF file stored on the device, keeping both its absolute path and a content URI built
 * through the app's file provider.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import android.net.Uri;

import androidx.core.content.FileProvider;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

import java.io.File;

public class OfflineEconfigPdf {
    public String filePath;
    public Uri fileUri;

    public OfflineEconfigPdf(File pdfFile) {
        this.filePath = pdfFile.getAbsolutePath();
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the provider's configured paths.
        this.fileUri = FileProvider.getUriForFile(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.FILE_RPROVIDER_AUTHORITY), pdfFile);
    }
}
