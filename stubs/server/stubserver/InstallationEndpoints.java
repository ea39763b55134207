package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Installations endpoints of the stand-in servers (HSN API): the installation list with its type, recap
 * status, search and paging, the installation detail, the lead list and detail; and the product images that
 * the app loads with Picasso (a plain one-colour PNG per name). The e-config card's calls are EconfigEndpoints'.
 * <p>
 * The installations are kept in server.state under "installations" (the top-level array of seed.json), the
 * leads under "leads"; whatever creates an installation (the wizard's create endpoint) appends to that same
 * array, and the list shows it. An entry is the installation detail as the detail endpoint answers it, plus
 * "professional_id", the professional it belongs to; a list row is derived from it. The text "{backend}" in
 * an entry (image URLs) stands for this server's URL.
 */
public class InstallationEndpoints {
    private static final int DEFAULT_PAGE_SIZE = 40;
    private final StubServer server;

    InstallationEndpoints(StubServer server) {
        this.server = server;
        server.on("GET", "/hsn-api/e-care/installation/list", this::installationList);
        server.on("GET", "/hsn-api/e-care/installation/detail/{id}", r -> detail(r, "installations", "installation"));
        server.on("GET", "/hsn-api/e-care/lead/list", this::leadList);
        server.on("GET", "/hsn-api/e-care/lead/detail/{id}", r -> detail(r, "leads", "lead"));
        server.on("GET", "/images/{name}", r -> Reply.bytes("image/png", png(r.param("name"))));
    }

    private Object installationList(Request r) {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        String type = r.query("type") == null ? "All" : r.query("type");
        if (!List.of("All", "Installations", "Leads").contains(type)) return Reply.status(400, Reply.errors("unknown type " + type));
        List<JsonObject> found = new ArrayList<>();
        if (!type.equals("Leads")) found.addAll(owned("installations", r));
        if (!type.equals("Installations")) found.addAll(owned("leads", r));
        String recapStatus = r.query("recap_status");
        if (recapStatus != null) found.removeIf(i -> !recapStatus.equals(LoginEndpoints.string(i, "recap_type")));
        return page(r, "installations", found);
    }

    private Object leadList(Request r) {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        return page(r, "leads", owned("leads", r));
    }

    private Object detail(Request r, String list, String key) {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        for (JsonObject entry : owned(list, r)) {
            if (r.param("id").equals(LoginEndpoints.string(entry, "id"))) {
                JsonObject answer = new JsonObject();
                answer.add(key, detailOf(entry));
                return answer;
            }
        }
        return Reply.status(404, Reply.errors("no " + key + " " + r.param("id")));
    }

    /** The entries of a list that belong to the professional_id asked for, newest (last added) first. */
    private List<JsonObject> owned(String list, Request r) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray entries = LoginEndpoints.list(server, list);
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject entry = entries.get(i).getAsJsonObject();
            if (String.valueOf(r.query("professional_id")).equals(LoginEndpoints.string(entry, "professional_id"))) result.add(entry);
        }
        return result;
    }

    /** The rows matching the search query, cut to the page asked for (pages count from 1). */
    private JsonObject page(Request r, String key, List<JsonObject> entries) {
        String query = r.query("query");
        if (query != null && !query.isEmpty()) entries.removeIf(e -> !matches(e, query.toLowerCase(Locale.ROOT)));
        int size = r.query("items_per_page") == null ? DEFAULT_PAGE_SIZE : Integer.parseInt(r.query("items_per_page"));
        int page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(entries.size(), page * size); i++) rows.add(rowOf(entries.get(i)));
        JsonObject answer = new JsonObject();
        answer.add(key, rows);
        return answer;
    }

    /** Searched are the ids, city, range name, professional, address, end user and the units' codes. */
    private static boolean matches(JsonObject entry, String query) {
        for (String field : new String[]{"id", "code", "city", "commissioning_professional", "product_range", "installation_address", "current_end_user", "units"}) {
            JsonElement value = entry.get(field);
            if (field.equals("product_range") && value != null && value.isJsonObject()) value = value.getAsJsonObject().get("name");
            if (value != null && contains(value, query)) return true;
        }
        return false;
    }

    private static boolean contains(JsonElement value, String query) {
        if (value.isJsonPrimitive()) return value.getAsString().toLowerCase(Locale.ROOT).contains(query);
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) if (contains(e, query)) return true;
        }
        if (value.isJsonObject()) {
            for (var e : value.getAsJsonObject().entrySet()) if (contains(e.getValue(), query)) return true;
        }
        return false;
    }

    private JsonObject detailOf(JsonObject entry) {
        JsonObject detail = withUrls(entry);
        detail.remove("professional_id");
        JsonElement range = detail.get("product_range");
        if (!detail.has("image") && range != null && range.isJsonObject()) detail.add("image", range.getAsJsonObject().get("image"));
        return detail;
    }

    private JsonObject rowOf(JsonObject entry) {
        JsonObject detail = detailOf(entry);
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "image", "city", "status", "recap_type", "recap_code", "lead", "is_unlinked", "commissioning_professional", "commissioning_date", "units"}) {
            row.add(field, detail.get(field));
        }
        JsonElement range = detail.get("product_range");
        row.add("product_range", range != null && range.isJsonObject() ? range.getAsJsonObject().get("name") : null);
        row.addProperty("detail_link", server.url() + "/hsn/en/installation/" + LoginEndpoints.string(entry, "id"));
        return row;
    }

    /** A copy of the entry with "{backend}" replaced by this server's URL. */
    private JsonObject withUrls(JsonObject entry) {
        return JsonParser.parseString(entry.toString().replace("{backend}", server.url())).getAsJsonObject();
    }

    /** A 64x64 PNG of one colour, taken from the name. */
    static byte[] png(String name) {
        int size = 64;
        int rgb = name.hashCode() & 0xffffff;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length];
        byte[] compressed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", compressed);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
