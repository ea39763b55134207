/*
 * Fetches the host's service description over HTTP. It reports true only when the status is 200
 * and the first tag of the body is the service root. Any failure gives false, and the connection
 * is always disconnected.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;

/**
 * Confirms that a discovered host is a supported Wi-Fi USB stick: its service description
 * (GET /service.xml) must be an XML document with a "service" root element.
 */
public class ServiceXmlDownloader {
    private static final String TAG = "ServiceXmlDownloader";

    public boolean download(InetAddress host) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) WifiUsbStickDiscoverer.serviceUrl(host, "/service.xml").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // A non-200 answer returns false before the body is read, and the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream body = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(body, null);
                // nextTag skips whitespace but throws on other content before the first tag, and
                // the catch turns that into false.
                return parser.nextTag() == XmlPullParser.START_TAG && "service".equals(parser.getName());
            }
        } catch (Exception e) {
            Log.e(TAG, "no service description from " + host, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
