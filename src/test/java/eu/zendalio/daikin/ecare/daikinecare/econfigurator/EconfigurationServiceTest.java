/*
 * Calls the econfiguration exists endpoint through ApiProvider against a fresh Backend and reads
 * the boolean in the body.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The installation detail's commissioning check asks the e-configurator whether the installation has a configuration. */
@RunWith(RobolectricTestRunner.class)
public class EconfigurationServiceTest {

    @Test
    public void theCommissioningCheckNamesTheInstallationInThePath() throws IOException {
        Backend.fresh();
        // execute blocks until the response arrives, so no wait is needed. The seeded installation
        // "inst-2001" has a configuration, and "inst-9999" has none.
        assertTrue(ApiProvider.econfigurationService().exists("inst-2001").execute().body().getExists());
        assertFalse(ApiProvider.econfigurationService().exists("inst-9999").execute().body().getExists());
    }
}
