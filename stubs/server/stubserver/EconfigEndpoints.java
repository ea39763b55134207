/*
 * Serves the e-configurator routes from the server's shared JSON state: econfig_models for model
 * lookups, econfig_configurations for stored configurations (which update adds to in place), and
 * econfig_template for pages, settings and their defaults. Each request names the model, installer
 * and installation in the development-properties header, which properties() splits and
 * configuration() uses to find the stored configuration. update must run first for an
 * installation, because checklist, pdf and usbFiles answer 404 until a configuration exists. pdf
 * reuses checklist's answer and renders it with pdfOf.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the e-configurator API (/econfigurator/api/): model search and lookup, the installer's recent
 * configurations, the configuration built from the seeded template (econfig_template) with each stored setting
 * as its selected value, updates that check each value against its control's constraints and are stored per
 * installation and model, the parameter checklist (matrices and breadcrumb rows), its PDF, and the zip of
 * configuration files for the unit. The template's extra fields: a page's "advanced" (shown in advanced mode
 * only), a setting's "field" ("matrix-cell", its matrix cell) and "place" (its place in the breadcrumbs).
 */
public class EconfigEndpoints {
    private static final String API = "/econfigurator/api/";
    private final StubServer server;

    EconfigEndpoints(StubServer server) {
        this.server = server;
        server.on("POST", API + "model/search", this::search);
        server.on("GET", API + "model/exists", this::modelExists);
        server.on("GET", API + "configuration/recent", this::recent);
        server.on("POST", API + "configuration/update", this::update);
        server.on("GET", API + "parameterchecklist", this::checklist);
        server.on("POST", API + "parameterchecklist/pdf", this::pdf);
        server.on("POST", API + "parameterchecklist/usbfiles", this::usbFiles);
        server.on("POST", API + "installation/{installationId}/exists", this::installationExists);
    }

    private Object search(Request r) {
        String query = r.query("q") == null ? "" : r.query("q").trim().toUpperCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonElement m : LoginEndpoints.list(server, "econfig_models")) {
            String number = m.getAsJsonObject().get("number").getAsString();
            if (number.toUpperCase(Locale.ROOT).contains(query)) results.add(number);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private Object modelExists(Request r) {
        JsonObject model = model(r.query("number"));
        JsonObject answer = new JsonObject();
        answer.addProperty("modelExists", model != null);
        answer.addProperty("canHaveTank", model != null && model.get("canHaveTank").getAsBoolean());
        answer.addProperty("hasCommissioningCheck", model != null && model.get("hasCommissioningCheck").getAsBoolean());
        answer.add("possibleTanks", model != null ? model.get("possibleTanks") : new JsonArray());
        return answer;
    }

    private Object recent(Request r) {
        String installer = properties(r).get("installerid");
        if (installer == null) return Reply.status(401, Reply.errors("no installer"));
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement c : LoginEndpoints.list(server, "econfig_configurations")) {
            if (installer.equals(LoginEndpoints.string(c.getAsJsonObject(), "installerId"))) own.add(c.getAsJsonObject());
        }
        // Sorts newest first by comparing the dateCreated strings, which works because update
        // writes them in the fixed yyyy-MM-dd'T'HH:mm:ss form.
        own.sort((a, b) -> b.get("dateCreated").getAsString().compareTo(a.get("dateCreated").getAsString()));
        JsonArray configurations = new JsonArray();
        for (JsonObject c : own) {
            JsonObject overview = new JsonObject();
            overview.add("id", c.get("id"));
            overview.add("description", c.get("model"));
            overview.add("dateCreated", c.get("dateCreated"));
            configurations.add(overview);
        }
        JsonObject answer = new JsonObject();
        answer.add("configurations", configurations);
        return answer;
    }

    /** Checks and stores the sent settings (a new configuration on the first call), then answers the configuration. */
    private Object update(Request r) {
        Map<String, String> properties = properties(r);
        if (model(properties.get("model")) == null) return Reply.status(404, Reply.errors("unknown model"));
        JsonObject body = r.json();
        JsonObject sent = body.has("settings") && body.get("settings").isJsonObject() ? body.getAsJsonObject("settings") : new JsonObject();
        Map<String, JsonObject> settings = settings();
        // Every sent value is checked before any is stored, so one bad value leaves the
        // configuration unchanged. A name missing from the template or a JSON null value is
        // refused with 400.
        for (Map.Entry<String, JsonElement> s : sent.entrySet()) {
            String problem = check(settings.get(s.getKey()), s.getValue().isJsonNull() ? null : s.getValue().getAsString());
            if (problem != null) return Reply.status(400, Reply.errors(s.getKey() + ": " + problem));
        }
        JsonObject configuration = configuration(properties);
        if (configuration == null) {
            configuration = new JsonObject();
            configuration.addProperty("id", properties.getOrDefault("id", ""));
            configuration.addProperty("installerId", properties.get("installerid"));
            configuration.addProperty("model", properties.get("model"));
            configuration.addProperty("dateCreated", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()));
            configuration.add("settings", new JsonObject());
            LoginEndpoints.list(server, "econfig_configurations").add(configuration);
        }
        for (Map.Entry<String, JsonElement> s : sent.entrySet()) configuration.getAsJsonObject("settings").add(s.getKey(), s.getValue());
        boolean advanced = "advanced".equals(LoginEndpoints.string(body, "mode"));
        configuration.addProperty("mode", advanced ? "advanced" : "easy");
        configuration.addProperty("tankNumber", "true".equals(r.header("has-tank")) ? r.header("tanknumber") : null);

