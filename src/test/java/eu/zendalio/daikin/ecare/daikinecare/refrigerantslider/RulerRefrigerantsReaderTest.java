/*
 * Loads the refrigerant data through RulerRefrigerantsReader, with the Robolectric application as
 * its context. It then checks every point of every refrigerant: no point may lack a temperature,
 * and exactly one point per refrigerant must sit at 10 °C.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerant;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantDataPoint;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantStorageContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled refrigerant data the ruler reads: every point has a temperature, and the ruler's start at 10 °C exists. */
@RunWith(RobolectricTestRunner.class)
public class RulerRefrigerantsReaderTest {

    @Test
    public void everyRefrigerantHasTemperaturesAndAPointAtTenDegrees() {
        RulerRefrigerantStorageContainer storage = new RulerRefrigerantsReader().read(RuntimeEnvironment.getApplication());
        assertNotNull(storage);
        for (RulerRefrigerant refrigerant : storage.refrigerants) {
            int atTen = 0;
            for (RulerRefrigerantDataPoint point : refrigerant.points) {
                // The refrigerant's name is the assertion message, so a failure says which
                // refrigerant broke the rule.
                assertNotNull(refrigerant.name, point.temperatureC);
                // The comparison is exact float equality, so a point stored as 9.99 does not
                // count.
                if (point.temperatureC == 10f) {
                    atTen++;
                }
            }
            // No point at 10 fails here, and so do two duplicate points at 10.
            assertEquals(refrigerant.name, 1, atTen);
        }
    }
}
