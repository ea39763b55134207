/*
 * Every route passes through authorized, which checks the HSN token and, when professional_id is
 * given, that the professional exists. ranges() reparses each seeded range with {backend} replaced
 * by this server's URL on every call, so changes to its results do not reach the state. Once the
 * professional is known, create rejects a reused ecareToken with 422, then gathers all validation
 * errors into one 400 answer, and only then appends the entry, numbered 3001 plus the list size,
 * and drops the lead. A voucher is the field charge times voucher_per_kg rounded to cents: 2.5 kg
 * at 12 per kg gives 30.0.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Registration wizard endpoints of the stand-in servers (HSN API): the material-code search, list and
 * factory charge, the product names and their capability, the refrigerant voucher check and calculation, and
 * the installation create call.
 * <p>
 * The catalogue is seed.json's "product_ranges" (with "factory_charges", "refrigerants" and
 * "capable_product_names"). A created installation is appended to "installations", the array the
 * installation list and detail endpoints read, as an entry of the same form: the installation detail plus
 * "professional_id"; the request's field charge, document and ecareToken are kept on it too, and the lead it
 * registers ("leadId") leaves "leads". The text
 * "{backend}" in an image URL stands for this server's URL. Its warranties run from the commissioning date (labour two
 * years, parts five), and a field charge of a refrigerant with vouchers gives a voucher for that charge.
 */
public class WizardEndpoints {
    private static final String HSN = "/hsn-api/e-care/";
    private final StubServer server;

    WizardEndpoints(StubServer server) {
        this.server = server;
        server.on("GET", HSN + "product-range/material-code/search", r -> authorized(r, this::search));
        server.on("GET", HSN + "product-range/material-code/factory-charge", r -> authorized(r, this::factoryCharge));
        server.on("GET", HSN + "product-range/material-code/list", r -> authorized(r, q -> names("material_codes")));
        server.on("GET", HSN + "product-name/list", r -> authorized(r, q -> names("product_names")));
        server.on("GET", HSN + "product-name/has-capability", r -> authorized(r, this::hasCapability));
        server.on("GET", HSN + "refrigerant/active", r -> authorized(r, this::refrigerantActive));
        server.on("POST", HSN + "refrigerant/calculate", r -> authorized(r, this::calculate));
        server.on("POST", HSN + "installation/create", r -> authorized(r, this::create));
    }

    private Object authorized(Request r, StubServer.Handler handler) throws Exception {
        if (!LoginEndpoints.hsnAuthorized(server, r)) return Reply.status(401, Reply.errors("invalid token"));
        JsonObject user = LoginEndpoints.userByProfessional(server, r.query("professional_id"));
        if (r.query("professional_id") != null && user == null) return Reply.status(404, Reply.errors("unknown professional"));
        return handler.handle(r);
    }

    /** The active ranges with a unit of the code; an unknown code gives an empty list. */
    private Object search(Request r) {
        JsonArray found = new JsonArray();
        for (JsonObject range : ranges()) {
            if (unitOf(range, r.query("material_code")) != null) found.add(range);
        }
        JsonObject answer = new JsonObject();
        answer.add("product_ranges", found);
        return answer;
    }

    private Object factoryCharge(Request r) {
        JsonObject charges = server.state.getAsJsonObject("factory_charges");
        String code = r.query("material_code");
        if (code == null || !charges.has(code)) return Reply.status(404, Reply.errors("no factory charge for " + code));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("factory_charge", charges.get(code));
        return answer;
    }

    /** Every material code of the catalogue's active units, as material codes or as product names. */
    private Object names(String key) {
        TreeSet<String> codes = new TreeSet<>();
        for (JsonObject range : ranges()) {
            for (JsonElement unit : range.getAsJsonArray("units")) {
                if (unit.getAsJsonObject().get("active").getAsBoolean()) {
                    unit.getAsJsonObject().getAsJsonArray("material_codes").forEach(c -> codes.add(c.getAsString()));
                }
            }
        }
        JsonArray list = new JsonArray();
        codes.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add(key, list);
        return answer;
    }

