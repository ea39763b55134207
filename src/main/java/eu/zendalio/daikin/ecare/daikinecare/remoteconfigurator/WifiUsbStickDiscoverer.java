/*
 * Discovery runs on a new thread for each start: it sends one SSDP M-SEARCH datagram, waits up to
 * ten seconds for one reply and reports the sender's address. The socket field is shared between
 * the caller and that thread. stop closes the socket, which wakes the blocked receive with an
 * exception; the thread recognises this by the closed socket and calls no callback. serviceUrl
 * builds the HTTP address that ServiceXmlDownloader uses for a found host.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Finds the Wi-Fi USB stick on the joined Wi-Fi network: an SSDP search (UDP, multicast) for the
 * stick's service, answered by the stick; the address of the first answer is the stick.
 * The system property "wifistick.discovery" (host:port) sends the search to one address instead,
 * and "wifistick.port" is the port of the stick's web service.
 */
public class WifiUsbStickDiscoverer {
    private static final String TAG = "WifiUsbStickDiscoverer";
    private static final String SERVICE_TYPE = "urn:schemas-wifiusbstick:service:configuration:1";
    private static final int TIMEOUT_MS = 10000;

    private DatagramSocket socket;

    /**
     * Searches in the background: serviceDiscovered is called on that background thread,
     * timeoutOccurred on the main thread.
     */
    public void start(Context context, final DiscoverListener listener) {
        // Only one search runs at a time: a previous one is ended before its socket is replaced.
        stop();
        final DatagramSocket searchSocket;
        try {
            searchSocket = new DatagramSocket();
            searchSocket.setSoTimeout(TIMEOUT_MS);
        } catch (IOException e) {
            Log.e(TAG, "cannot open the discovery socket", e);
            // A socket that cannot be opened is reported as a timeout, posted so the listener
            // still runs on the main thread.
            new Handler(Looper.getMainLooper()).post(listener::timeoutOccurred);
            return;
        }
        // The field is set before the thread starts, so stop can end this search at once.
        socket = searchSocket;

        new Thread(() -> {
            try {
                // The ST line carries SERVICE_TYPE, so the search asks only for the stick's
                // service. The message is encoded as ASCII because SSDP uses HTTP-style headers.
                byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                        + SERVICE_TYPE + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                searchSocket.send(new DatagramPacket(search, search.length, searchTarget()));

                // Replies longer than 2048 bytes are cut off, which does not matter because only
                // the sender's address is used.
                byte[] buffer = new byte[2048];
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                // receive blocks until the first reply, the ten-second timeout, or stop closing
                // the socket.
                searchSocket.receive(answer);
                // A stop that comes between the reply and this check still suppresses the
                // callback.
                if (!searchSocket.isClosed()) {
                    listener.serviceDiscovered(answer.getAddress());
                }
            } catch (SocketTimeoutException e) {
                if (!searchSocket.isClosed()) {
                    new Handler(Looper.getMainLooper()).post(listener::timeoutOccurred);
                }
            } catch (IOException e) {
                // a closed socket means stop() was called
                if (!searchSocket.isClosed()) {
                    Log.e(TAG, "discovery failed", e);
                    new Handler(Looper.getMainLooper()).post(listener::timeoutOccurred);
                }
            } finally {
                // Closing a socket that stop already closed has no effect, so every path can end
                // here.
                searchSocket.close();
            }
        }).start();
    }

    /**
     * Ends a running search without calling the listener; safe to call when none runs.
     */
    public void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * The address of one resource of the stick's web service.
     */
    static URL serviceUrl(InetAddress host, String path) throws MalformedURLException {
        // Integer.getInteger falls back to port 80 when wifistick.port is unset or not a number.
        return new URL("http", host.getHostAddress(), Integer.getInteger("wifistick.port", 80), path);
    }

    private static InetSocketAddress searchTarget() {
        String target = System.getProperty("wifistick.discovery", "239.255.255.250:1900");
        // Splitting at the last colon separates the port, so a value of host:1901 gives host and
        // 1901.
        int colon = target.lastIndexOf(':');
        return new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
    }

    public interface DiscoverListener {
        void serviceDiscovered(InetAddress host);

        void timeoutOccurred();
    }
}
