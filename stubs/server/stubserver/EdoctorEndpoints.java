package stubserver;

import static stubserver.LoginEndpoints.ecareAuthorized;
import static stubserver.LoginEndpoints.ecareUser;
import static stubserver.LoginEndpoints.list;
import static stubserver.LoginEndpoints.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * E-doctor endpoints of the stand-in servers (the e-care API under /ecare/api/, and the HSN capability
 * check): the product range (manual collection) of scanned units, which opens or updates a session,
 * topic search in a session's collection by scope, text or topic id, error detail by recap code, the
 * installer's recent sessions and their deletion, and the material codes that have content.
 * The seeded section "edoctor" holds the product ranges, the topic tree and the seeded sessions; the
 * sessions the app opens are kept in that section too.
 */
public class EdoctorEndpoints {
    private final StubServer server;

    EdoctorEndpoints(StubServer server) {
        this.server = server;
        server.on("POST", "/ecare/api/productrange", this::productRange);
        server.on("GET", "/ecare/api/productrange/materialcode/list", this::materialCodes);
        server.on("POST", "/ecare/api/topic/search", this::search);
        server.on("POST", "/ecare/api/topic/errordetail", this::errorDetail);
        server.on("GET", "/ecare/api/session", this::sessions);
        server.on("DELETE", "/ecare/api/session/{id}", this::deleteSession);
        server.on("GET", "/hsn-api/e-care/product-name/has-capability", this::hasCapability);
    }

    private JsonObject edoctor() {
        return server.state.getAsJsonObject("edoctor");
    }

    private JsonArray sessionList() {
        return edoctor().getAsJsonArray("sessions");
    }

    private Object productRange(Request r) {
        if (!ecareAuthorized(server, r)) return Reply.status(401, null);
        JsonObject body = r.json();
        JsonArray units = body.has("scannedUnits") ? body.getAsJsonArray("scannedUnits") : new JsonArray();
        List<String> codes = codesOf(units);
        JsonObject range = rangeOf(codes);
        JsonObject session = session(string(body, "sessionId"));
        if (session == null) {
            JsonObject user = ecareUser(server, r);
            session = new JsonObject();
            session.addProperty("sessionId", UUID.randomUUID().toString());
            session.add("owner", user == null ? JsonNull.INSTANCE : user.get("email"));
            sessionList().add(session);
        }
        session.add("rangeId", range == null ? JsonNull.INSTANCE : range.get("id"));
        session.add("scannedUnits", units);

        JsonObject answer = new JsonObject();
        answer.add("sessionId", session.get("sessionId"));
        answer.add("collection", range == null ? JsonNull.INSTANCE : collection(range));
        answer.add("businessPortals", portals(codes));
        answer.add("cheatsheet", range != null && range.has("cheatsheet") ? range.get("cheatsheet") : edoctor().get("cheatsheet"));
        return answer;
    }

    private Object materialCodes(Request r) {
        if (!ecareAuthorized(server, r)) return Reply.status(401, null);
        JsonArray codes = new JsonArray();
        for (JsonElement range : edoctor().getAsJsonArray("productRanges")) codes.addAll(range.getAsJsonObject().getAsJsonArray("materialCodes"));
        JsonObject answer = new JsonObject();
        answer.add("materialCodes", codes);
        return answer;
    }

    /**
     * A topic id gives that topic (its scope when the request's scope is "unknown"); no topic id gives the
     * scope's top level, or with a search text every topic of the scope that matches it.
     */
    private Object search(Request r) {
        if (!ecareAuthorized(server, r)) return Reply.status(401, null);
        JsonObject body = r.json();
        JsonObject session = session(string(body, "sessionId"));
        JsonObject range = session == null ? null : range(string(session, "rangeId"));
        if (range == null) return Reply.status(404, Reply.errors("no manual for this session"));
        String topicId = string(body, "topicId");
        String query = string(body, "searchQuery");
        String scope = string(body, "scope");
        JsonObject topic = null;
        if (topicId != null && !topicId.isEmpty()) {
            topic = topic(topicId);
            if (topic == null || !string(topic, "range").equals(string(range, "id"))) return Reply.status(404, Reply.errors("no such topic"));
            scope = string(topic, "scope");
        }
        JsonArray children = new JsonArray();
        for (JsonElement e : edoctor().getAsJsonArray("topics")) {
            JsonObject child = e.getAsJsonObject();
            if (!string(child, "range").equals(string(range, "id")) || !string(child, "scope").equals(scope)) continue;
            boolean searchAll = topic == null && query != null && !query.isEmpty();
            if (!searchAll && !Objects.equals(string(child, "parent"), topic == null ? null : topicId)) continue;
            if (query != null && !matches(child, query)) continue;
            JsonObject row = new JsonObject();
            row.add("Id", child.get("id"));
            row.add("Title", child.get("title"));
            row.add("Description", child.get("description"));
            children.add(row);
        }
        JsonArray breadcrumb = new JsonArray();
        for (JsonObject step = topic; step != null; step = topic(string(step, "parent"))) {
            JsonObject crumb = new JsonObject();
            crumb.add("Id", step.get("id"));
            crumb.add("title", step.get("title"));
            breadcrumb.add(crumb);
        }
        JsonArray fromRoot = new JsonArray();
        for (int i = breadcrumb.size() - 1; i >= 0; i--) fromRoot.add(breadcrumb.get(i));
        if (topic != null) {
            session.addProperty("topicId", topicId);
            session.addProperty("scope", scope);
            sessionList().remove(session);
            sessionList().add(session);
        }

        JsonObject answer = new JsonObject();
        answer.add("sessionId", session.get("sessionId"));
        answer.addProperty("scope", scope);
        answer.addProperty("topicId", topic == null ? null : topicId);
        answer.addProperty("isRoot", topic == null);
        answer.add("collectionName", range.get("name"));
        answer.add("collection", collection(range));
        answer.add("businessPortals", portals(codesOf(session.getAsJsonArray("scannedUnits"))));
        answer.add("breadcrumb", fromRoot);
        answer.add("children", children);
        answer.add("content", topic != null && topic.has("content") ? topic.get("content") : JsonNull.INSTANCE);
        return answer;
    }