    private Object hasCapability(Request r) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("has_capability", contains(server.state.getAsJsonArray("capable_product_names"), r.query("product_name")));
        return answer;
    }

    private Object refrigerantActive(Request r) {
        JsonObject refrigerant = refrigerant(r.query("coolant_type"));
        JsonObject answer = new JsonObject();
        answer.addProperty("is_voucher_active", refrigerant != null && refrigerant.get("is_voucher_active").getAsBoolean());
        return answer;
    }

    /**
     * The voucher for a field charge: its value per kg of the range's refrigerant; an error for a negative
     * charge or a range without vouchers, a warning when the total charge passes the refrigerant's maximum.
     */
    private Object calculate(Request r) {
        JsonObject body = r.json();
        JsonObject range = find(ranges(), "id", LoginEndpoints.string(body, "product_range"));
        double field = body.has("field_charge") ? body.get("field_charge").getAsDouble() : 0;
        JsonObject refrigerant = range == null ? null : refrigerant(LoginEndpoints.string(range, "coolant_type"));
        double total = field;
        JsonObject charges = server.state.getAsJsonObject("factory_charges");
        for (JsonElement code : body.has("outdoor_materials") ? body.getAsJsonArray("outdoor_materials") : new JsonArray()) {
            if (charges.has(code.getAsString())) total += charges.get(code.getAsString()).getAsDouble();
        }
        JsonObject answer = new JsonObject();
        double value = 0;
        if (refrigerant == null || !refrigerant.get("is_voucher_active").getAsBoolean()) {
            answer.addProperty("message_type", "error");
            answer.addProperty("voucher_message", "No voucher can be created for this product range.");
        } else if (field < 0) {
            answer.addProperty("message_type", "error");
            answer.addProperty("voucher_message", "The field charge cannot be negative.");
        } else {
            value = Math.round(field * refrigerant.get("voucher_per_kg").getAsDouble() * 100) / 100.0;
            boolean over = total > refrigerant.get("max_total_charge").getAsDouble();
            answer.addProperty("message_type", over ? "warning" : "success");
            answer.addProperty("voucher_message", String.format(Locale.ROOT, "A voucher of <b>&euro; %.2f</b> will be created for %.1f kg %s.%s",
                    value, field, refrigerant.get("coolant_type").getAsString(),
                    over ? String.format(Locale.ROOT, " The total charge of %.1f kg is above %.1f kg.", total, refrigerant.get("max_total_charge").getAsDouble()) : ""));
        }
        answer.addProperty("voucher_value", value);
        return answer;
    }

    /**
     * Checks the request as the e-care API does (errors as {"errors": [...]}, shown by the app); the same
     * ecareToken again gives 422 with the id of the installation it created.
     */
    private Object create(Request r) {
        JsonObject body = r.json();
        JsonObject user = LoginEndpoints.userByProfessional(server, LoginEndpoints.string(body, "professionalId"));
        if (user == null) return Reply.status(400, Reply.errors("professionalId: unknown professional"));
        JsonObject settings = user.getAsJsonObject("settings");
        String token = LoginEndpoints.string(body, "ecareToken");
        for (JsonElement e : LoginEndpoints.list(server, "installations")) {
            JsonObject existing = e.getAsJsonObject();
            if (token != null && token.equals(LoginEndpoints.string(existing, "ecare_token"))) {
                JsonObject duplicate = Reply.errors("ecareToken: This installation was already registered");
                duplicate.add("installationId", existing.get("id"));
                return Reply.status(422, duplicate);
            }
        }
        List<String> errors = new ArrayList<>();
        JsonObject range = find(ranges(), "id", LoginEndpoints.string(body, "productRangeId"));
        JsonArray units = new JsonArray();
        if (range == null) {
            errors.add("productRangeId: unknown product range");
        } else {
            checkUnits(range, body.has("units") ? body.getAsJsonArray("units") : new JsonArray(), units, errors);
        }
        String date = LoginEndpoints.string(body, "commissioningDate");
        try {
            if (LocalDate.parse(String.valueOf(date)).isAfter(LocalDate.now())) errors.add("commissioningDate: must not be in the future");
        } catch (DateTimeParseException e) {
            errors.add("commissioningDate: expected yyyy-MM-dd");
        }
        JsonObject address = body.has("address") ? body.getAsJsonObject("address") : new JsonObject();
        for (String field : new String[]{"street", "number", "postalCode", "city", "country"}) {
            if (isEmpty(LoginEndpoints.string(address, field))) errors.add("address." + field + ": This value should not be blank.");
        }
        if (!contains(settings.getAsJsonArray("countries"), LoginEndpoints.string(address, "country"))) errors.add("address.country: not a country of this professional");
        JsonObject document = body.has("commissioningDocument") ? body.getAsJsonObject("commissioningDocument") : null;
        int documentSize = document == null ? 0 : pdfSize(LoginEndpoints.string(document, "file"));
        if (document != null && documentSize < 0) errors.add("commissioningDocument: not a PDF");
        if (document == null && settings.get("requires_commissioning_document").getAsBoolean()) errors.add("commissioningDocument: A commissioning document is required");
        JsonObject endUser = endUser(body, settings, errors);
        JsonObject partner = null;
        JsonObject servicing = body.has("servicing") ? body.getAsJsonObject("servicing") : new JsonObject();
        if ("affiliate".equals(LoginEndpoints.string(servicing, "performer"))) {
            partner = find(settings.getAsJsonArray("affiliate_professionals"), "id", LoginEndpoints.string(servicing, "professionalId"));
            if (partner == null) errors.add("servicing.professionalId: unknown service partner");
        } else if (!"self".equals(LoginEndpoints.string(servicing, "performer"))) {
            errors.add("servicing.performer: expected self or affiliate");
        }
        if (!errors.isEmpty()) {
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            errors.forEach(list::add);
            answer.add("errors", list);
            return Reply.status(400, answer);
        }

        JsonArray installations = LoginEndpoints.list(server, "installations");
        JsonObject professional = user.getAsJsonObject("user").getAsJsonObject("professional");
        JsonObject entry = new JsonObject();
        entry.add("professional_id", professional.get("id"));
        entry.addProperty("id", "inst-" + (3001 + installations.size()));
        entry.add("city", address.get("city"));
        entry.addProperty("status", "registered");
        entry.addProperty("recap_type", "success");
        entry.addProperty("recap_code", "");
        entry.add("commissioning_professional", professional.get("company_name"));
        entry.addProperty("code", "C-" + (3001 + installations.size()));
        entry.add("product_range", find(server.state.getAsJsonArray("product_ranges"), "id", range.get("id").getAsString()));
        entry.addProperty("lead", false);
        entry.addProperty("is_unlinked", false);
        entry.addProperty("commissioning_date", date + " 00:00:00");
        entry.add("units", units);
        JsonObject installationAddress = new JsonObject();
        for (String[] names : new String[][]{{"box", "box"}, {"city", "city"}, {"country", "country"}, {"number", "number"}, {"postal_code", "postalCode"}, {"street", "street"}}) {
            installationAddress.add(names[0], address.get(names[1]));
        }
        installationAddress.add("province", JsonNull.INSTANCE);
        entry.add("installation_address", installationAddress);
        // the end user lives at the installation: the wizard asks no other address
        endUser.add("address", installationAddress);
        entry.add("current_end_user", endUser);
        entry.add("service_partner", partner);
        entry.add("current_key_account", keyAccount(settings, body));
        entry.add("current_key_account_project", project(settings, body));
        entry.add("haas_eligible", body.get("haasEligible"));
        entry.add("contract_number", body.get("contractNumber"));
        entry.add("field_charge", body.get("fieldCharge"));
        LocalDate commissioned = LocalDate.parse(date);
        JsonObject warranty = new JsonObject();
        warranty.addProperty("labour", commissioned.plusYears(2) + " 00:00:00");
        warranty.addProperty("parts", commissioned.plusYears(5) + " 00:00:00");
        entry.add("warranty_dates", warranty);
        entry.add("vouchers", vouchers(range, body, commissioned, installations.size()));
        entry.add("customer_details", JsonNull.INSTANCE);
        entry.addProperty("commissioning_assistant_date", "");
        entry.add("e_doctor_articles", new JsonArray());
        entry.addProperty("dcs_monitoring_url", "");
        if (document != null) {
            JsonObject stored = new JsonObject();
            stored.add("name", document.get("name"));
            stored.addProperty("size", documentSize);
            entry.add("commissioning_document", stored);
        }
        entry.addProperty("ecare_token", token);
        installations.add(entry);
        JsonArray leads = LoginEndpoints.list(server, "leads");
        leads.remove(find(leads, "id", LoginEndpoints.string(body, "leadId")));

        JsonObject answer = new JsonObject();
        answer.add("installation_id", entry.get("id"));
        answer.add("hems_enabled", range.get("hems_enabled"));
        return answer;
    }

    /** The refrigerant voucher of a field charge, when the range's refrigerant gives vouchers: valid ten years. */
    private JsonArray vouchers(JsonObject range, JsonObject body, LocalDate commissioned, int number) {
        JsonArray vouchers = new JsonArray();
        JsonObject refrigerant = refrigerant(LoginEndpoints.string(range, "coolant_type"));
        double field = body.has("fieldCharge") ? body.get("fieldCharge").getAsDouble() : 0;
        if (field > 0 && range.get("has_voucher_creation").getAsBoolean() && refrigerant != null && refrigerant.get("is_voucher_active").getAsBoolean()) {
            JsonObject voucher = new JsonObject();
            voucher.addProperty("guaranteed_supply", field);
            voucher.addProperty("valid_until", commissioned.plusYears(10) + " 00:00:00");
            voucher.addProperty("code", "V-" + (80001 + number));
            vouchers.add(voucher);
        }
        return vouchers;
    }

    /** Each unit must be of an active type of the range with one of its codes; required types need a serial. */
    private static void checkUnits(JsonObject range, JsonArray sent, JsonArray units, List<String> errors) {
        for (JsonElement e : range.getAsJsonArray("units")) {
            JsonObject type = e.getAsJsonObject();
            if (!type.get("active").getAsBoolean()) continue;
            int count = 0;
            for (JsonElement s : sent) {
                JsonObject unit = s.getAsJsonObject();
                if (!type.get("type").getAsString().equals(LoginEndpoints.string(unit, "type"))) continue;
                String material = LoginEndpoints.string(unit, "material");
                boolean empty = isEmpty(material) && isEmpty(LoginEndpoints.string(unit, "serial"));
                if (empty && !type.get("serial_and_material_required").getAsBoolean()) continue;
                if (!contains(type.getAsJsonArray("material_codes"), material)) {
                    errors.add("units: " + material + " is not a " + type.get("type").getAsString() + " of " + range.get("name").getAsString());
                } else if (isEmpty(LoginEndpoints.string(unit, "serial"))) {
                    errors.add("units: " + material + " has no serial number");
                }
                JsonObject stored = new JsonObject();
                stored.add("serial_number", unit.get("serial"));
                stored.add("type", unit.get("type"));
                stored.add("material_code", unit.get("material"));
                JsonObject panels = new JsonObject();
                if (unit.has("numberOfPanels")) panels.addProperty("solarPanelCount", Integer.parseInt(unit.get("numberOfPanels").getAsString()));
                stored.add("solar_panel_count", unit.has("numberOfPanels") ? panels : JsonNull.INSTANCE);
                units.add(stored);
                count++;
            }
            if (count > type.get("maximum_number").getAsInt()) errors.add("units: at most " + type.get("maximum_number").getAsInt() + " " + type.get("type").getAsString());
            if (count == 0 && type.get("serial_and_material_required").getAsBoolean()) errors.add("units: the " + type.get("type").getAsString() + " unit is missing");
        }
    }

    /** The private end user, or the key account (its email must be one of the account's). */
    private static JsonObject endUser(JsonObject body, JsonObject settings, List<String> errors) {
        JsonObject endUser = new JsonObject();
        if (body.has("customerDetails")) {
            JsonObject customer = body.getAsJsonObject("customerDetails");
            if (isEmpty(LoginEndpoints.string(customer, "lastName"))) errors.add("customerDetails.lastName: This value should not be blank.");
            if (customer.get("allowMailing").getAsBoolean() && isEmpty(LoginEndpoints.string(customer, "email"))) errors.add("customerDetails.email: required to allow mailing");
            endUser.add("name", customer.get("lastName"));
            endUser.add("first_name", customer.get("firstName"));
            endUser.add("email", customer.get("email"));
            endUser.add("phone_number", customer.get("phoneNumber"));
            endUser.add("company_name", JsonNull.INSTANCE);
            endUser.add("allow_mailing", customer.get("allowMailing"));
            if (body.has("haasEligible") && body.get("haasEligible").getAsBoolean() && isEmpty(LoginEndpoints.string(body, "contractNumber"))) {
                errors.add("contractNumber: required for a HAAS installation");
            }
            return endUser;
        }
        String email = LoginEndpoints.string(body, "keyAccountEmail");
        JsonObject account = find(settings.getAsJsonArray("key_accounts"), "id", LoginEndpoints.string(body, "keyAccountId"));
        if (account == null && email == null) {
            errors.add("keyAccountId: an end user or key account is required");
            return endUser;
        }
        if (email != null) {
            account = null;
            for (JsonElement a : settings.getAsJsonArray("key_accounts")) {
                JsonObject candidate = a.getAsJsonObject();
                boolean asked = !body.has("keyAccountId") || LoginEndpoints.string(body, "keyAccountId").equals(LoginEndpoints.string(candidate, "id"));
                if (asked && candidate.has("emails") && contains(candidate.getAsJsonArray("emails"), email)) account = candidate;
            }
            if (account == null) {
                errors.add("keyAccountEmail: Email does not belong to keyAccount");
                return endUser;
            }
        }
        if (body.has("projectId") && find(account.getAsJsonArray("projects"), "id", LoginEndpoints.string(body, "projectId")) == null) {
            errors.add("projectId: not a project of the key account");
        }
        endUser.add("name", account.get("name"));
        endUser.addProperty("email", email);
        endUser.add("company_name", account.get("name"));
        return endUser;
    }

    /** The key account of the request as the detail shows it, or null. */
    private static JsonObject keyAccount(JsonObject settings, JsonObject body) {
        JsonObject account = find(settings.getAsJsonArray("key_accounts"), "id", LoginEndpoints.string(body, "keyAccountId"));
        if (account == null) return null;
        JsonObject detail = new JsonObject();
        detail.add("id", account.get("id"));
        detail.add("name", account.get("name"));
        detail.add("company", account.get("name"));
        detail.add("email", body.get("keyAccountEmail"));
        return detail;
    }

    private static JsonObject project(JsonObject settings, JsonObject body) {
        JsonObject account = find(settings.getAsJsonArray("key_accounts"), "id", LoginEndpoints.string(body, "keyAccountId"));
        JsonObject project = account == null ? null : find(account.getAsJsonArray("projects"), "id", LoginEndpoints.string(body, "projectId"));
        if (project == null) return null;
        JsonObject detail = new JsonObject();
        detail.add("name", project.get("name"));
        return detail;
    }

    /** The decoded size of a Base64 PDF (line breaks allowed), or -1 when it is none. */
    private static int pdfSize(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(String.valueOf(base64));
            return new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1).equals("%PDF-") ? bytes.length : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** The active product ranges with this server's URL in their image. */
    private List<JsonObject> ranges() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement range : server.state.getAsJsonArray("product_ranges")) {
            result.add(JsonParser.parseString(range.toString().replace("{backend}", server.url())).getAsJsonObject());
        }
        return result;
    }

    private static JsonObject unitOf(JsonObject range, String code) {
        for (JsonElement unit : range.getAsJsonArray("units")) {
            JsonObject u = unit.getAsJsonObject();
            if (u.get("active").getAsBoolean() && contains(u.getAsJsonArray("material_codes"), code)) return u;
        }
        return null;
    }

    private JsonObject refrigerant(String coolant) {
        return find(server.state.getAsJsonArray("refrigerants"), "coolant_type", coolant);
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(LoginEndpoints.string(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
