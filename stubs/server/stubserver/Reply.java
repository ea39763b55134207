package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An answer of the stand-in servers: a status and a JSON, text or binary body. */
public class Reply {
    public final int status;
    public final String contentType;
    private final byte[] bytes;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static Reply json(Object body) {
        return status(200, body);
    }

    public static Reply status(int status, Object body) {
        String text = body == null ? "" : StubServer.GSON.toJson(StubServer.tree(body));
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The error body the app reads: {"errors":["message"]}. */
    public static JsonObject errors(String message) {
        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        body.add("errors", errors);
        return body;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    byte[] bytes() {
        return bytes;
    }
}
