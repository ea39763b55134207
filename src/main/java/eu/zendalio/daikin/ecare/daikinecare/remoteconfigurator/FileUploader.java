/*
 * Uploads one file to the given host with a blocking HTTP PUT, streaming the bytes and returning
 * the status code. Since it does network I/O on the calling thread, Android requires that it be
 * called off the main thread.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URLEncoder;

/**
 * Stores one file on the Wi-Fi USB stick: HTTP PUT of its bytes to /&lt;file name&gt;.
 */
public class FileUploader {
    private static final String TAG = "FileUploader";

    /**
     * Returns the HTTP status of the stick's answer, or -1 when the upload could not be sent.
     */
    public int upload(File file, InetAddress host) {
        HttpURLConnection connection = null;
        try {
            // The file name is URL-encoded as UTF-8 and used as the path of the service URL for
            // host.
            connection = (HttpURLConnection) WifiUsbStickDiscoverer.serviceUrl(host, "/" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Fixed-length mode sends file.length() as Content-Length and streams the body without
            // buffering it all.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Both streams are closed by try-with-resources before the response is read.
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Any status, 4xx and 5xx included, is returned as it is. Only an IOException gives
            // -1.
            return connection.getResponseCode();
        } catch (IOException e) {
            Log.e(TAG, "upload of " + file.getName() + " failed", e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
