package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Sign-in and session endpoints of the stand-in servers: the HSN client token and connectivity probe, the
 * e-care authenticate and settings calls, the e-care JWT (answered on a 401), push registration, and the
 * HEM installer login. Seeded users' credentials give tokens; anything else gets the error the app handles.
 */
public class LoginEndpoints {
    private final StubServer server;

    LoginEndpoints(StubServer server) {
        this.server = server;
        server.on("GET", "/hsn/en/login", r -> Reply.text(200, "ok"));
        server.on("POST", "/hsn-api/oauth/v2/token", this::hsnToken);
        server.on("POST", "/hsn-api/e-care/authenticate", this::authenticate);
        server.on("GET", "/hsn-api/e-care/settings", this::settings);
        server.on("POST", "/ecare/api/authenticate", this::ecareAuthenticate);
        server.on("POST", "/ecare/api/notification/register", this::registerPush);
        server.on("POST", "/ecare/api/notification/deregister", this::deregisterPush);
        server.on("POST", "/hem/installer/auth", this::hemAuthenticate);
    }

    private Object hsnToken(Request r) {
        JsonObject body = r.json();
        for (JsonElement c : server.state.getAsJsonArray("clients")) {
            JsonObject client = c.getAsJsonObject();
            if (client.get("client_id").getAsString().equals(string(body, "client_id"))
                    && client.get("client_secret").getAsString().equals(string(body, "client_secret"))) {
                JsonObject token = new JsonObject();
                token.addProperty("access_token", issue("hsn_tokens", null));
                token.addProperty("expires_in", 3600);
                token.addProperty("refresh_token", UUID.randomUUID().toString());
                token.addProperty("scope", "e-care");
                token.addProperty("token_type", "bearer");
                return token;
            }
        }
        return Reply.status(401, Reply.errors("invalid client"));
    }

    private Object authenticate(Request r) {
        if (!hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject body = r.json();
        JsonObject user = userByCredentials(string(body, "email"), string(body, "password"));
        if (user == null) return Reply.status(400, Reply.errors("Invalid e-mail address or password"));
        return user.get("user");
    }

    private Object settings(Request r) {
        if (!hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject user = userByProfessional(server, r.query("professional_id"));
        if (user == null) return Reply.status(404, Reply.errors("unknown professional"));
        JsonObject answer = new JsonObject();
        answer.add("settings", user.get("settings"));
        return answer;
    }

    /**
     * The app key alone gives a token without a user (e-doctor from the login screen). Refusals are 400,
     * never 401: the app's client would answer a 401 of this call with this call again.
     */
    private Object ecareAuthenticate(Request r) {
        JsonObject body = r.json();
        JsonObject user = userByCredentials(string(body, "username"), string(body, "password"));
        if (!"YOUR_ECARE_APP_KEY".equals(string(body, "appKey")) || (user == null && body.has("username"))) {
            return Reply.status(400, Reply.errors("invalid credentials"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issue("ecare_tokens", user == null ? null : user.get("email").getAsString()));
        return Reply.json(answer).header("Set-Cookie", "ecare_session=" + answer.get("token").getAsString() + "; Path=/");
    }

    private Object registerPush(Request r) {
        if (ecareUser(server, r) == null) return Reply.status(401, null);
        JsonObject body = r.json();
        JsonObject registration = new JsonObject();
        registration.addProperty("registrationId", UUID.randomUUID().toString());
        registration.addProperty("handle", string(body, "handle"));
        registration.addProperty("platform", string(body, "platform"));
        list(server, "push_registrations").add(registration);
        JsonObject answer = new JsonObject();
        answer.add("registrationId", registration.get("registrationId"));
        return answer;
    }

    private Object deregisterPush(Request r) {
        if (ecareUser(server, r) == null) return Reply.status(401, null);
        String id = string(r.json(), "registrationId");
        JsonArray registrations = list(server, "push_registrations");
        boolean removed = false;
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).getAsJsonObject().get("registrationId").getAsString().equals(id)) {
                registrations.remove(i);
                removed = true;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", removed);
        return answer;
    }

    private Object hemAuthenticate(Request r) {
        JsonObject body = r.json();
        String email = body.has("email") ? string(body, "email") : string(body, "username");
        JsonObject user = userByCredentials(email, string(body, "password"));
        if (user == null) return Reply.status(401, Reply.errors("invalid credentials"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issue("hem_tokens", user.get("email").getAsString()));
        return answer;
    }

    // ---- shared by the endpoints of the other parts ----

    /** True when the request carries an HSN token this server gave out ("Bearer <token>"). */
    public static boolean hsnAuthorized(StubServer server, Request r) {
        return owner(server, "hsn_tokens", bearer(r)) != null;
    }

    /** The seeded user of an e-care JWT (Authorization "Bearer <token>" or the session cookie), or null. */
    public static JsonObject ecareUser(StubServer server, Request r) {
        return userByEmail(server, owner(server, "ecare_tokens", ecareToken(r)));
    }

    /** True when the request carries an e-care JWT this server gave out, with a user or with the app key alone. */
    public static boolean ecareAuthorized(StubServer server, Request r) {
        return owner(server, "ecare_tokens", ecareToken(r)) != null;
    }

    private static String ecareToken(Request r) {
        String token = bearer(r);
        String cookie = r.header("Cookie");
        if (token == null && cookie != null && cookie.contains("ecare_session=")) {
            token = cookie.substring(cookie.indexOf("ecare_session=") + 14).split(";")[0];
        }
        return token;
    }

    /** The seeded user of a HEM token (Authorization "Bearer <token>" or the bare token), or null. */
    public static JsonObject hemUser(StubServer server, Request r) {
        String header = r.header("Authorization");
        String token = bearer(r) != null ? bearer(r) : header;
        return userByEmail(server, owner(server, "hem_tokens", token));
    }

    public static JsonObject userByProfessional(StubServer server, String professionalId) {
        for (JsonElement u : server.state.getAsJsonArray("users")) {
            JsonObject professional = u.getAsJsonObject().getAsJsonObject("user").getAsJsonObject("professional");
            if (professional != null && professional.get("id").getAsString().equals(professionalId)) return u.getAsJsonObject();
        }
        return null;
    }

    public static JsonObject userByEmail(StubServer server, String email) {
        for (JsonElement u : server.state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) return u.getAsJsonObject();
        }
        return null;
    }

    /** A list in the state, created empty when the seed has none. */
    public static JsonArray list(StubServer server, String name) {
        if (!server.state.has(name)) server.state.add(name, new JsonArray());
        return server.state.getAsJsonArray(name);
    }

    private JsonObject userByCredentials(String email, String password) {
        JsonObject user = userByEmail(server, email);
        return user != null && user.get("password").getAsString().equals(password) ? user : null;
    }

    private String issue(String kind, String owner) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject entry = new JsonObject();
        entry.addProperty("token", token);
        entry.addProperty("owner", owner);
        list(server, kind).add(entry);
        return token;
    }

    private static String owner(StubServer server, String kind, String token) {
        if (token == null) return null;
        for (JsonElement e : list(server, kind)) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("token").getAsString().equals(token)) {
                return entry.get("owner").isJsonNull() ? "" : entry.get("owner").getAsString();
            }
        }
        return null;
    }

    private static String bearer(Request r) {
        String header = r.header("Authorization");
        return header != null && header.toLowerCase().startsWith("bearer ") ? header.substring(7).trim() : null;
    }

    static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