        JsonObject answer = server.state.getAsJsonObject("econfig_template").deepCopy();
        JsonArray pages = new JsonArray();
        for (JsonElement page : answer.getAsJsonArray("pages")) {
            if (page.getAsJsonObject().has("advanced") && !advanced) continue;
            page.getAsJsonObject().remove("advanced");
            pages.add(page);
            for (JsonObject setting : settingsOf(page)) {
                setting.addProperty("selected-value", current(configuration, setting));
                setting.remove("field");
                setting.remove("place");
            }
        }
        answer.add("pages", pages);
        return answer;
    }

    private Object checklist(Request r) {
        JsonObject configuration = configuration(properties(r));
        if (configuration == null) return Reply.status(404, Reply.errors("no such configuration"));
        Map<String, JsonObject> matrices = new TreeMap<>();
        JsonArray pageRows = new JsonArray();
        for (JsonElement page : server.state.getAsJsonObject("econfig_template").getAsJsonArray("pages")) {
            JsonArray sectionRows = new JsonArray();
            for (JsonElement subPage : page.getAsJsonObject().getAsJsonArray("sub-pages")) {
                for (JsonElement section : subPage.getAsJsonObject().getAsJsonArray("sections")) {
                    JsonArray settingRows = new JsonArray();
                    for (JsonElement control : section.getAsJsonObject().getAsJsonArray("controls")) {
                        for (JsonElement s : control.getAsJsonObject().getAsJsonArray("settings")) {
                            JsonObject setting = s.getAsJsonObject();
                            String value = current(configuration, setting);
                            boolean changed = !value.equals(setting.get("selected-value").getAsString());
                            if (setting.has("place")) {
                                JsonArray controlSettings = control.getAsJsonObject().getAsJsonArray("settings");
                                String name = controlSettings.size() > 1 ? setting.get("name").getAsString()
                                        : control.getAsJsonObject().get("label").getAsString().split("\\$")[0];
                                JsonObject row = row(name, setting.get("place").getAsString(), new JsonArray(), new JsonArray());
                                row.getAsJsonObject("Value").addProperty("Updated", text(setting, value));
                                row.getAsJsonObject("Value").addProperty("Default", text(setting, setting.get("selected-value").getAsString()));
                                row.addProperty("ListedInMatrix", setting.has("field"));
                                row.addProperty("HasChanged", changed);
                                settingRows.add(row);
                            }
                            if (setting.has("field")) {
                                // A field such as "A-3" puts the cell, labelled "3", into matrix
                                // "A". The TreeMap keeps the matrices ordered by title.
                                String[] field = setting.get("field").getAsString().split("-");
                                JsonObject cell = new JsonObject();
                                cell.addProperty("Label", field[1]);
                                cell.addProperty("CurrentValue", value);
                                cell.add("DefaultValue", setting.get("selected-value"));
                                cell.addProperty("HasChanged", changed);
                                cell.addProperty("ListedInBreadCrumbs", setting.has("place"));
                                matrices.computeIfAbsent(field[0], title -> matrix(title)).getAsJsonArray("Cells").add(cell);
                            }
                        }
                    }
                    sectionRows.add(row(LoginEndpoints.string(section.getAsJsonObject(), "title"), "", new JsonArray(), settingRows));
                }
            }
            pageRows.add(row(LoginEndpoints.string(page.getAsJsonObject(), "nav-title"), "", sectionRows, new JsonArray()));
        }
        JsonObject answer = new JsonObject();
        JsonArray matrixList = new JsonArray();
        matrices.values().forEach(matrixList::add);
        answer.add("Matrices", matrixList);
        answer.add("BreadCrumbRows", pageRows);
        answer.addProperty("DownloadChecklist", true);
        answer.add("ModelGeneration", model(configuration.get("model").getAsString()).get("generation"));
        return answer;
    }

    /** The checklist as a PDF: a line per breadcrumb setting, then per matrix cell, the unchanged ones left out when asked. */
    private Object pdf(Request r) {
        Object checklist = checklist(r);
        if (checklist instanceof Reply) return checklist;
        JsonObject settings = r.json();
        boolean hideRows = settings.has("HideUnchangedBreadcrumbValues") && settings.get("HideUnchangedBreadcrumbValues").getAsBoolean();
        boolean hideCells = settings.has("HideUnchangedMatrixValues") && settings.get("HideUnchangedMatrixValues").getAsBoolean();
        Map<String, String> properties = properties(r);
        List<String> lines = new ArrayList<>();
        lines.add("Parameter checklist " + properties.get("model") + " " + properties.getOrDefault("id", ""));
        addRows(lines, ((JsonObject) checklist).getAsJsonArray("BreadCrumbRows"), hideRows);
        for (JsonElement m : ((JsonObject) checklist).getAsJsonArray("Matrices")) {
            for (JsonElement c : m.getAsJsonObject().getAsJsonArray("Cells")) {
                JsonObject cell = c.getAsJsonObject();
                if (hideCells && !cell.get("HasChanged").getAsBoolean()) continue;
                lines.add("[" + m.getAsJsonObject().get("Title").getAsString() + "-" + cell.get("Label").getAsString() + "] "
                        + cell.get("CurrentValue").getAsString() + " (default " + cell.get("DefaultValue").getAsString() + ")");
            }
        }
        return Reply.bytes("application/pdf", pdfOf(lines));
    }

    /** The files for the unit: unit.cfg (model, installation, mode, tank) and settings.cfg (every setting as name=value). */
    private Object usbFiles(Request r) throws IOException {
        Map<String, String> properties = properties(r);
        JsonObject configuration = configuration(properties);
        if (configuration == null) return Reply.status(404, Reply.errors("no such configuration"));
        StringBuilder unit = new StringBuilder();
        unit.append("model=").append(properties.get("model")).append('\n');
        unit.append("installation=").append(properties.getOrDefault("id", "")).append('\n');
        unit.append("mode=").append(configuration.get("mode").getAsString()).append('\n');
        unit.append("tank=").append(LoginEndpoints.string(configuration, "tankNumber")).append('\n');
        StringBuilder values = new StringBuilder();
        for (JsonObject setting : settings().values()) {
            values.append(setting.get("name").getAsString()).append('=').append(current(configuration, setting)).append('\n');
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] file : new String[][] {{"unit.cfg", unit.toString()}, {"settings.cfg", values.toString()}}) {
                zip.putNextEntry(new ZipEntry(file[0]));
                zip.write(file[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return Reply.bytes("application/zip", bytes.toByteArray());
    }

    private Object installationExists(Request r) {
        boolean exists = false;
        for (JsonElement c : LoginEndpoints.list(server, "econfig_configurations")) {
            exists |= c.getAsJsonObject().get("id").getAsString().equals(r.param("installationId"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("exists", exists);
        return answer;
    }

    // ---- helpers ----

    /** The development-properties header (",key:value,key:value") as a map. */
    private static Map<String, String> properties(Request r) {
        Map<String, String> properties = new HashMap<>();
        String header = r.header("development-properties");
        if (header == null) return properties;
        // Pairs with no colon, or with the colon first, are dropped. The split is at the first
        // colon only, so "id:a:b" gives id = "a:b".
        for (String pair : header.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) properties.put(pair.substring(0, colon), pair.substring(colon + 1));
        }
        return properties;
    }

    private JsonObject model(String number) {
        for (JsonElement m : LoginEndpoints.list(server, "econfig_models")) {
            if (m.getAsJsonObject().get("number").getAsString().equalsIgnoreCase(String.valueOf(number))) return m.getAsJsonObject();
        }
        return null;
    }

    /** The stored configuration of the installation that the header names or, without one, the installer's of the model. */
    private JsonObject configuration(Map<String, String> properties) {
        String id = properties.getOrDefault("id", "");
        for (JsonElement c : LoginEndpoints.list(server, "econfig_configurations")) {
            JsonObject configuration = c.getAsJsonObject();
            boolean sameModel = configuration.get("model").getAsString().equalsIgnoreCase(String.valueOf(properties.get("model")))
                    && String.valueOf(properties.get("installerid")).equals(LoginEndpoints.string(configuration, "installerId"));
            // With an installation id, the id alone decides. Without one, only a configuration
            // stored with an empty id matches, and only for the same installer and the same model,
            // compared ignoring case.
            if (configuration.get("id").getAsString().equals(id) && (!id.isEmpty() || sameModel)) return configuration;
        }
        return null;
    }

    /** Every setting of the template by name. */
    private Map<String, JsonObject> settings() {
        Map<String, JsonObject> settings = new TreeMap<>();
        for (JsonElement page : server.state.getAsJsonObject("econfig_template").getAsJsonArray("pages")) {
            for (JsonObject setting : settingsOf(page)) settings.put(setting.get("name").getAsString(), setting);
        }
        return settings;
    }

    private static List<JsonObject> settingsOf(JsonElement page) {
        List<JsonObject> settings = new ArrayList<>();
        for (JsonElement subPage : page.getAsJsonObject().getAsJsonArray("sub-pages")) {
            for (JsonElement section : subPage.getAsJsonObject().getAsJsonArray("sections")) {
                for (JsonElement control : section.getAsJsonObject().getAsJsonArray("controls")) {
                    control.getAsJsonObject().getAsJsonArray("settings").forEach(s -> settings.add(s.getAsJsonObject()));
                }
            }
        }
        return settings;
    }

    private static String current(JsonObject configuration, JsonObject setting) {
        JsonElement stored = configuration.getAsJsonObject("settings").get(setting.get("name").getAsString());
        return stored != null ? stored.getAsString() : setting.get("selected-value").getAsString();
    }

    /** Why the value does not fit the setting's control (one of its possible values, or a number on its steps within its range), or null. */
    private static String check(JsonObject setting, String value) {
        if (setting == null) return "unknown setting";
        if (value == null) return "no value";
        if (setting.has("possible-values")) {
            for (JsonElement p : setting.getAsJsonArray("possible-values")) {
                if (p.getAsJsonObject().get("value").getAsString().equals(value)) return null;
            }
            return "not one of the possible values";
        }
        double number;
        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return "not a number";
        }
        double min = setting.get("min-value").getAsDouble();
        double step = setting.get("actual-step").getAsDouble();
        if (number < min || number > setting.get("max-value").getAsDouble()) return "out of range";
        // With min 5 and step 0.5, the value 6.25 gives 2.5 steps, which is 0.5 from rint's 2, so
        // it is "not on a step". The value 6.5 gives exactly 3 and passes. The 1e-6 tolerance
        // absorbs floating-point error.
        double steps = (number - min) / step;
        return Math.abs(steps - Math.rint(steps)) > 1e-6 ? "not on a step" : null;
    }

    /** How the checklist shows a value: the possible value's text, or the number with its suffix. */
    private static String text(JsonObject setting, String value) {
        if (setting.has("possible-values")) {
            for (JsonElement p : setting.getAsJsonArray("possible-values")) {
                JsonObject possible = p.getAsJsonObject();
                if (possible.get("value").getAsString().equals(value)) return possible.get("text").getAsString().replace("$", " / ");
            }
        }
        return value + " " + setting.get("suffix").getAsString();
    }

    private static JsonObject row(String name, String place, JsonArray childRows, JsonArray settings) {
        JsonObject row = new JsonObject();
        row.addProperty("Name", name);
        row.addProperty("BreadCrumbPlace", place);
        JsonObject value = new JsonObject();
        value.addProperty("Updated", "");
        value.addProperty("Default", "");
        row.add("Value", value);
        row.add("ChildRows", childRows);
        row.add("Settings", settings);
        row.addProperty("ListedInMatrix", false);
        row.addProperty("HasChanged", false);
        return row;
    }

    private static JsonObject matrix(String title) {
        JsonObject matrix = new JsonObject();
        matrix.addProperty("Title", title);
        matrix.add("Cells", new JsonArray());
        return matrix;
    }

    private static void addRows(List<String> lines, JsonArray rows, boolean changedOnly) {
        for (JsonElement r : rows) {
            JsonObject row = r.getAsJsonObject();
            for (JsonElement s : row.getAsJsonArray("Settings")) {
                JsonObject setting = s.getAsJsonObject();
                if (changedOnly && !setting.get("HasChanged").getAsBoolean()) continue;
                lines.add(setting.get("BreadCrumbPlace").getAsString() + " " + setting.get("Name").getAsString() + ": "
                        + setting.getAsJsonObject("Value").get("Updated").getAsString().replace("&deg;", "\u00b0")
                        + (setting.get("HasChanged").getAsBoolean() ? " (changed)" : ""));
            }
            addRows(lines, row.getAsJsonArray("ChildRows"), changedOnly);
        }
    }

    /** A plain PDF of A4 pages, 50 lines of Helvetica text each. */
    static byte[] pdfOf(List<String> lines) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder kids = new StringBuilder();
        for (int first = 0; first < lines.size(); first += 50) {
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td\n");
            for (String line : lines.subList(first, Math.min(first + 50, lines.size()))) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream");
            // Objects are numbered from 1 in list order: 1 is the catalog, 2 the page tree filled
            // in afterwards, and 3 the font. On the first page the content stream just added is
            // object 4, which equals objects.size(), and the page becomes object 5. That is why
            // Count is (size - 3) / 2.
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + objects.size() + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + (objects.size() - 3) / 2 + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
