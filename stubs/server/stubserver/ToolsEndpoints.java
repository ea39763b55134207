/*
 * Handles one authorized POST: after checking the installation id, a known professional and a
 * yyyy-MM-dd date, it appends the record to commissioned_installations and stamps the date on
 * matching installations under the state lock, answering 201.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Endpoints of the tools: the commissioning assistant's "commissioned installation" (HSN API), kept in the
 * state list commissioned_installations (and as commissioning_assistant_date on a seeded installation of
 * that id). The remote configurator's files come from EconfigEndpoints (parameterchecklist/usbfiles).
 */
public class ToolsEndpoints {
    private final StubServer server;

    ToolsEndpoints(StubServer server) {
        this.server = server;
        server.on("POST", "/hsn-api/e-care/commissioning-assistant/create", this::createCommissionedInstallation);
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
}