    private Object errorDetail(Request r) {
        if (!ecareAuthorized(server, r)) return Reply.status(401, null);
        JsonObject body = r.json();
        List<String> codes = new ArrayList<>();
        if (body.has("materialCodes")) body.getAsJsonArray("materialCodes").forEach(c -> codes.add(c.getAsString()));
        JsonObject range = rangeOf(codes);
        String errorCode = string(body, "errorCode");
        for (JsonElement e : edoctor().getAsJsonArray("topics")) {
            JsonObject topic = e.getAsJsonObject();
            if (range != null && string(topic, "range").equals(string(range, "id"))
                    && errorCode != null && errorCode.equalsIgnoreCase(string(topic, "errorCode"))) {
                JsonObject answer = new JsonObject();
                answer.add("id", topic.get("id"));
                answer.add("description", topic.get("description"));
                return answer;
            }
        }
        return Reply.status(404, Reply.errors("no content for error " + errorCode));
    }

    /** The installer's sessions, the one used last first, a page at a time. */
    private Object sessions(Request r) {
        JsonObject user = ecareUser(server, r);
        if (user == null) return Reply.status(401, null);
        String installer = r.query("installerId");
        if (!user.get("email").getAsString().equalsIgnoreCase(installer)) return Reply.status(403, Reply.errors("not your sessions"));
        int page = Integer.parseInt(r.query("page"));
        int size = Integer.parseInt(r.query("pageSize"));
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : sessionList()) {
            JsonObject session = e.getAsJsonObject();
            if (installer.equalsIgnoreCase(string(session, "owner")) && range(string(session, "rangeId")) != null) own.add(0, session);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject session : own.subList(Math.min(own.size(), (page - 1) * size), Math.min(own.size(), page * size))) {
            JsonObject topic = topic(string(session, "topicId"));
            JsonObject row = new JsonObject();
            row.add("sessionId", session.get("sessionId"));
            row.addProperty("topicId", string(session, "topicId"));
            row.addProperty("scope", string(session, "scope"));
            row.add("collectionName", range(string(session, "rangeId")).get("name"));
            row.add("articleTitle", topic == null ? JsonNull.INSTANCE : topic.get("title"));
            row.add("articleDescription", topic == null ? JsonNull.INSTANCE : topic.get("description"));
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("sessions", rows);
        return answer;
    }

    private Object deleteSession(Request r) {
        JsonObject user = ecareUser(server, r);
        if (user == null) return Reply.status(401, null);
        JsonObject session = session(r.param("id"));
        if (session == null || !user.get("email").getAsString().equalsIgnoreCase(string(session, "owner"))) {
            return Reply.status(404, Reply.errors("no such session"));
        }
        sessionList().remove(session);
        return Reply.status(200, null);
    }

    private Object hasCapability(Request r) {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject capabilities = edoctor().getAsJsonObject("capabilities");
        JsonArray names = capabilities.has(r.query("professional_id")) ? capabilities.getAsJsonArray(r.query("professional_id")) : new JsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("has_capability", names.contains(new JsonPrimitive(String.valueOf(r.query("product_name")))));
        return answer;
    }

    // ---- the seeded data ----

    /** The first product range that holds one of the material codes, or null: no manual. */
    private JsonObject rangeOf(List<String> codes) {
        for (JsonElement e : edoctor().getAsJsonArray("productRanges")) {
            for (JsonElement code : e.getAsJsonObject().getAsJsonArray("materialCodes")) {
                if (codes.contains(code.getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject range(String id) {
        return find(edoctor().getAsJsonArray("productRanges"), "id", id);
    }

    private JsonObject topic(String id) {
        return find(edoctor().getAsJsonArray("topics"), "id", id);
    }

    private JsonObject session(String id) {
        return find(sessionList(), "sessionId", id);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : items) {
            if (value.equals(string(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject collection(JsonObject range) {
        JsonObject collection = new JsonObject();
        collection.add("name", range.get("name"));
        collection.add("availableScopes", range.get("availableScopes"));
        return collection;
    }

    private JsonArray portals(List<String> codes) {
        JsonArray links = new JsonArray();
        for (JsonElement e : edoctor().getAsJsonArray("businessPortals")) {
            if (codes.contains(string(e.getAsJsonObject(), "materialCode"))) links.add(e);
        }
        return links;
    }

    private static List<String> codesOf(JsonArray units) {
        List<String> codes = new ArrayList<>();
        for (JsonElement unit : units) codes.add(string(unit.getAsJsonObject(), "materialCode"));
        return codes;
    }

    private static boolean matches(JsonObject topic, String query) {
        String text = (string(topic, "title") + " " + string(topic, "description")).toLowerCase(Locale.ROOT);
        return text.contains(query.toLowerCase(Locale.ROOT));
    }
}
