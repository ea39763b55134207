/*
 * Response wrapper whose JSON "settings" member Gson maps onto a UserSettings.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

import com.google.gson.annotations.SerializedName;

public class UserSettingsRepsonse {
    @SerializedName("settings")
    public UserSettings settings;
}
