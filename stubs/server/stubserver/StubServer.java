/*
 * Routes every request through one context: serve reads the whole body, then dispatch tries the
 * routes in registration order, and the first whose method and full path match builds a Request,
 * copies the {name} captures into its params and runs the handler. A handler's result that is not
 * a Reply is turned into JSON; an exception becomes a 500 and no match a 404, both with an errors
 * body. The endpoint classes register their routes in the constructor after reset has loaded the
 * seed, and the server only serves once start has been called.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend servers: the HSN site and API, the e-care API, the e-configurator API and
 * the HEM service. One JDK HTTP server on 127.0.0.1; its state lives in memory, seeded from
 * stubs/server/seed.json, and every answer is computed from the request and that state.
 * The app reaches it when the system property backend.url holds {@link #url()} (see BuildHelper); each
 * backend sits under a path of its own: /hsn-api/, /hsn/en/, /ecare/api/, /econfigurator/api/, /hem/.
 * Start it by hand: java stubserver.StubServer [port]
 */
public class StubServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The whole state: the seed data, changed by the requests. */
    public final JsonObject state;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern path, List<String> names, Handler handler) {
            this.method = method;
            this.path = path;
            this.names = names;
            this.handler = handler;
        }
    }

    public StubServer(int port) throws IOException {
        state = new JsonObject();
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        new LoginEndpoints(this);
        new InstallationEndpoints(this);
        new EconfigEndpoints(this);
        new HemEndpoints(this);
        new ToolsEndpoints(this);
        new ToolsContentEndpoints(this);
        new EdoctorEndpoints(this);
        new EpartsEndpoints(this);
        new WizardEndpoints(this);
    }

    /** Puts the state back to the seed data. */
    public void reset() throws IOException {
        File seed = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
        JsonObject fresh = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (state) {
            for (String key : new ArrayList<>(state.keySet())) state.remove(key);
            fresh.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
        }
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler; the path may hold {name} parts, read with Request.param(name). */
    public void on(String method, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            reply = dispatch(exchange, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, Reply.errors(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        byte[] bytes = reply.bytes();
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) continue;
            Request request = new Request(exchange, body);
            for (int i = 0; i < route.names.size(); i++) request.params.put(route.names.get(i), m.group(i + 1));
            Object answer = route.handler.handle(request);
            return answer instanceof Reply ? (Reply) answer : Reply.json(answer);
        }
        return Reply.status(404, Reply.errors("no such endpoint: " + exchange.getRequestMethod() + " " + path));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in servers at " + server.url() + " (run the app with -Dbackend.url=" + server.url() + ")");
    }

    static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }
}
