/*
 * Serializable model of one selectable option, holding the value it stands for, its display text,
 * and an optional icon and extra texts.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.regex.Pattern;

public class ControlSettingPossibleValue implements Serializable {
    public String value;
    public String text;
    public String icon;
    @SerializedName("sub-text")
    public String subText;
    @SerializedName("popup-text")
    public String popupText;

    public ControlSettingPossibleValue(String text, String value) {
        this.value = value;
        this.text = text;
    }

    // Splits the text at each $ (dollar sign).
    public String[] splitShackleValue() {
        // Pattern.quote is needed because split takes a regex, and a bare $ would match only the
        // end of input. For example, "a$b" gives ["a", "b"], and trailing empty parts are dropped.
        return text.split(Pattern.quote("$"));
    }

}
