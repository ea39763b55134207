/*
 * Opens a bundled PDF asset in an outside viewer. prepareAndOpenPdf searches the asset root for
 * the first name containing the requested filename. It copies that asset into the app's
 * "technical" documents folder under the requested filename, then starts a view intent through a
 * FileProvider URI with read permission granted. The storage-state checks are only logged, and
 * each call overwrites an earlier copy with the same name.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EdoctorPdfWrapper {
    private static final String TAG = "edoctorpdf";

    /**
     * Holds no state; Shared returns a new instance on every call.
     */
    public EdoctorPdfWrapper() {};

    public static EdoctorPdfWrapper Shared() {
        return new EdoctorPdfWrapper();
    }


    /**
     * Matching is by substring. A filename "manual" matches both "manual_v2.pdf" and
     * "old_manual.pdf", and whichever am.list returns first is used. The copy is saved under
     * filename, not under the asset's own name.
     */
    public void prepareAndOpenPdf(Context context, String filename) {
        Log.i(TAG, "isExternalStorageReadable: " + isExternalStorageReadable());
        Log.i(TAG, "isExternalStorageWritable: " + isExternalStorageWritable());

        // copy the asset to a seperate file because android can't open assets
        AssetManager am = context.getAssets();
        InputStream in = null;
        String[] assetFileList = null;
        try {
            // The empty path lists only the top level of assets, so files in subfolders are never
            // matched.
            assetFileList = am.list("");
        } catch (IOException e) {
            Log.e(TAG, "Failed to get asset file list.", e);
        }
        // If listing fails or nothing matches, the method returns without opening anything and
        // without telling the caller.
        if (assetFileList != null) {
            for (String assetFile : assetFileList) {
                if (assetFile.contains(filename)) {
                    try {
                        in = am.open(assetFile);
                        File file = saveAsExternalFile(filename, in);
                        // The viewer is started while the asset stream is still open; the finally
                        // block closes it afterwards.
                        openPdf(context, file);

                    } catch (IOException e) {
                        // A copy failure skips opening, and the break below still ends the search.
                        Log.e(TAG, "Failed to copy asset file: " + assetFile, e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                    }
                    // only the first matching asset is handled
                    break;
                }
            }
        }
    }

    private void openPdf(Context context, File file) {

        MimeTypeMap map = MimeTypeMap.getSingleton();
        // Resolves to "application/pdf" from the extension alone, whatever the file is named.
        String type = map.getMimeTypeFromExtension("pdf");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Read permission lets the viewer open the content URI. FLAG_ACTIVITY_NEW_TASK allows the
        // start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority must match a provider whose paths cover this folder, otherwise
        // getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(MyApplication.getAppContext(), BuildHelper.getFileProviderAuthority(), file), type);
        context.startActivity(intent);
    }

    public File getStorageDirectory() {
        File storageDirectory = MyApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/technical");
        // Creates the folder on first use; the result of mkdirs is not checked.
        if(!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
        return storageDirectory;
    }

    private File saveAsExternalFile(String filename, InputStream in) {
        OutputStream out = null;
        BufferedInputStream inputStream = null;
        File storage = getStorageDirectory();

        if (!storage.exists())
            Log.i(TAG, "Storage dir doesn't exist: " + storage.getPath());

        // The target name is the requested filename, so a second call replaces the first copy.
        File privfile = new File(storage, filename);

        if(!storage.exists()) {
            try {
                storage.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // FileOutputStream below creates or truncates the file anyway, so this step only makes
        // sure the file exists beforehand.
        if(!privfile.exists()) {
            try {
                privfile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        try {
            inputStream = new BufferedInputStream(in);
            out = new FileOutputStream(privfile);
            // Copies in 1024-byte chunks until read returns -1, writing only len bytes each time.
            // For example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int len;
            while((len = inputStream.read(buf))!=-1){
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "ioException: " + e);
        } finally {
            // Copy errors are only logged, and privfile is returned in every case, whatever was
            // written.
            try {
                if(out != null) {
                    out.close();
                }
                if(inputStream != null) {
                    // Closing the buffered stream also closes the asset stream, which
                    // prepareAndOpenPdf closes again in its own finally.
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return privfile;
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted state counts as writable; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /** Method to check whether external media available and readable. */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Unlike the writable check, a read-only mount counts as readable.
        return (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }


}
