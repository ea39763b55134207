/*
 * Callback pair that reports whether loading user settings succeeded or failed.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public interface UserSettingsListener {
    void onLoadingUserSettingsSuccessful();
    void onLoadingUserSettingsFailed();
}
