package eu.zendalio.daikin.ecare.daikinecare.login;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job A2's e-doctor shortcut: on a French device, with nobody signed in, the login screen starts e-doctor. */
@RunWith(RobolectricTestRunner.class)
public class EdoctorFromLoginTest {

    @Test
    @Config(qualifiers = "fr-rFR")
    public void inFranceTheLoginScreenStartsEdoctor() throws Exception {
        Backend.fresh();
        LoginActivity login = Journey.start();
        login.findViewById(R.id.edoctorButton).performClick();
        Journey.next(login, EdoctorOverviewActivity.class);
    }
}
