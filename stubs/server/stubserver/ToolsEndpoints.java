package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints of the tools: the commissioning assistant's "commissioned installation" (HSN API), kept in the
 * state list commissioned_installations (and as commissioning_assistant_date on a seeded installation of
 * that id), and the remote configurator's files (e-configurator API): a zip of flat files written from the
 * configuration named in the request's development-properties and tank headers.
 */
public class ToolsEndpoints {
    private final StubServer server;

    ToolsEndpoints(StubServer server) {
        this.server = server;
        server.on("POST", "/hsn-api/e-care/commissioning-assistant/create", this::createCommissionedInstallation);
        server.on("POST", "/econfigurator/api/parameterchecklist/usbfiles", this::usbFiles);
    }

    private Object createCommissionedInstallation(Request r) {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject body = r.json();
        String installationId = LoginEndpoints.string(body, "installationId");
        String professionalId = LoginEndpoints.string(body, "professionalId");
        String date = LoginEndpoints.string(body, "commissioningAssistantDate");
        if (installationId == null || installationId.isEmpty()) return Reply.status(400, Reply.errors("installationId is required"));
        if (LoginEndpoints.userByProfessional(server, professionalId) == null) return Reply.status(404, Reply.errors("unknown professional"));
        try {
            LocalDate.parse(String.valueOf(date));
        } catch (DateTimeParseException e) {
            return Reply.status(400, Reply.errors("commissioningAssistantDate must be yyyy-MM-dd"));
        }
        JsonObject record = new JsonObject();
        record.addProperty("installationId", installationId);
        record.addProperty("professionalId", professionalId);
        record.addProperty("commissioningAssistantDate", date);
        synchronized (server.state) {
            LoginEndpoints.list(server, "commissioned_installations").add(record);
            if (server.state.has("installations") && server.state.get("installations").isJsonArray()) {
                for (JsonElement i : server.state.getAsJsonArray("installations")) {
                    JsonObject installation = i.getAsJsonObject();
                    if (installationId.equals(LoginEndpoints.string(installation, "id"))) {
                        installation.addProperty("commissioning_assistant_date", date);
                    }
                }
            }
        }
        return Reply.status(201, record);
    }

    private Object usbFiles(Request r) throws IOException {
        Map<String, String> properties = developmentProperties(r.header("development-properties"));
        if (!"YOUR_ECONFIG_TOKEN".equals(properties.get("token"))) return Reply.status(401, Reply.errors("invalid token"));
        if (properties.get("model") == null) return Reply.status(400, Reply.errors("no model in development-properties"));

        StringBuilder configuration = new StringBuilder();
        configuration.append("model=").append(properties.get("model")).append('\n');
        configuration.append("installation=").append(properties.getOrDefault("id", "")).append('\n');
        configuration.append("installer=").append(properties.getOrDefault("installerid", "")).append('\n');
        configuration.append("language=").append(properties.getOrDefault("language", "")).append('\n');
        configuration.append("tank=").append("true".equals(r.header("has-tank")) ? "yes" : "no").append('\n');
        if (r.header("tanknumber") != null) configuration.append("tanknumber=").append(r.header("tanknumber")).append('\n');
        byte[] settings = configuration.toString().getBytes(StandardCharsets.US_ASCII);
        String name = properties.get("model").replaceAll("[^A-Za-z0-9]", "") + ".cfg";
        String index = name + " " + settings.length + '\n';

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(settings);
            out.putNextEntry(new ZipEntry("index.txt"));
            out.write(index.getBytes(StandardCharsets.US_ASCII));
        }
        return Reply.bytes("application/zip", zip.toByteArray());
    }

    /** The header ",key:value,key:value" the app builds (EconfigurationServiceHeaderFactory). */
    private static Map<String, String> developmentProperties(String header) {
        Map<String, String> properties = new LinkedHashMap<>();
        for (String pair : String.valueOf(header).split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0 && !"null".equals(pair.substring(colon + 1)) && colon < pair.length() - 1) {
                properties.put(pair.substring(0, colon), pair.substring(colon + 1));
            }
        }
        return properties;
    }
}
