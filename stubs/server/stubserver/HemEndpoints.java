package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the HEM service (/hem/): an installation's HEM record, sensor verification by MAC address
 * with its channels, and the installer's registration (save, update, removal). Every call needs a HEM
 * token of the installer login (LoginEndpoints); an unknown or expired one gets 401, after which the app
 * logs in again and retries.
 * <p>
 * The sensors that exist are seeded under "hem_sensors": MAC address, name, whether it is online, and per
 * clamp its phase, polarity and whether it measures current. A channel measures, in order, the main supply,
 * then the heat pump and the solar panels when the installation has them; the others are not used. A used
 * channel without current is an error, one with negative polarity a warning (a reversed clamp).
 * The records are kept under "hem_installations" (the app's JSON plus the owner's e-mail); the installation
 * must be one of the installer's under "installations". An installation with no record answers status 0
 * (no sensor registered) and no sensors, as the app expects before a first registration.
 * After a registration the app sends the sensors' MAC addresses for SBM to e-care/installation/update-hems-sensors
 * on this same base; they are kept under "sbm_sensors".
 */
public class HemEndpoints {
    private static final String API = "/hem/installer/";
    private final StubServer server;

    HemEndpoints(StubServer server) {
        this.server = server;
        server.on("GET", API + "installation/{id}", this::installation);
        server.on("POST", API + "installation", r -> save(r, LoginEndpoints.string(r.json(), "installation-id"), false));
        server.on("PUT", API + "installation/{id}", r -> save(r, r.param("id"), true));
        server.on("DELETE", API + "installation/{id}", this::delete);
        server.on("GET", API + "sensor/verify", this::verify);
        server.on("POST", "/hem/e-care/installation/update-hems-sensors", this::updateSensorMacAddresses);
    }

