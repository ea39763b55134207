/*
 * Checks with Gson how the HEM models map to and from the service's JSON. One test serialises the
 * request built from a HEMInstallation and reads its hyphenated keys, first with no sensors and
 * then with one. The other parses a sensor answer, checks how the numeric statuses become enums,
 * and checks which string resource each channel's appliance gets. The Robolectric runner supplies
 * the application context that the appliance names need.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationStatus;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannel;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannelStatus;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.HEMInstallationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The HEM service's JSON: what the app sends for an installation and how it reads a sensor. */
@RunWith(RobolectricTestRunner.class)
public class HemRulesTest {

    @Test
    public void installationRequestUsesHyphenatedKeysAndAlwaysSendsSensors() {
        HEMInstallation installation = new HEMInstallation();
        installation.setInstallationId("inst-1");
        installation.setCountry("BE");
        installation.setPostal("9000");
        installation.setAppliancePump(true);
        installation.setSolarMain(1);

        // The request is built through the Kotlin companion's initRequestModel and turned into a
        // JsonObject tree so keys can be read by name.
        JsonObject withoutSensors = new Gson().toJsonTree(HEMInstallationRequest.Companion.initRequestModel(installation)).getAsJsonObject();
        assertEquals("inst-1", withoutSensors.get("installation-id").getAsString());
        assertEquals(true, withoutSensors.get("appliance-pump").getAsBoolean());
        assertEquals(1, withoutSensors.get("solar-main").getAsInt());
        // The sensors key is present as an empty array, not left out, when the installation has no
        // sensors.
        assertEquals(0, withoutSensors.getAsJsonArray("sensors").size());

        HEMInstallationSensor sensor = new HEMInstallationSensor();
        sensor.setMacAddress("0123456789abcdef");
        // A mutable list with one sensor is set on the same installation, so the second request
        // differs from the first only in its sensors.
        installation.setSensors(new ArrayList<>(Collections.singletonList(sensor)));
        JsonObject withSensor = new Gson().toJsonTree(HEMInstallationRequest.Companion.initRequestModel(installation)).getAsJsonObject();
        assertEquals("0123456789abcdef", withSensor.getAsJsonArray("sensors").get(0).getAsJsonObject().get("mac-address").getAsString());
    }

    @Test
    public void sensorAnswerMapsNumericStatusesAndNamesTheAppliance() {
        // Statuses arrive as numbers: the sensor's 3 must become VERIFIED, and the channels' 1 and
        // 2 become WARNING and ERROR; the third channel has no status at all.
        HEMInstallationSensor sensor = new Gson().fromJson(
                "{\"status\":3,\"channels\":[{\"channelId\":1,\"channelAppliance\":\"PV\",\"status\":1},"
                        + "{\"channelId\":2,\"channelAppliance\":\"HeatPump\",\"status\":2},{\"channelId\":3,\"channelAppliance\":\"Grid\"}]}",
                HEMInstallationSensor.class);
        assertEquals(HEMInstallationStatus.VERIFIED, sensor.getStatus());
        assertEquals(HEMSensorChannelStatus.WARNING, sensor.getChannels().get(0).getStatus());
        assertEquals(HEMSensorChannelStatus.ERROR, sensor.getChannels().get(1).getStatus());

        Context context = RuntimeEnvironment.getApplication();
        HEMSensorChannel pv = sensor.getChannels().get(0);
        // Each appliance code maps to a string resource: PV to the solar panels text, HeatPump to
        // the outdoor unit text, and Grid to the main supply text.
        assertEquals(context.getString(R.string.solar_panels_pv), pv.getChannelApplianceName(context));
        assertEquals(context.getString(R.string.heat_pump_outdoor_unit), sensor.getChannels().get(1).getChannelApplianceName(context));
        assertEquals(context.getString(R.string.main), sensor.getChannels().get(2).getChannelApplianceName(context));
    }
}
