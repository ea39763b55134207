/*
 * Starts at construction on two ephemeral loopback ports: the HTTP server, and a daemon thread
 * that loops on the UDP socket until stop closes it. Only M-SEARCH datagrams naming its service
 * type or ssdp:all get an answer, sent back to the sender's address. PUT writes a file only for a
 * single-segment name not starting with a dot; any other PUT gives 400, other requests 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for a device: the Wi-Fi USB stick that the remote configurator sends the configuration files to.
 * On 127.0.0.1 it answers the app's SSDP search (M-SEARCH over UDP for its service type) with its location,
 * serves its service description at GET /service.xml and stores each file sent with PUT /&lt;file name&gt; in
 * the folder that stands for the stick's storage. The app finds it with the system properties
 * wifistick.discovery=127.0.0.1:{@link #discoveryPort()} and wifistick.port={@link #httpPort()}.
 */
public class WifiUsbStick {
    static final String SERVICE_TYPE = "urn:schemas-wifiusbstick:service:configuration:1";

    public final File storage;
    private final DatagramSocket discovery;
    private final HttpServer http;

    public WifiUsbStick(File storage) throws IOException {
        this.storage = storage;
        discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        Thread answering = new Thread(this::answerSearches, "wifi-usb-stick");
        answering.setDaemon(true);
        answering.start();
    }

    public int discoveryPort() {
        return discovery.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        discovery.close();
        http.stop(0);
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                discovery.receive(search);
                String text = new String(search.getData(), 0, search.getLength(), StandardCharsets.US_ASCII);
                if (!text.startsWith("M-SEARCH") || !(text.contains("ST: " + SERVICE_TYPE) || text.contains("ST: ssdp:all"))) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + SERVICE_TYPE
                        + "\r\nLOCATION: http://127.0.0.1:" + httpPort() + "/service.xml\r\nUSN: uuid:wifi-usb-stick::"
                        + SERVICE_TYPE + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                discovery.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(1);
        int status;
        byte[] body = new byte[0];
        if ("GET".equals(exchange.getRequestMethod()) && "/service.xml".equals(path)) {
            status = 200;
            body = ("<?xml version=\"1.0\"?>\n<service><serviceType>" + SERVICE_TYPE + "</serviceType><freeSpace>"
                    + storage.getUsableSpace() + "</freeSpace></service>\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
        } else if ("PUT".equals(exchange.getRequestMethod()) && !name.isEmpty() && !name.contains("/") && !name.startsWith(".")) {
            try (InputStream in = exchange.getRequestBody()) {
                Files.write(new File(storage, name).toPath(), in.readAllBytes());
            }
            status = 201;
        } else {
            status = "PUT".equals(exchange.getRequestMethod()) ? 400 : 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
