/*
 * Static helpers that read and write String and String-set values in the default
 * SharedPreferences, which are looked up from MyApplication's context on each call.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

import java.util.Set;

public class BaseSettingsService {
    public static String getStringValue(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // Returns null when the key has never been stored.
        return prefs.getString(key,null);
    }

    public static Set<String> getStringSetValue(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return prefs.getStringSet(key,null);
    }

    public static void setStringValue(String key, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later get sees the new value immediately.
        editor.apply();
    }

    public static void setStringSetValue(String key, Set<String> value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }
}
