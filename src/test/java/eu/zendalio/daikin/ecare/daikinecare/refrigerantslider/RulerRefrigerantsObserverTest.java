/*
 * Unit-tests RulerRefrigerantsObserver on hand-built data. A storage container holds refrigerants,
 * each with three points at 0, 1 and 2 °C. Their bar and kPa pressures rise in steps of 1 and 100,
 * or are null when that unit is missing. The observer offers only the units a refrigerant has
 * pressures for, and keeps the chosen unit when the next refrigerant offers it too. It also
 * remembers the selected refrigerant by name across observers and reports point and unit changes
 * to its listeners.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerant;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantDataPoint;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantStorageContainer;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The refrigerant ruler's selection: units offered per refrigerant, the remembered refrigerant, the selected point. */
@RunWith(RobolectricTestRunner.class)
public class RulerRefrigerantsObserverTest {

    /**
     * A null bar or kPa leaves that pressure null on every point. For example, bar 8 gives 8, 9
     * and 10, and kPa 800 gives 800, 900 and 1000.
     */
    private static RulerRefrigerant refrigerant(String name, Float bar, Float kPa) {
        RulerRefrigerant refrigerant = new RulerRefrigerant();
        refrigerant.name = name;
        refrigerant.points = new RulerRefrigerantDataPoint[3];
        for (int i = 0; i < 3; i++) {
            RulerRefrigerantDataPoint point = new RulerRefrigerantDataPoint();
            point.temperatureC = (float) i;
            point.pressureBar = bar == null ? null : bar + i;
            point.pressurekPa = kPa == null ? null : kPa + 100 * i;
            refrigerant.points[i] = point;
        }
        return refrigerant;
    }

    private static RulerRefrigerantStorageContainer container(RulerRefrigerant... refrigerants) {
        RulerRefrigerantStorageContainer container = new RulerRefrigerantStorageContainer();
        container.refrigerants = refrigerants;
        return container;
    }

    @Test
    public void unitsFollowThePressuresOfTheRefrigerantAndTheChoiceIsKeptWhereItCan() {
        RulerRefrigerantsObserver observer = new RulerRefrigerantsObserver(container(
                refrigerant("R32", 8f, 800f), refrigerant("R1234", null, 300f), refrigerant("R744", 35f, null)));

        observer.selectRefrigerant(0);
        // With both pressure sets present, both units are offered, bar first, and bar is selected
        // by default.
        assertEquals(Arrays.asList(RulerRefrigerantUnitKind.BAR, RulerRefrigerantUnitKind.KPA), observer.getSelectableUnits());
        assertEquals(RulerRefrigerantUnitKind.BAR, observer.getSelectedUnit());

        // Unit index 1 is kPa in R32's list; R1234 offers only kPa, so that choice survives the
        // switch.
        observer.selectUnit(1);
        observer.selectRefrigerant(1);
        assertEquals(Arrays.asList(RulerRefrigerantUnitKind.KPA), observer.getSelectableUnits());
        assertEquals(RulerRefrigerantUnitKind.KPA, observer.getSelectedUnit());

        // R744 has no kPa values, so the selection falls back to bar, its only unit.
        observer.selectRefrigerant(2);
        assertEquals(RulerRefrigerantUnitKind.BAR, observer.getSelectedUnit());
        assertEquals("R744", observer.getCurrent().name);
    }

    @Test
    public void theChosenRefrigerantIsRememberedByName() {
        RulerRefrigerant r32 = refrigerant("R32", 8f, 800f);
        RulerRefrigerant r410a = refrigerant("R410A", 7f, 700f);
        // Selecting index 1 saves R410A; the observers below are created afterwards and look that
        // choice up.
        new RulerRefrigerantsObserver(container(r32, r410a)).selectRefrigerant(1);

        // R410A now sits at index 2, so the saved choice is matched by name, not by position.
        assertEquals(2, new RulerRefrigerantsObserver(container(refrigerant("R744", 35f, null), r32, r410a)).getSavedRefrigerantIndex());
        // When the saved name is absent from the container, index 0 is returned.
        assertEquals(0, new RulerRefrigerantsObserver(container(r32)).getSavedRefrigerantIndex());
    }

    @Test
    public void listenersGetTheSelectedPointAndUnit() {
        RulerRefrigerantsObserver observer = new RulerRefrigerantsObserver(container(refrigerant("R32", 8f, 800f)));
        List<Object> events = new ArrayList<>();
        observer.addListener(new RulerRefrigerantsObserver.RulerRefrigerantsListener() {
            @Override public void refrigerantChanged(RulerRefrigerant nextRefrigerant) { events.add(nextRefrigerant.name); }
            @Override public void pointChanged(RulerRefrigerantDataPoint nextDataPoint) { events.add(nextDataPoint); }
            @Override public void unitChanged(RulerRefrigerantUnitKind nextUnit) { events.add(nextUnit); }
        });
        observer.selectRefrigerant(0);
        // Clears the events from the initial selection, so only the later changes are checked.
        events.clear();

        // Point 2, at 2 °C, has 8 + 2 = 10 bar and 800 + 200 = 1000 kPa.
        observer.setSelectedPoint(2);
        // The listener receives the refrigerant's own point object, the very same instance.
        assertSame(observer.getCurrent().points[2], events.get(0));
        assertEquals("10.0", observer.getSelectedPoint().getFormattedPressure(RulerRefrigerantUnitKind.BAR));

        observer.selectUnit(1);
        assertEquals(RulerRefrigerantUnitKind.KPA, events.get(1));
        // After choosing kPa, getRightUnit is expected to return KPA, so the same point formats as
        // 1000.0.
        assertEquals("1000.0", observer.getSelectedPoint().getFormattedPressure(observer.getRightUnit()));
    }
}
