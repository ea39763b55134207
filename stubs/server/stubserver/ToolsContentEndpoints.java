/*
 * Answers three GETs from the shared state. The language-pack handler keeps the seeded pack of the
 * asked language with the highest versionNumber, comparing as numbers and falling back to text
 * order when either side is not a number, and returns it only when it beats the app's version. The
 * document tree recurses from the root, dropping folders with nothing shown, and lists only
 * documents whose professional_ids hold the query's id as a string, each with a file URL on this
 * server; the file handler builds a PDF whose xref offsets are computed as it is written.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Content endpoints of the tools: the quick-search language packs of the e-care API (the newest seeded
 * package of a language, when it is newer than the app's), and the documents of the HSN API (the tree of
 * the folders and documents shared with a professional, and each document's file, a one-page PDF).
 */
public class ToolsContentEndpoints {
    private final StubServer server;

    ToolsContentEndpoints(StubServer server) {
        this.server = server;
        // The app asks for "/api/languagepack/..." from the host's root, past the e-care base path.
        server.on("GET", "/api/languagepack/{language}/{version}", this::languagePack);
        server.on("GET", "/hsn-api/e-care/document/tree", this::documentTree);
        server.on("GET", "/hsn-api/e-care/document/{id}/file", this::documentFile);
    }

    /** Open to anyone, as the login screen's quick search asks before a user signs in. */
    private Object languagePack(Request r) {
        JsonObject newest = null;
        for (JsonElement p : LoginEndpoints.list(server, "quicksearch_packages")) {
            JsonObject pack = p.getAsJsonObject();
            if (pack.get("language").getAsString().equalsIgnoreCase(r.param("language"))
                    && (newest == null || newer(pack, newest.get("versionNumber").getAsString()))) newest = pack;
        }
        JsonObject answer = new JsonObject();
        boolean updated = newest != null && newer(newest, r.param("version"));
        answer.addProperty("updated", updated);
        answer.add("languagePack", updated ? newest : JsonNull.INSTANCE);
        return answer;
    }

    private static boolean newer(JsonObject pack, String version) {
        String mine = pack.get("versionNumber").getAsString();
        try {
            return Long.parseLong(mine) > Long.parseLong(version);
        } catch (NumberFormatException e) {
            return mine.compareTo(version) > 0;
        }
    }

    private Object documentTree(Request r) {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject answer = new JsonObject();
        answer.add("tree", folder(null, new JsonPrimitive(String.valueOf(r.query("professional_id")))));
        return answer;
    }

    /** The folders and documents under a folder (null: the root) that hold something shared with the professional. */
    private JsonObject folder(String id, JsonPrimitive professional) {
        JsonArray folders = new JsonArray();
        for (JsonElement f : LoginEndpoints.list(server, "document_folders")) {
            JsonObject child = f.getAsJsonObject().deepCopy();
            if (!Objects.equals(id, LoginEndpoints.string(child, "parent_id"))) continue;
            JsonObject content = folder(child.get("id").getAsString(), professional);
            if (content.getAsJsonArray("folders").isEmpty() && content.getAsJsonArray("documents").isEmpty()) continue;
            content.entrySet().forEach(e -> child.add(e.getKey(), e.getValue()));
            folders.add(child);
        }
        JsonArray documents = new JsonArray();
        for (JsonElement d : LoginEndpoints.list(server, "documents")) {
            JsonObject doc = d.getAsJsonObject();
            if (!Objects.equals(id, LoginEndpoints.string(doc, "folder_id"))
                    || !doc.getAsJsonArray("professional_ids").contains(professional)) continue;
            JsonObject shown = doc.deepCopy();
            shown.remove("professional_ids");
            shown.addProperty("url", server.url() + "/hsn-api/e-care/document/" + doc.get("id").getAsString() + "/file");
            documents.add(shown);
        }
        JsonObject content = new JsonObject();
        content.add("folders", folders);
        content.add("documents", documents);
        return content;
    }

    private Object documentFile(Request r) {
        for (JsonElement d : LoginEndpoints.list(server, "documents")) {
            JsonObject doc = d.getAsJsonObject();
            if (doc.get("id").getAsString().equals(r.param("id"))) return Reply.bytes("application/pdf", pdf(doc.get("name").getAsString()));
        }
        return Reply.status(404, Reply.errors("unknown document"));
    }

    /** A plain one-page PDF that shows the title. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 770 Td (" + title.replaceAll("([\\\\()])", "\\\\$1") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
