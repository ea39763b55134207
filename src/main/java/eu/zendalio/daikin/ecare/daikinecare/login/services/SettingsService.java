/*
 * Keeps the app's login session and cached user data as single string entries through the
 * inherited getStringValue and setStringValue, storing objects as Gson JSON and reading them back
 * the same way. Credentials, tokens and push-notification ids are plain strings, while the user,
 * user settings, commissioning steps and city choices are JSON. setUser also works out the stored
 * UI and econfig languages, and it clears the local installation cache when a different
 * professional signs in. setUserSettings fills the city-choice lists in a SerialExecutor task, and
 * the two clear methods remove different sets of keys directly through the default
 * SharedPreferences editor.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.commissioning.CommissioningStep;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.general.services.BaseSettingsService;
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.login.models.EpartsCredentials;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettings;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.CityChoiceItem;

import java.util.ArrayList;

public class SettingsService extends BaseSettingsService {

    private static String TAG = SettingsService.class.getSimpleName();

    /**
     * Preference keys, each shared by its setter, getter and the clear methods below; renaming a
     * value orphans data already saved under the old name.
     */
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "appToken";
    private final static String KEY_HEM_TOKEN = "hemToken";
    private static final String KEY_USER_SETTINGS = "user_settings";
    private static final String KEY_COMMISSIONING_STEPS = "commissioning_steps";
    private static final String KEY_CITY_CHOICES = "city_choices";
    private static final String KEY_CITY_CHOICES_LABELS = "city_choices_labels";
    private final static String KEY_PROFESSIONAL_ID = "professional_id";
    private final static String KEY_FALLBACK_LANGUAGE = "fallback_language";
    private final static String KEY_LANGUAGE = "language";
    private final static String KEY_ECONFIG_LANGUAGE = "econfiglanguage";
    private final static String KEY_PREFERRED_LANGUAGE = "preferred_language";
    private final static String KEY_SHOPPING_CART_STATE = "shopping_cart";
    private static final String KEY_EPARTS_USERNAME = "eparts_username";
    private static final String KEY_EPARTS_PASSWORD = "eparts_password";

    private static final String KEY_PUSH_NOTIFICATIONS_TOKEN = "push_notifications_token";
    /**
     * The key string is used as spelled; changing it would lose registration ids already saved
     * under it.
     */
    private static final String KEY_PUSH_NOTIFICATIONS_REGISTRATION = "push_notifications_registraion";
    private static final String KEY_PUSH_NOTIFICATIONS_OPEN_INSTALLATION_ID = "open_installation_id";

    public static String getOpenInstallationId() {
        return getStringValue(KEY_PUSH_NOTIFICATIONS_OPEN_INSTALLATION_ID);
    }

    public static void setOpenInstallationId(String id) {
        setStringValue(KEY_PUSH_NOTIFICATIONS_OPEN_INSTALLATION_ID, id);
    }

    public static String getPushNotificationsToken() {
        return getStringValue(KEY_PUSH_NOTIFICATIONS_TOKEN);
    }

    public static String getPushNotificationsRegistrationId() {
        return getStringValue(KEY_PUSH_NOTIFICATIONS_REGISTRATION);
    }

    public static void setPushNotificationsToken(String token) {
        setStringValue(KEY_PUSH_NOTIFICATIONS_TOKEN, token);
    }

    public static void setPushNotificationsRegistrationId(String registration) {
        setStringValue(KEY_PUSH_NOTIFICATIONS_REGISTRATION, registration);
    }

    /**
     * Null removes both eparts entries in a single editor apply, while a non-null value writes
     * username and password as two separate writes.
     */
    public static void setEpartsCredentials(EpartsCredentials credentials) {
        if(credentials == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(KEY_EPARTS_USERNAME);
            editor.remove(KEY_EPARTS_PASSWORD);
            editor.apply();
        } else {
            setStringValue(KEY_EPARTS_USERNAME, credentials.getUsername());
            setStringValue(KEY_EPARTS_PASSWORD, credentials.getPassword());
        }
    }

    /**
     * Returns null unless both parts are present, so a half-written pair counts as no credentials.
     */
    public static EpartsCredentials getEpartsCredentials() {
        String username = getStringValue(KEY_EPARTS_USERNAME);
        String password = getStringValue(KEY_EPARTS_PASSWORD);
        if(username == null || password == null) {
            return null;
        }
        return new EpartsCredentials(username, password);

    }

    public static void saveShoppingCart(String shoppingCartState) {
        setStringValue(KEY_SHOPPING_CART_STATE, shoppingCartState);
    }

    public static String getShoppingCart() {
        return getStringValue(KEY_SHOPPING_CART_STATE);
    }

    /**
     * Removes the session keys in one apply, but the hem token, user settings, commissioning
     * steps, city choices, professional id and both stored language keys stay. Because the
     * professional id survives, a later setUser for the same professional keeps the cached
     * installations.
     */
    public static void clearLoginData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_EMAIL);
        editor.remove(KEY_USER);
        editor.remove(KEY_TOKEN);
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_SHOPPING_CART_STATE);
        editor.remove(KEY_EPARTS_USERNAME);
        editor.remove(KEY_EPARTS_PASSWORD);
        editor.remove(KEY_PUSH_NOTIFICATIONS_OPEN_INSTALLATION_ID);
        editor.remove(KEY_PUSH_NOTIFICATIONS_REGISTRATION);
        editor.remove(KEY_PUSH_NOTIFICATIONS_TOKEN);
        editor.remove(KEY_PREFERRED_LANGUAGE);
        editor.apply();
    }

    /**
     * Removes only email and password and leaves the user, tokens and everything else in place;
     * getCredentials then returns null.
     */
    public static void clearLoginCredentials() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_EMAIL);
        editor.remove(KEY_PASSWORD);
        editor.apply();
    }

    public static void setToken(String value) {
        setStringValue(KEY_TOKEN, value);
    }

    public static void setFallbackLanguage(String value) {
        setStringValue(KEY_FALLBACK_LANGUAGE, value);
    }

    /**
     * Returns LanguageMap.defaultLanguage until a fallback has been stored.
     */
    public static String getFallbackLanguage() {
        String language = getStringValue(KEY_FALLBACK_LANGUAGE);
        if(language != null) {
            return language;
        }
        return LanguageMap.defaultLanguage;
    }

    public static void setPreferredLanguage(String language) {
        setStringValue(KEY_PREFERRED_LANGUAGE, language);
    }

    public static String getPreferredLanguage() {
        return getStringValue(KEY_PREFERRED_LANGUAGE);
    }

    /**
     * Uses the language stored by setUser; before any setUser it maps
     * MyApplication.DefaultSystemLanguage through LanguageMap instead.
     */
    public static String getLanguage() {
        return getStringValue(KEY_LANGUAGE) != null ? getStringValue(KEY_LANGUAGE) : LanguageMap.getDefaultInstance().mapFrom(MyApplication.DefaultSystemLanguage);
    }

    /**
     * Written only by setUser, so it stays unset until a user has been stored.
     */
    public static String getEconfigLanguage() {
        return getStringValue(KEY_ECONFIG_LANGUAGE);
    }

    public static String getToken() {
        return getStringValue(KEY_TOKEN);
    }

    public static String getHemToken() {
        return getStringValue(KEY_HEM_TOKEN);
    }


    /**
     * Stores email and password from the request model as two separate entries, which
     * getCredentials later rebuilds into a model.
     */
    public static void setCredentials(AuthenticateRequestModel requestModel)
    {
        setStringValue(KEY_EMAIL, requestModel.email);
        setStringValue(KEY_PASSWORD, requestModel.password);
    }

    /**
     * Returns null when either entry is missing, for example after clearLoginCredentials.
     */
    public static AuthenticateRequestModel getCredentials()
    {
        String email = getStringValue(KEY_EMAIL);
        String password = getStringValue(KEY_PASSWORD);
        if(email == null || password == null)
            return null;
        return AuthenticateRequestModel.fromCredentials(email, password);
    }

    public static String getUserEmail()
    {
        return getStringValue(KEY_EMAIL);
    }

    /**
     * Parses the JSON array written by setCommissioningSteps, or returns null when nothing is
     * stored.
     */
    public static CommissioningStep[] getCommissioningSteps()
    {
        String json = getStringValue(KEY_COMMISSIONING_STEPS);
        if(json == null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json, CommissioningStep[].class);
    }

    public static void setCommissioningSteps(CommissioningStep[] steps)
    {
        Gson gson = new Gson();
        String json = gson.toJson(steps);
        setStringValue(KEY_COMMISSIONING_STEPS, json);
    }

    /**
     * Stores the user as JSON and recomputes both language keys. The language comes from the
     * professional's language mapped by LanguageMap, or else from the mapped system language, and
     * a stored preferred language overrides both. A null user writes nothing for the user or the
     * professional but still rewrites the languages.
     */
    public static void setUser(User user)
    {
        String userLanguage = null;
        String professionalId = null;
        Gson gson = new Gson();
        if(user != null) {
            setStringValue(KEY_USER, gson.toJson(user));
            // The professional id stored earlier decides whether the local installation cache
            // belongs to this user.
            professionalId = getStringValue(KEY_PROFESSIONAL_ID);
            if (user.professional != null) {
                userLanguage = LanguageMap.getDefaultInstance().mapFrom(user.professional.language);
                // A missing stored id counts as a different professional, so the first login with
                // a professional also clears the cache.
                final boolean isSameProfessional = professionalId != null && professionalId.equals(user.professional.id);
                if (!isSameProfessional) {
                    // a different professional logged in: drop the locally cached installations
                    SerialExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The delete runs later on the serial executor, by which time the new
                            // professional id below has already been stored.
                            SQLiteWrapper wrapper = new SQLiteWrapper();
                            wrapper.deleteAllInstallations();
                        }
                    });

                    setStringValue(KEY_PROFESSIONAL_ID, user.professional.id);
                }
            }
        }

        if(userLanguage == null) {
            userLanguage = LanguageMap.getDefaultInstance().mapFrom(MyApplication.DefaultSystemLanguage);
        }

        // Example: if the professional's language maps to one code but setPreferredLanguage stored
        // another, the preferred value is what KEY_LANGUAGE and the econfig conversion both get.
        String preferredLanguage = getStringValue(KEY_PREFERRED_LANGUAGE);
        if(preferredLanguage != null) {
            userLanguage = preferredLanguage;
        }

        // The econfig language is always derived from the final userLanguage, so the two stored
        // keys stay consistent.
        String econfigLanguage = LanguageMap.getDefaultInstance().convertToDaikinLanguage(userLanguage);

        Log.i("Language issue", "SettingsService - setUser: " + userLanguage + " (set this in KEY_LANGUAGE)");
        setStringValue(KEY_LANGUAGE, userLanguage);
        setStringValue(KEY_ECONFIG_LANGUAGE, econfigLanguage);
    }

    /**
     * A null token is ignored, so this method can't clear the stored hem token, and clearLoginData
     * doesn't remove it either.
     */
    public static void setHemToken(String value) {
        if(value != null) {
            setStringValue(KEY_HEM_TOKEN, value);
        }
    }

    public static User getUser()
    {
        String json = getStringValue(KEY_USER);
        if(json == null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json, User.class);
    }

    /**
     * Writes the settings JSON first and then refreshes the cached city choices; when
     * setAffiliateCountries returns early, choices stored earlier are left as they were.
     */
    public static void setUserSettings(UserSettings settings)
    {
        Gson gson = new Gson();
        setStringValue(KEY_USER_SETTINGS, gson.toJson(settings));
        setAffiliateCountries(settings);
    }

    /**
     * Uses only the first entry of countries, and only when that country has postal codes. The
     * lists are built and saved on the serial executor, so getCityChoices and getCityChoicesLabels
     * can return the old values until that task has run.
     */
    private static void setAffiliateCountries(final UserSettings userSettings) {
        if(userSettings == null || userSettings.countries == null ||userSettings.countries.length == 0 ) {
            return;
        }

        String country = userSettings.countries[0];
        if(!userSettings.countryHasPostalCodes(country)) {
            return;
        }

        SerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<CityChoiceItem> cities = userSettings.restrictedCityChoices(country);
                ArrayList<String> labels = new ArrayList<>();
                for (CityChoiceItem choice : cities) {
                    labels.add(choice.label);
                }
                // Labels and choice items are saved in matching order as two separate writes,
                // labels first, so a reader in between can see new labels with old choices.
                setCityChoicesLabels(labels);
                setCityChoices(cities);
            }
        });
    }

    /**
     * Saved as a plain string array so that getCityChoicesLabels can read it back as String[].
     */
    private static void setCityChoicesLabels(ArrayList<String> labels) {
        Gson gson = new Gson();
        String json = gson.toJson(labels.toArray(new String[0]));
        setStringValue(KEY_CITY_CHOICES_LABELS, json);

    }

    private static void setCityChoices(ArrayList<CityChoiceItem> cityChoices) {
        Gson gson = new Gson();
        String json = gson.toJson(cityChoices.toArray(new CityChoiceItem[0]));
        setStringValue(KEY_CITY_CHOICES, json);
    }

    public static UserSettings getUserSettings()
    {
        String json = getStringValue(KEY_USER_SETTINGS);
        if(json == null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json, UserSettings.class);
    }

    /**
     * Returns null when nothing has been saved; otherwise parses the array written by
     * setCityChoices.
     */
    public static CityChoiceItem[] getCityChoices() {
        String json = getStringValue(KEY_CITY_CHOICES);
        if(json == null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json, CityChoiceItem[].class);
    }

    public static String[] getCityChoicesLabels() {
        String json = getStringValue(KEY_CITY_CHOICES_LABELS);
        if(json == null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json, String[].class);
    }
}
