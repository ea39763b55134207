/*
 * Runs the refrigerant ruler from the login screen in Robolectric. The ruler's scroll position
 * stands for a temperature, and the value texts of its left and right parts show temperature and
 * pressure. Robolectric draws no frames, so settle idles the main looper and then fires the
 * scroll-changed dispatch itself whenever the position has moved. The test checks the starting
 * values, a refrigerant picked from RefrigerantListActivity, a slide to -5 °C, and a change of
 * unit through the options-menu dialog.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The refrigerant ruler as the login screen opens it: the ruler starts at 10 °C on the first refrigerant,
 * a position on the ruler and the refrigerant chosen from the list give the saturation pressure of the
 * bundled data, in the unit chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class RulerJobTest {

    private static String text(RulerActivity ruler, int part) {
        // Reads the value text inside the given part: the left part holds the temperature, the
        // right part the pressure.
        return ((TextView) ruler.findViewById(part).findViewById(R.id.valueTextView)).getText().toString();
    }

    private static String unit(RulerActivity ruler) {
        return ((TextView) ruler.findViewById(R.id.rightPart).findViewById(R.id.unitTextView)).getText().toString();
    }

    /**
     * The scroll position last announced to listeners; settle compares against it so each new
     * position is dispatched exactly once.
     */
    private int drawnScrollY;

    /**
     * Lets the ruler's delayed work run, then draws a frame as a device would: the scroll listeners hear of
     * a scroll (one that changed the position) when the next frame is drawn, which Robolectric leaves out.
     */
    private void settle(RulerActivity ruler, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ScrollView scrollView = ruler.findViewById(R.id.scrollView);
        // Dispatching only on a change matches a device, where an unchanged position raises no
        // scroll event.
        if (scrollView.getScrollY() != drawnScrollY) {
            drawnScrollY = scrollView.getScrollY();
            ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        }
    }

    /** Slides the ruler to a temperature of the data (one tick a degree from -40 °C, 8 dp apart). */
    private void slideTo(RulerActivity ruler, float celsius) {
        ScrollView scrollView = ruler.findViewById(R.id.scrollView);
        // For example, -5 °C gives (-5 + 40) * 8 = 280, which goes through
        // CanvasDpHelper.convertToDp before the scroll.
        scrollView.scrollTo(0, (int) CanvasDpHelper.convertToDp((celsius + 40) * 8));
        // Settles with no extra delay so the new position reaches the listeners at once.
        settle(ruler, 0);
    }

    @Test
    public void twoRefrigerantsAndAPositionGiveTheirPressuresInTheChosenUnit() {
        LoginActivity login = Journey.start();
        login.findViewById(R.id.refrigerantRulerButton).performClick();
        RulerActivity ruler = Journey.next(login, RulerActivity.class);
        // Idling 200 ms lets the ruler's delayed start-up work run before its first values are
        // read.
        settle(ruler, 200);
        assertEquals("R32", ((TextView) ruler.findViewById(R.id.selectedRefrigerantTextView)).getText().toString());
        assertEquals("10.0", text(ruler, R.id.leftPart));
        assertEquals("11.0", text(ruler, R.id.rightPart));

        assertEquals(ruler.getString(R.string.bar_unit), unit(ruler));

        ruler.findViewById(R.id.selectedRefrigerantTextView).performClick();
        RefrigerantListActivity refrigerants = Journey.next(ruler, RefrigerantListActivity.class);
        ListView rows = refrigerants.findViewById(R.id.listView);
        // Clicks row 2, which the next assertions expect to be R134a; the click must also close
        // the list.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertEquals(true, refrigerants.isFinishing());
        // Settling again lets the ruler apply the new refrigerant: the temperature stays 10.0 and
        // only the pressure changes.
        settle(ruler, 200);
        assertEquals("R134a", ((TextView) ruler.findViewById(R.id.selectedRefrigerantTextView)).getText().toString());
        assertEquals("10.0", text(ruler, R.id.leftPart));
        assertEquals("4.0", text(ruler, R.id.rightPart));

        // Sliding moves both values together: at -5.0 °C, R134a reads 2.3 in bar.
        slideTo(ruler, -5);
        assertEquals("-5.0", text(ruler, R.id.leftPart));
        assertEquals("2.3", text(ruler, R.id.rightPart));

        Menu menu = new RoboMenu(ruler);
        // The options menu is built on a RoboMenu so its unit item can be clicked without any
        // toolbar.
        ruler.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.selectUnit)).click();
        Dialog units = ShadowDialog.getLatestDialog();
        // Clicks the dialog view with id 1; the assertions below expect this to select kPa.
        units.findViewById(1).performClick();
        // Idles the looper so the unit change reaches the ruler's texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("235.3", text(ruler, R.id.rightPart));
        // The unit label follows the choice, as well as the value.
        assertEquals(ruler.getString(R.string.kpa_unit), unit(ruler));
    }
}
