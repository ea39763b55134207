/*
 * Lists the measurement units with fixed numeric codes and gives each unit its display label from
 * string resources.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.R;

public enum RulerRefrigerantUnitKind {
    UNSPECIFIED(1),
    BAR(2),
    KPA(3),
    CELSIUS(4)
    ;

    private final int unit;
    RulerRefrigerantUnitKind(int mode) {
        this.unit = mode;
    }
    public int getValue(){
        return this.unit;
    }

    /**
     * The codes are unique, so comparing them works the same as checking the constant itself.
     * UNSPECIFIED has no label and gives an empty string.
     */
    public String getTranslation(Context context) {
        if (this.unit==BAR.getValue()) {
            return context.getResources().getString(R.string.bar_unit);
        } else if (this.unit==KPA.getValue()) {
            return context.getResources().getString(R.string.kpa_unit);
        } else if (this.unit==CELSIUS.getValue()) {
            return context.getResources().getString(R.string.celsius_unit);
        } else {
            return "";
        }

    }

}
