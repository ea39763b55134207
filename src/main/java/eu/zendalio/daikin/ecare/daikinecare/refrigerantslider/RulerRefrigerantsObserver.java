/*
 * Holds the ruler's shared selection state over the refrigerants loaded from the container: the
 * refrigerant, the data point index and the pressure unit. It pushes every change to registered
 * listeners. selectRefrigerant is the entry point: it rebuilds the name and unit lists, notifies
 * listeners, re-sends the point at the current index and saves the refrigerant name in the default
 * shared preferences. Until the first selectRefrigerant call, the selected refrigerant and the
 * lists are null, so point, unit and list getters need that call first.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerant;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantDataPoint;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantStorageContainer;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

import java.util.ArrayList;

public class RulerRefrigerantsObserver {
    /**
     * Callbacks run synchronously on the thread that changed the selection, in the order the
     * listeners were added.
     */
    public interface RulerRefrigerantsListener {
        void refrigerantChanged(RulerRefrigerant nextRefrigerant);
        void pointChanged(RulerRefrigerantDataPoint nextDataPoint);
        void unitChanged(RulerRefrigerantUnitKind nextUnit);
    }

    private static String TAG = "RulerRefrigerantsObserver";

    private static String KEY_SELECTED_REFRIGERANT = "SelectedRefrigerantKey";

    private RulerRefrigerantStorageContainer container;
    private ArrayList<RulerRefrigerantsListener> listeners;

    /**
     * Index into container.refrigerants; the list adapters compare row positions against it to
     * mark the selected row.
     */
    private int selectedRefrigerantPosition = 0;
    /**
     * Index into the selected refrigerant's points; it is kept unchanged when the refrigerant
     * changes and reused for the new one.
     */
    private int selectedDataPointIdx = 0;

    private RulerRefrigerant selected;
    private ArrayList<String> selectableRefrigerants;
    private ArrayList<RulerRefrigerantUnitKind> selectableUnits;
    private RulerRefrigerantUnitKind selectedUnit;

    RulerRefrigerantsObserver(RulerRefrigerantStorageContainer container) {
        this.container = container;
        this.listeners = new ArrayList<>();
    }

    public RulerRefrigerant getCurrent() {
        return selected;
    }

    /**
     * Throws for an index outside the selected refrigerant's points.
     */
    public RulerRefrigerantDataPoint getPoint(int idx) {
        RulerRefrigerantDataPoint result = selected.points[idx];
        return result;
    }

    public ArrayList<RulerRefrigerantUnitKind> getSelectableUnits() {
        return selectableUnits;
    }

    public RulerRefrigerantUnitKind getSelectedUnit() {
        return selectedUnit;
    }

    public String getLeftSliderTitle(Context context) {
        return context.getResources().getString(R.string.temperature);
    }

    public String getRightSliderTitle(Context context) {
        return context.getResources().getString(R.string.pressure);
    }

    /**
     * The left scale is always Celsius; only the right, pressure scale follows the selected unit.
     */
    public RulerRefrigerantUnitKind getLeftUnit() {
        return RulerRefrigerantUnitKind.CELSIUS;
    }

    public RulerRefrigerantUnitKind getRightUnit() {
        return selectedUnit;
    }

    public ArrayList<String> getSelectableRefrigerants() {
        return selectableRefrigerants;
    }

    public int getPositionOfSelectedRefrigerant() {
        return selectedRefrigerantPosition;
    }

    public void addListener(RulerRefrigerantsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RulerRefrigerantsListener listener) {
        listeners.remove(listener);
    }

    /**
     * A position at or past the list size keeps the previous unit but still notifies. Each
     * listener gets the unit first and then the current point, so the pressure readout can be
     * redrawn in that unit.
     */
    public void selectUnit(int position) {
        if (position < selectableUnits.size()) {
            selectedUnit = selectableUnits.get(position);
        }

        for (RulerRefrigerantsListener listener:listeners) {
            listener.unitChanged(selectedUnit);
            listener.pointChanged(getCurrent().points[selectedDataPointIdx]);
        }
    }

    /**
     * selected is set before updateSelectables, so any unit and point events that method fires
     * already refer to the new refrigerant. Those events reach listeners before the
     * refrigerantChanged event below.
     */
    public void selectRefrigerant(int position) {
        selectedRefrigerantPosition = position;
        selected = container.refrigerants[position];
        updateSelectables();

        for (RulerRefrigerantsListener listener : listeners) {
            listener.refrigerantChanged(selected);
        }
        // The readout shows the new refrigerant's value at the ruler's position (the ruler does not
        // scroll, and so selects no point, when it already stands there).
        setSelectedPoint(selectedDataPointIdx);

        saveSelectedRefrigerant();
    }

    /**
     * Matches the saved name against the current refrigerant names, e.g. a name equal to the third
     * entry gives 2. It returns 0, the first refrigerant, when nothing is saved or the name is no
     * longer present.
     */
    public int getSavedRefrigerantIndex() {
        String savedRefrigerant = getSavedRefrigerant();
        if (savedRefrigerant != null) {
            int index = 0;
            for (RulerRefrigerant refrigerant : container.refrigerants) {
                if (refrigerant.name.equals(savedRefrigerant)) {
                    return index;
                }

                index++;
            }
        }

        return 0;
    }

    /**
     * The index is stored before notifying, so a listener that calls getSelectedPoint sees the new
     * point.
     */
    public void setSelectedPoint(int index) {
        selectedDataPointIdx = index;

        for (RulerRefrigerantsListener listener:listeners) {
            listener.pointChanged(getCurrent().points[selectedDataPointIdx]);
        }
    }

    public RulerRefrigerantDataPoint getSelectedPoint() {
        return getCurrent().points[selectedDataPointIdx];
    }

    private String getSavedRefrigerant() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

        return setting.getString(KEY_SELECTED_REFRIGERANT, null);
    }

    private void saveSelectedRefrigerant() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = setting.edit();
        // Saved by name rather than position, so the choice still resolves if the refrigerants are
        // reordered in the data file.
        editor.putString(KEY_SELECTED_REFRIGERANT, selected.name);
        // apply writes in the background without blocking the calling thread.
        editor.apply();
    }

    /**
     * Offers BAR if any point of the selected refrigerant has a bar pressure, and KPA if any has a
     * kPa one. BAR is always added first, so index 0 prefers bar when both exist.
     */
    private void updateSelectables() {
        selectableRefrigerants = new ArrayList<>();
        for (RulerRefrigerant refrigerant : container.refrigerants) {
            selectableRefrigerants.add(refrigerant.name);
        }

        selectableUnits = new ArrayList<>();

        for (RulerRefrigerantDataPoint point : selected.points) {
            if (point.pressureBar != null) {
                selectableUnits.add(RulerRefrigerantUnitKind.BAR);
                break;
            }
        }

        for (RulerRefrigerantDataPoint point : selected.points) {
            if (point.pressurekPa != null) {
                selectableUnits.add(RulerRefrigerantUnitKind.KPA);
                break;
            }
        }

        // With neither pressure present, the previous selectedUnit stays set even though the new
        // refrigerant does not offer it.
        if (selectableUnits.size() == 0) {
            return;
        }

        // Keeps the user's unit when the new refrigerant offers it and otherwise falls back to the
        // first offered one; e.g. KPA chosen and a refrigerant with only bar values gives BAR.
        if (selectedUnit == null || !selectableUnits.contains(selectedUnit)) {
            selectUnit(0);
        }
    }
}
