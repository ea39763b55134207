/*
 * Finds the app-specific external folder for parameter checklist PDFs and can empty it. deleteAll
 * lists the folder's entries and deletes each one without checking whether the delete worked.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import android.os.Environment;

import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

import java.io.File;

public class EconfigPdfWrapper {

    public static File getStorageDirectory() {
        // Lives in the app's own external files area, so its files belong to this app only.
        File storageDirectory = MyApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/parameterchecklist");
        return storageDirectory;
    }

    public static void deleteAll() {
        File[] files = getStorageDirectory().listFiles();
        for (File file : files) {
            file.delete();
        }
    }
}
