/*
 * Fetches the econfiguration PDF for an installation, falling back to a copy recorded on the
 * device. When online it requests the PDF through Retrofit, writes the body to a file named after
 * the installation id and passes that file to the listener. An HTTP error, a network failure or
 * being offline leads to a lookup of a stored path through SQLiteWrapper instead, and results
 * reach the caller only through the ServiceResultListener.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations;

import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.PdfSettings;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.services.EconfigurationServiceHeaderFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.OfflineEconfigPdf;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.EconfigPdfWrapper;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EconfigPdfDownloaderWithOfflineSupport {
    private static String TAG = "EconfigPdfDownloader";

    public static EconfigPdfDownloaderWithOfflineSupport newInstance() {
        EconfigPdfDownloaderWithOfflineSupport downloader = new EconfigPdfDownloaderWithOfflineSupport();
        return downloader;
    }

    public void download(final String installationId, final ServiceResultListener<OfflineEconfigPdf> resultListener) {

        // Set first and also on the offline path, so the shared econfiguration state points at
        // this installation whichever route the result takes.
        EconfigurationStateManager.setInstallationId(installationId);
        // check if the connection is available
        if (ConnectionState.currentlyOnline) {
            Call<ResponseBody> call = ApiProvider.econfigurationService().getPdf(PdfSettings.defaultInstance(), EconfigurationServiceHeaderFactory.create());

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-success status logs the error body if it can be read and is then
                    // handled like a network failure, so the listener gets the offline copy or "No
                    // offline pdf found" rather than the HTTP code.
                    if (!response.isSuccessful()) {
                        String errorResponse;
                        try {
                            errorResponse = response.errorBody().string();
                            Log.e(TAG, errorResponse);
                        } catch (IOException e) {
                        }
                        onFailure(call, new IOException("HTTP " + response.code()));
                    } else {
                        // create PDF file and store it on the device
                        File pdfFile = saveFile(installationId, response.body().byteStream());
                        // A failed save reports an error without trying the offline copy.
                        if (pdfFile == null) {
                            resultListener.onError("Pdf could not be saved");
                            return;
                        }
                        resultListener.onResponse(new OfflineEconfigPdf(pdfFile));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    OfflineEconfigPdf file = getOfflineFile(installationId);
                    if (file != null) {
                        resultListener.onResponse(file);
                    } else {
                        resultListener.onError("No offline pdf found");
                    }
                }

            });

        } else {
            // Same lookup and messages as onFailure, but run synchronously inside download.
            OfflineEconfigPdf file = getOfflineFile(installationId);
            if (file != null) {
                resultListener.onResponse(file);
            } else {
                resultListener.onError("No offline pdf found");
            }

        }
    }

    /**
     * Returns null when the database holds no path for the installation, and the wrapper is closed
     * in finally even if the query throws.
     */
    private OfflineEconfigPdf getOfflineFile(String installationId) {
        SQLiteWrapper sqLiteWrapper = new SQLiteWrapper();
        try {
            String pdfPath = sqLiteWrapper.getOfflineEconfigPdfPath(installationId);

            if (pdfPath == null) {
                return null;
            }
            File file = new File(pdfPath);

            return new OfflineEconfigPdf(file);
        } finally {
            sqLiteWrapper.close();
        }
    }

    /**
     * Writes the stream to installationId plus ".pdf" in the storage directory, so id 42 gives
     * 42.pdf, and creates the directory if needed. FileOutputStream truncates an existing file, so
     * each new download replaces the earlier copy.
     */
    private File saveFile(String installationId, InputStream inputStream) {

        File dataDirectory = EconfigPdfWrapper.getStorageDirectory();
        File file = new File(dataDirectory, installationId + ".pdf");
        if (!dataDirectory.exists()) {
            dataDirectory.mkdirs();
        }

        if (!file.exists()) {
            try {
                // A failure here is only logged; opening the FileOutputStream below decides
                // whether the save fails.
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {

            bufferedInputStream = new BufferedInputStream(inputStream);
            fileOutputStream = new FileOutputStream(file);

            // Copies in 1024-byte chunks until read returns -1, writing only count bytes each time
            // because the last chunk is usually short.
            byte data[] = new byte[1024];

            int count;
            while ((count = bufferedInputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, count);
            }

            fileOutputStream.flush();

        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e(TAG, "ioException: " + e);
            file.delete();
            return null;
        } finally {
            // Both streams are closed on every path, and close errors are only logged, so the file
            // is still returned.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }

        }
        return file;
    }
}