    /** The sensors' MAC addresses sent on for SBM (HSN token): kept under "sbm_sensors", one entry per installation. */
    private Object updateSensorMacAddresses(Request r) {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject body = r.json();
        JsonArray entries = LoginEndpoints.list(server, "sbm_sensors");
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (body.get("installationId").equals(entries.get(i).getAsJsonObject().get("installationId"))) entries.remove(i);
        }
        entries.add(body);
        return true;
    }

    private Object installation(Request r) {
        Reply refused = refused(r, r.param("id"));
        if (refused != null) return refused;
        JsonObject record = record(r.param("id"));
        JsonObject answer = new JsonObject();
        JsonArray sensors = new JsonArray();
        int status = 0;
        if (record != null) {
            // the worst of its sensors: offline (2) before a channel problem (1) before verified (3)
            for (String key : new String[] {"country", "postal", "appliance-pump", "appliance-solar", "solar-main"}) answer.add(key, record.get(key));
            for (JsonElement s : record.getAsJsonArray("sensors")) {
                JsonObject sensor = sensor(device(LoginEndpoints.string(s.getAsJsonObject(), "mac-address")), record, record);
                sensors.add(sensor);
                int own = sensor.get("status").getAsInt();
                if (status == 0 || own == 2 || (own == 1 && status == 3)) status = own;
            }
        }
        answer.addProperty("installation-id", r.param("id"));
        answer.add("lead", installationOf(r.param("id")).get("lead"));
        answer.addProperty("status", status);
        answer.add("sensors", sensors);
        return answer;
    }

    /** Stores the installation's record (POST: a new one or in place of the old one; PUT: the existing one). */
    private Object save(Request r, String id, boolean update) {
        Reply refused = refused(r, id);
        if (refused != null) return refused;
        JsonObject record = record(id);
        if (update && record == null) return Reply.status(404, Reply.errors("no HEM registration for " + id));
        JsonObject body = r.json();
        if (LoginEndpoints.string(body, "postal") == null || LoginEndpoints.string(body, "postal").isBlank()) {
            JsonObject errors = new JsonObject();
            errors.addProperty("key", "postalCodeInvalid");
            JsonObject answer = new JsonObject();
            answer.add("errors", errors);
            return Reply.status(400, answer);
        }
        JsonArray sensors = new JsonArray();
        for (JsonElement s : body.getAsJsonArray("sensors")) {
            String mac = LoginEndpoints.string(s.getAsJsonObject(), "mac-address");
            if (device(mac) == null) return Reply.status(400, Reply.errors("unknown sensor " + mac));
            JsonObject holder = holder(mac);
            if (holder != null && !holder.get("installation-id").getAsString().equals(id)) {
                return Reply.status(409, Reply.errors("sensor " + mac + " belongs to another installation"));
            }
            JsonObject sensor = new JsonObject();
            sensor.addProperty("mac-address", mac);
            sensors.add(sensor);
        }
        if (record == null) {
            record = new JsonObject();
            LoginEndpoints.list(server, "hem_installations").add(record);
        }
        for (String key : new String[] {"country", "postal", "appliance-pump", "appliance-solar", "solar-main"}) record.add(key, body.get(key));
        record.addProperty("installation-id", id);
        record.add("owner", LoginEndpoints.hemUser(server, r).get("email"));
        record.add("sensors", sensors);
        return Reply.status(update ? 200 : 201, null);
    }

    private Object delete(Request r) {
        Reply refused = refused(r, r.param("id"));
        if (refused != null) return refused;
        JsonObject record = record(r.param("id"));
        if (record == null) return Reply.status(404, Reply.errors("no HEM registration for " + r.param("id")));
        LoginEndpoints.list(server, "hem_installations").remove(record);
        return Reply.status(204, null);
    }

    /** The sensor with that MAC address as the installation would see it; its appliances come from the query, else from the record. */
    private Object verify(Request r) {
        Reply refused = refused(r, r.query("installation-id"));
        if (refused != null) return refused;
        JsonObject device = device(r.query("mac-address"));
        if (device == null) return Reply.status(404, Reply.errors("unknown sensor " + r.query("mac-address")));
        JsonObject record = record(r.query("installation-id"));
        JsonObject appliances = new JsonObject();
        for (String key : new String[] {"appliance-pump", "appliance-solar"}) {
            if (r.query(key) != null) appliances.addProperty(key, Boolean.parseBoolean(r.query(key)));
            else if (record != null) appliances.add(key, record.get(key));
        }
        return sensor(device, record, appliances);
    }

    /** A sensor: its channels by the appliances, registered when the record holds it; status 0 until registered. */
    private JsonObject sensor(JsonObject device, JsonObject record, JsonObject appliances) {
        List<String> measured = new ArrayList<>(List.of("Main"));
        if (flag(appliances, "appliance-pump")) measured.add("HeatPump");
        if (flag(appliances, "appliance-solar")) measured.add("PV");
        boolean online = device.get("online").getAsBoolean();
        boolean problem = false;
        JsonArray channels = new JsonArray();
        JsonArray clamps = device.getAsJsonArray("clamps");
        for (int i = 0; i < clamps.size(); i++) {
            JsonObject clamp = clamps.get(i).getAsJsonObject();
            boolean used = i < measured.size();
            boolean current = online && clamp.get("current").getAsBoolean();
            int status = !used ? 0 : !current ? 2 : "negative".equals(LoginEndpoints.string(clamp, "polarity")) ? 1 : 0;
            problem |= status != 0;
            JsonObject channel = new JsonObject();
            channel.addProperty("channelId", i + 1);
            channel.addProperty("channelAppliance", used ? measured.get(i) : null);
            channel.add("polarity", clamp.get("polarity"));
            channel.add("phase", clamp.get("phase"));
            channel.addProperty("connectionStatus", current);
            channel.addProperty("status", status);
            channels.add(channel);
        }
        String mac = normal(device.get("macAddress").getAsString());
        JsonObject holder = holder(mac);
        boolean registered = record != null && holder == record;
        JsonObject sensor = new JsonObject();
        sensor.add("name", device.get("name"));
        sensor.add("macAddress", device.get("macAddress"));
        sensor.addProperty("registered", registered);
        sensor.addProperty("connectionStatus", online);
        sensor.addProperty("status", !registered ? 0 : !online ? 2 : problem ? 1 : 3);
        sensor.add("channels", channels);
        sensor.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return sensor;
    }

    /** 401 without a valid HEM token, 404 when the installation is not one of the installer's. */
    private Reply refused(Request r, String installationId) {
        JsonObject user = LoginEndpoints.hemUser(server, r);
        if (user == null) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject installation = installationOf(installationId);
        String professional = user.getAsJsonObject("user").getAsJsonObject("professional").get("id").getAsString();
        if (!professional.equals(LoginEndpoints.string(installation, "professional_id"))) {
            return Reply.status(404, Reply.errors("unknown installation " + installationId));
        }
        return null;
    }

    private JsonObject installationOf(String id) {
        for (JsonElement i : LoginEndpoints.list(server, "installations")) {
            if (i.getAsJsonObject().get("id").getAsString().equals(id)) return i.getAsJsonObject();
        }
        return new JsonObject();
    }

    private JsonObject record(String installationId) {
        for (JsonElement e : LoginEndpoints.list(server, "hem_installations")) {
            if (e.getAsJsonObject().get("installation-id").getAsString().equals(installationId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The record that holds the sensor, or null. */
    private JsonObject holder(String mac) {
        for (JsonElement e : LoginEndpoints.list(server, "hem_installations")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("sensors")) {
                if (normal(LoginEndpoints.string(s.getAsJsonObject(), "mac-address")).equals(normal(mac))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject device(String mac) {
        for (JsonElement d : LoginEndpoints.list(server, "hem_sensors")) {
            if (normal(d.getAsJsonObject().get("macAddress").getAsString()).equals(normal(mac))) return d.getAsJsonObject();
        }
        return null;
    }

    /** A MAC address as compared: lower case, without colons. */
    private static String normal(String mac) {
        return String.valueOf(mac).replace(":", "").toLowerCase(Locale.ROOT);
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() && o.get(name).getAsBoolean();
    }
}
