package eu.zendalio.daikin.ecare.daikinecare.myinstallations;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationStatus;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannel;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannelStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** How the app reads the HEM service's answer for a sensor. */
@RunWith(RobolectricTestRunner.class)
public class HemRulesTest {

    @Test
    public void sensorAnswerMapsNumericStatusesAndNamesTheAppliance() {
        HEMInstallationSensor sensor = new Gson().fromJson(
                "{\"status\":3,\"channels\":[{\"channelId\":1,\"channelAppliance\":\"PV\",\"status\":1},"
                        + "{\"channelId\":2,\"channelAppliance\":\"HeatPump\",\"status\":2},{\"channelId\":3,\"channelAppliance\":\"Grid\"}]}",
                HEMInstallationSensor.class);
        assertEquals(HEMInstallationStatus.VERIFIED, sensor.getStatus());
        assertEquals(HEMSensorChannelStatus.WARNING, sensor.getChannels().get(0).getStatus());
        assertEquals(HEMSensorChannelStatus.ERROR, sensor.getChannels().get(1).getStatus());

        Context context = RuntimeEnvironment.getApplication();
        HEMSensorChannel pv = sensor.getChannels().get(0);
        assertEquals(context.getString(R.string.solar_panels_pv), pv.getChannelApplianceName(context));
        assertEquals(context.getString(R.string.heat_pump_outdoor_unit), sensor.getChannels().get(1).getChannelApplianceName(context));
        assertEquals(context.getString(R.string.main), sensor.getChannels().get(2).getChannelApplianceName(context));
    }
}
