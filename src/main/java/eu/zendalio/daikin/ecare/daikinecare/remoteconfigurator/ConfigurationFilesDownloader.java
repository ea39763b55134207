/*
 * Fetches a zip of configuration files from the server, stores it in the app cache and unpacks its
 * entries into the same cache folder, reporting through DownloadListener. download starts a
 * ten-second timeout and an asynchronous request, and the first answer cancels the timeout.
 * saveFileContentToCache then writes the body to download.zip, and unpackZipFiles extracts it.
 * Nothing is reported when the device is offline.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.services.EconfigurationServiceHeaderFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigurationFilesDownloader {
    private static String TAG = "ConfigurationFilesDownloader";
    /**
     * Created anew on each download, bound to the calling thread's Looper. The response callbacks
     * clear all its pending posts to cancel the timeout.
     */
    private Handler timeOutHandler;

    public void download(Context context, DownloadListener downloadCallback) {
        // When offline this returns at once and neither listener method is called, so callers must
        // not wait for one.
        if (!ConnectionState.currentlyOnline) {
            return;
        }
        timeOutHandler = new Handler();
        Runnable timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                downloadCallback.failed();
            }
        };
        // After 10 seconds without an answer failed() is reported, even though the request may
        // still complete later and call filesReceived as well.
        timeOutHandler.postDelayed(timeOutRunnable, 10000);
        // The tank flag and tank number are read from EconfigurationStateManager at the moment of
        // this call and sent with the request.
        ApiProvider.econfigurationService().getUsbFiles(EconfigurationServiceHeaderFactory.create(), EconfigurationStateManager.hasTank, EconfigurationStateManager.tankNumber).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An answer ends the timeout, so that it cannot report a failure after a retry.
                timeOutHandler.removeCallbacksAndMessages(null);
                // A missing response or body counts as a failure. Retrofit leaves the body null
                // for non-2xx answers, so HTTP errors also end here.
                if (response == null || response.body() == null) {
                    downloadCallback.failed();
                    return;
                }
                File zipFilePath = saveFileContentToCache(context, response.body().byteStream());
                if (zipFilePath == null) {
                    if (downloadCallback != null) {
                        downloadCallback.failed();
                    }
                    return;
                }
                Log.i(TAG, "Saved zip file to cache: " + zipFilePath.getPath());
                // Unpacking runs inside the callback. An IO error there yields an empty array,
                // which is still reported through filesReceived rather than failed.
                File[] unpackedFiles = unpackZipFiles(context, zipFilePath);
                Log.i(TAG, "Unpacked " + unpackedFiles.length + " files.");
                if (downloadCallback != null) {
                    downloadCallback.filesReceived(unpackedFiles);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                timeOutHandler.removeCallbacksAndMessages(null);
                if (downloadCallback != null) {
                    downloadCallback.failed();
                }
            }
        });
    }

    /**
     * Extracts every entry of the zip into the temporary folder and returns the files in entry
     * order. Any IOException discards the list and returns an empty array, while files already
     * written stay on disk.
     */
    public File[] unpackZipFiles(Context context, File inputFile) {
        ArrayList<File> unpackedFiles = new ArrayList<>();
        File tempFolder = getTemporaryStoragePath(context);

        try {
            FileInputStream fis = new FileInputStream(inputFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ZipInputStream zip = new ZipInputStream(bis);
            while (true) {
                ZipEntry ze = zip.getNextEntry();
                if (ze == null)
                    break;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];

                String filename = ze.getName();
                File unpackedFile = new File(tempFolder, filename);
                // From https://support.google.com/faqs/answer/9294009
                String canonicalPath = unpackedFile.getCanonicalPath();
                String outputPath = tempFolder.getCanonicalPath();
                // Both paths are canonicalized so that names containing ".." are compared by their
                // real location. An entry resolving outside the folder throws a SecurityException,
                // which is not an IOException and so leaves the method.
                if (!canonicalPath.equals(outputPath) && !canonicalPath.startsWith(outputPath + File.separator)) {
                    throw new SecurityException("Zip Path Traversal Vulnerability" + " - " + "https://support.google.com/faqs/answer/9294009");
                }

                Log.i(TAG, "extracting file: " + filename + " to path: " + unpackedFile.getPath());

                // Existing files are reused and truncated by the non-appending stream below. A
                // failed createNewFile is only logged, and opening the stream then reports any
                // real problem.
                if (!unpackedFile.exists()) {
                    try {
                        unpackedFile.createNewFile();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                unpackedFiles.add(unpackedFile);
                FileOutputStream fout = new FileOutputStream(unpackedFile, false);
                // Each chunk of up to 1024 bytes is staged in the byte-array stream, written out,
                // and the staging buffer reset, so memory use stays bounded by one chunk.
                while (true) {
                    int count = zip.read(buffer);
                    if (count == -1)
                        break;
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();

                    fout.write(bytes);
                    baos.reset();
                }
                fout.close();
                zip.closeEntry();
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return new File[0];
        }

        return unpackedFiles.toArray(new File[unpackedFiles.size()]);
    }

    /**
     * Both the unpacked entries and download.zip live in this "zip" subfolder of the cache
     * directory. The folder is created on demand, and a failed mkdirs is not reported.
     */
    public File getTemporaryStoragePath(Context context) {
        File storagePath = context.getCacheDir();
        File zipPath = new File(storagePath, "/zip");
        if (!zipPath.exists()) {
            zipPath.mkdirs();
        }
        return zipPath;
    }

    /**
     * The same file name is used for every download, and the non-appending stream in
     * saveFileContentToCache overwrites the previous archive.
     */
    private File getZipFilePath(Context context) {
        File storagePath = getTemporaryStoragePath(context);
        File zipFilePath = new File(storagePath, "download.zip");
        if (!zipFilePath.exists()) {
            try {
                zipFilePath.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return zipFilePath;
    }

    /**
     * Copies the stream to download.zip and returns that path, or null after a read or write
     * error.
     */
    public File saveFileContentToCache(Context context, InputStream inputStream) {
        BufferedInputStream bufferedInputStream = null;
        OutputStream outputStream = null;
        final File zipFilePath = getZipFilePath(context);

        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            outputStream = new FileOutputStream(zipFilePath, false);
            int read = 0;
            byte[] bytes = new byte[1024];
            while ((read = bufferedInputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
            outputStream.flush();
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "FileNotFoundException: " + fnfe.getMessage());
            return null;
        } catch (IOException ioException) {
            Log.e(TAG, "ioException: " + ioException);
            return null;
        } finally {
            // Closing the buffered wrapper also closes the input stream passed in, here the
            // network body stream.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException ioException) {
                Log.e(TAG, ioException.getMessage());
            }
        }
        return zipFilePath;
    }

    /**
     * filesReceived carries the unpacked files, possibly an empty array. failed carries no reason,
     * whether it comes from the timeout, a network error or a missing body.
     */
    public interface DownloadListener {
        void filesReceived(File[] files);

        void failed();
    }
}
