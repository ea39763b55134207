package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * E-parts endpoints of the stand-in servers (e-care API, /ecare/api/e-parts/...): the e-parts account login,
 * the model catalogue with each model's exploded view (a plain HTML page built from the model's drawing
 * positions, which talks to the app through window.JSInterface.postMessage as the real page does), the parts
 * with their details, prices, stock and substitutes, and the orders: sent, listed and shown.
 * <p>
 * Everything lives in server.state under "eparts" (the seed's section): "accounts" (e-parts account
 * credentials, each with the e-care user it belongs to and an optional "status" such as "expired" that the
 * account's answers carry), "models" (with "items": the drawing positions, each a partKey and a partId),
 * "parts" (with price, currency, stock 1-4 and an optional "substitute" part id) and "orders" (each with its
 * owner, the e-care user, and its lines). Every call needs the e-care session (a 401 otherwise, which makes
 * the app's authenticator sign in); prices and orders also need the e-parts account's credentials.
 */
public class EpartsEndpoints {
    private static final String BASE = "/ecare/api/e-parts/";
    private final StubServer server;

    EpartsEndpoints(StubServer server) {
        this.server = server;
        server.on("POST", BASE + "external-login", this::externalLogin);
        server.on("GET", BASE + "models", this::models);
        server.on("GET", BASE + "models/{id}", this::modelDetail);
        server.on("GET", BASE + "parts", this::parts);
        server.on("GET", BASE + "parts/{id}", this::partDetail);
        server.on("POST", BASE + "parts", this::prices);
        server.on("GET", BASE + "orders", this::orders);
        server.on("GET", BASE + "orders/{id}", this::orderDetail);
        server.on("POST", BASE + "orders", this::sendOrder);
    }

    private Object externalLogin(Request r) {
        if (LoginEndpoints.ecareUser(server, r) == null) return Reply.status(401, null);
        return login(r, r.json());
    }

    private Object models(Request r) {
        if (LoginEndpoints.ecareUser(server, r) == null) return Reply.status(401, null);
        String search = lower(r.query("search"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement m : section("models")) {
            JsonObject model = m.getAsJsonObject();
            if (lower(LoginEndpoints.string(model, "number")).contains(search)
                    || lower(LoginEndpoints.string(model, "range")).contains(search)) {
                found.add(row(model, "id", "number", "range"));
            }
        }
        return page(r, found);
    }

    private Object modelDetail(Request r) {
        if (LoginEndpoints.ecareUser(server, r) == null) return Reply.status(401, null);
        JsonObject model = model(r.param("id"));
        if (model == null) return Reply.status(404, Reply.errors("unknown model " + r.param("id")));
        JsonObject detail = row(model, "id", "number", "incomplete");
        detail.addProperty("illustrations", explodedView(model));
        return detail;
    }

    private Object parts(Request r) {
        if (LoginEndpoints.ecareUser(server, r) == null) return Reply.status(401, null);
        JsonObject model = r.query("modelRangeId") == null ? null : model(r.query("modelRangeId"));
        if (r.query("modelRangeId") != null && model == null) return Reply.status(404, Reply.errors("unknown model"));
        String search = lower(r.query("search"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement p : section("parts")) {
            JsonObject part = p.getAsJsonObject();
            String id = part.get("id").getAsString();
            if (model != null && position(model, id) == null) continue;
            if (lower(LoginEndpoints.string(part, "partNumber")).contains(search) || lower(LoginEndpoints.string(part, "name")).contains(search)) {
                JsonObject item = row(part, "id", "name");
                item.add("number", part.get("partNumber"));
                found.add(item);
            }
        }
        return page(r, found);
    }

    /** A part by its id or its part number; with a model, its position and model number in that model. */
    private Object partDetail(Request r) {
        if (LoginEndpoints.ecareUser(server, r) == null) return Reply.status(401, null);
        JsonObject part = part(r.param("id"));
        if (part == null) return Reply.status(404, Reply.errors("unknown part " + r.param("id")));
        String id = part.get("id").getAsString();
        JsonObject detail = row(part, "id", "name", "partNumber", "drawingNumber", "specification", "wiringSymbol", "denv", "quantity");
        JsonArray ranges = new JsonArray();
        JsonObject inModel = r.query("modelRangeId") == null ? null : model(r.query("modelRangeId"));
        for (JsonElement m : section("models")) {
            JsonObject model = m.getAsJsonObject();
            if (position(model, id) == null) continue;
            ranges.add(model.get("range"));
            if (inModel == null) inModel = model;
        }
        detail.add("modelRanges", ranges);
        if (inModel != null && position(inModel, id) != null) {
            detail.add("modelNumber", inModel.get("number"));
            detail.add("index", position(inModel, id).get("partKey"));
            detail.add("number", position(inModel, id).get("partKey"));
        }
        return detail;
    }

    private Object prices(Request r) {
        if (LoginEndpoints.ecareUser(server, r) == null) return Reply.status(401, null);
        JsonObject body = r.json();
        JsonObject answer = login(r, body);
        if (!answer.get("success").getAsBoolean()) return answer;
        JsonArray prices = new JsonArray();
        JsonArray requested = body.has("parts") ? body.getAsJsonArray("parts") : new JsonArray();
        for (JsonElement id : requested) {
            JsonObject part = part(id.getAsString());
            JsonObject price = part == null ? new JsonObject() : row(part, "price", "currency", "stock");
            price.add("partId", id);
            if (part == null) price.addProperty("stock", 4);
            JsonObject substitute = part == null || !part.has("substitute") ? null : part(part.get("substitute").getAsString());
            if (substitute != null) {
                JsonObject offered = row(substitute, "name");
                offered.add("number", substitute.get("partNumber"));
                JsonObject substitutePrice = row(substitute, "price", "currency", "quantity", "stock");
                substitutePrice.add("partId", substitute.get("id"));
                offered.add("part", substitutePrice);
                price.add("substitute", offered);
            }
            prices.add(price);
        }
        answer.add("parts", prices);
        return answer;
    }

    private Object orders(Request r) {
        JsonObject user = LoginEndpoints.ecareUser(server, r);
        if (user == null) return Reply.status(401, null);
        JsonArray recent = new JsonArray();
        for (JsonElement o : section("orders")) {
            JsonObject order = o.getAsJsonObject();
            if (!order.get("owner").getAsString().equals(user.get("email").getAsString())) continue;
            JsonObject row = row(order, "id", "date");
            row.add("referenceNumber", order.get("orderReference"));
            int parts = 0;
            for (JsonElement line : order.getAsJsonArray("lines")) parts += line.getAsJsonObject().get("amount").getAsInt();
            row.addProperty("numberOfParts", parts);
            recent.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("recent", recent);
        return answer;
    }

    private Object orderDetail(Request r) {
        JsonObject user = LoginEndpoints.ecareUser(server, r);
        if (user == null) return Reply.status(401, null);
        JsonObject order = find("orders", r.param("id"));
        if (order == null || !order.get("owner").getAsString().equals(user.get("email").getAsString())) {
            return Reply.status(404, Reply.errors("unknown order " + r.param("id")));
        }
        JsonObject detail = row(order, "id", "orderReference", "date");
        JsonArray items = new JsonArray();
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            JsonObject part = part(line.get("partId").getAsString());
            JsonObject item = new JsonObject();
            item.add("partName", part.get("name"));
            item.add("partNumber", part.get("partNumber"));
            item.add("quantity", line.get("amount"));
            items.add(item);
        }
        detail.add("items", items);
        return detail;
    }

    /** Stores the order (newest first) with its lines, for the account's e-care user; an unavailable part refuses it, an unknown one is not found. */
    private Object sendOrder(Request r) {
        JsonObject user = LoginEndpoints.ecareUser(server, r);
        if (user == null) return Reply.status(401, null);
        JsonObject body = r.json();
        JsonObject answer = login(r, body);
        if (!answer.get("success").getAsBoolean()) return answer;
        JsonArray lines = new JsonArray();
        for (JsonElement i : body.has("parts") ? body.getAsJsonArray("parts") : new JsonArray()) {
            JsonObject item = i.getAsJsonObject();
            JsonObject part = part(LoginEndpoints.string(item, "partId"));
            if (part == null) return Reply.status(404, Reply.errors("unknown part " + LoginEndpoints.string(item, "partId")));
            if (part.get("stock").getAsInt() == 4) return result("unavailable part " + part.get("id").getAsString());
            JsonObject line = new JsonObject();
            line.add("partId", part.get("id"));
            line.addProperty("amount", item.has("amount") ? item.get("amount").getAsInt() : item.get("quantity").getAsInt());
            lines.add(line);
        }
        if (lines.isEmpty()) return result("no parts");
        JsonObject order = new JsonObject();
        order.addProperty("id", "o-" + (section("orders").size() + 1));
        order.add("owner", user.get("email"));
        order.add("account", account(r, body).get("username"));
        order.add("installationId", body.get("installationId"));
        String reference = LoginEndpoints.string(body, "orderReference");
        order.addProperty("orderReference", reference != null ? reference : "e-Care " + order.get("id").getAsString());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        order.addProperty("date", iso.format(new Date()));
        order.add("lines", lines);
        JsonArray orders = new JsonArray();
        orders.add(order);
        orders.addAll(section("orders"));
        server.state.getAsJsonObject("eparts").add("orders", orders);
        answer.add("orderReference", order.get("orderReference"));
        return answer;
    }

    /**
     * The exploded view: one button per drawing position (openPart), one for all the model's parts
     * (openAllParts), one to close the part panel (hidePanel); "ready" once loaded; the app's showMessage
     * event shows its message above the drawing.
     */
    private String explodedView(JsonObject model) {
        StringBuilder positions = new StringBuilder();
        for (JsonElement i : model.getAsJsonArray("items")) {
            JsonObject item = i.getAsJsonObject();
            JsonObject part = part(item.get("partId").getAsString());
            positions.append(String.format("<li><button onclick=\"openPart('%s','%s')\">%s</button> %s</li>%n",
                    item.get("partId").getAsString(), item.get("partKey").getAsString(), item.get("partKey").getAsString(),
                    part.get("name").getAsString()));
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + model.get("number").getAsString() + "</title></head>\n<body>\n"
                + "<p id=\"message\" hidden></p>\n<h1>" + model.get("number").getAsString() + "</h1>\n<ol>\n" + positions + "</ol>\n"
                + "<button onclick=\"post('openAllParts', {})\">All parts</button>\n"
                + "<button onclick=\"post('hidePanel', {})\">Close</button>\n<script>\n"
                + "function post(action, data) { window.JSInterface.postMessage(JSON.stringify({action: action, data: data})); }\n"
                + "function openPart(id, key) { post('openPart', {id: id, partKey: key}); }\n"
                + "document.addEventListener('appevent', function (e) {\n"
                + "  if (e.data.action === 'showMessage') { var m = document.getElementById('message'); m.textContent = e.data.message; m.hidden = false; }\n"
                + "});\nwindow.addEventListener('load', function () { post('ready', {}); });\n</script>\n</body></html>\n";
    }

    /** {success, status} of the body's e-parts account credentials: "unauthorized", or the account's own status. */
    private JsonObject login(Request r, JsonObject body) {
        JsonObject account = account(r, body);
        return result(account == null ? "unauthorized" : LoginEndpoints.string(account, "status"));
    }

    /** The e-parts account of the request's e-care user with the body's credentials ("username" or "userName"), or null. */
    private JsonObject account(Request r, JsonObject body) {
        String email = LoginEndpoints.ecareUser(server, r).get("email").getAsString();
        String username = body.has("username") ? LoginEndpoints.string(body, "username") : LoginEndpoints.string(body, "userName");
        for (JsonElement a : section("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("owner").getAsString().equals(email) && account.get("username").getAsString().equals(username)
                    && account.get("password").getAsString().equals(LoginEndpoints.string(body, "password"))) {
                return account;
            }
        }
        return null;
    }

    /** {success, status}: success without a status. */
    private static JsonObject result(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", status == null);
        answer.addProperty("status", status);
        return answer;
    }

    private JsonArray section(String name) {
        return server.state.getAsJsonObject("eparts").getAsJsonArray(name);
    }

    private JsonObject find(String section, String id) {
        for (JsonElement e : section(section)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A model by its id, or by its number (the restricted catalogue's product names). */
    private JsonObject model(String idOrNumber) {
        for (JsonElement e : section("models")) {
            JsonObject model = e.getAsJsonObject();
            if (model.get("id").getAsString().equals(idOrNumber) || model.get("number").getAsString().equals(idOrNumber)) return model;
        }
        return null;
    }

    private JsonObject part(String idOrNumber) {
        for (JsonElement e : section("parts")) {
            JsonObject part = e.getAsJsonObject();
            if (part.get("id").getAsString().equals(idOrNumber) || part.get("partNumber").getAsString().equals(idOrNumber)) return part;
        }
        return null;
    }

    private static JsonObject position(JsonObject model, String partId) {
        for (JsonElement i : model.getAsJsonArray("items")) {
            if (i.getAsJsonObject().get("partId").getAsString().equals(partId)) return i.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject row(JsonObject source, String... fields) {
        JsonObject row = new JsonObject();
        for (String field : fields) {
            if (source.has(field)) row.add(field, source.get(field));
        }
        return row;
    }

    /** The 1-based page "page" of "pageSize" items. */
    private static JsonArray page(Request r, List<JsonElement> all) {
        int page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
        int size = r.query("pageSize") == null ? all.size() : Integer.parseInt(r.query("pageSize"));
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) answer.add(all.get(i));
        return answer;
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }
}
