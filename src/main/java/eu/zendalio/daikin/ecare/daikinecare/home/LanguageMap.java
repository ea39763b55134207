/*
 * Translates language codes between the app's settings and the forms other parts of the app need.
 * The static side reads the stored language from SettingsService, defaults to "en-GB", and derives
 * a TDH code or a java.util.Locale from it. The instance side normalises arbitrary codes through
 * an exact, base-language or prefix lookup in hsnLanguages. It also turns the result into a
 * display name using string resources, which are loaded lazily from a Context.
 */
package eu.zendalio.daikin.ecare.daikinecare.home;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LanguageMap {
    /**
     * Fallback used by daikinLocale, getTDHLanguage, getCurrentLocale and mapFrom whenever no
     * usable code is found.
     */
    public static String defaultLanguage = "en-GB";
    /**
     * Keys are matched case-sensitively against the stored settings code, so "en-GB" matches but
     * "en-gb" does not.
     */
    private static HashMap<String, String> tdhLocalesss = new HashMap<String, String>() {{
        put("en-GB", "en-GB");
        put("de", "de-DE");
        put("cs", "cs-CZ");
        put("el", "el-GR");
        put("en-IE", "en-IE");
        put("es", "es-ES");
        put("fr-FR", "fr-FR");
        put("hr", "hr-HR");
        put("it", "it-IT");
        put("nl-NL", "nl-NL");
        put("nl-BE", "nl-BE");
        put("pl", "pl-PL");
        put("pt", "pt-PT");
        put("sk", "sk-SK");
        put("bg", "bg-BG");
        put("ro", "ro-RO");
        put("hu", "hu-HU");
        put("de-AT", "de-AT");
        put("da", "da-DK");
        put("fi", "fi-FI");
        put("no", "no-NO");
        put("sl", "sl-SI");
        put("sv", "sv-SE");
        put("tr", "tr-TR");
    }};
    /**
     * mapFrom lowercases its input before looking it up here, so only lowercase keys can be hit
     * directly; "fr-fr", for example, resolves through its base "fr".
     */
    private HashMap<String, String> hsnLanguages;
    private HashMap<String, String> friendlyLanguages;
    private HashMap<String, String> fallbackLanguages;

    /**
     * Each call returns a fresh instance, so the lazily built display-name maps are not shared
     * between callers.
     */
    public static LanguageMap getDefaultInstance() {
        return new LanguageMap();
    }

    private LanguageMap() {
        hsnLanguages = new HashMap<>();
        hsnLanguages.put("en", "en-GB"); //English
        hsnLanguages.put("de", "de"); //German
        hsnLanguages.put("cs", "cs"); //Czech
        hsnLanguages.put("el", "el"); //Greek
        hsnLanguages.put("en-ie", "en-IE"); //English Irish
        hsnLanguages.put("es", "es"); //Espanol
        hsnLanguages.put("fr-FR", "fr-FR"); //French
        hsnLanguages.put("fr", "fr-FR"); //French
        hsnLanguages.put("hr", "hr"); //Croatian
        hsnLanguages.put("it", "it"); //Italian
        hsnLanguages.put("nl-nl", "nl-NL"); //Dutch Netherlands
        hsnLanguages.put("nl", "nl-BE"); //Dutch Belgium
        hsnLanguages.put("pl", "pl"); //Polish
        hsnLanguages.put("pt", "pt"); //Portuguese
        hsnLanguages.put("sk", "sk"); //Slovak
        hsnLanguages.put("bg", "bg"); //Bulgarian
        hsnLanguages.put("ro", "ro"); //Romanian
        hsnLanguages.put("hu", "hu"); //Hungarian
        hsnLanguages.put("de-at", "de-AT"); //German Austria
        hsnLanguages.put("da", "da"); //Danish
        hsnLanguages.put("fi", "fi"); //Finnish
        hsnLanguages.put("no", "no"); //Norwegian
        hsnLanguages.put("sl", "sl"); //Slovenian
        hsnLanguages.put("sv", "sv"); //Swedish
        hsnLanguages.put("tr", "tr"); //Turkish

    }


    /**
     * Returns the stored language code unchanged, or defaultLanguage when none is stored.
     */
    public static String daikinLocale() {
        String deviceLocale = SettingsService.getLanguage();
        return deviceLocale == null ? defaultLanguage : deviceLocale;
    }

    /**
     * For example, stored "de" gives "de-DE" and "en-IE" stays "en-IE", while an unlisted "en-US"
     * gives defaultLanguage rather than a mapped value.
     */
    public static String getTDHLanguage() {
        String deviceLocale = daikinLocale();
        if (tdhLocalesss.containsKey(deviceLocale)) {
            return tdhLocalesss.get(deviceLocale);
        }
        return defaultLanguage;
    }

    /**
     * For example, "de-AT" becomes Locale("de", "AT"), "de" becomes Locale("de"), and a missing
     * setting becomes Locale("en", "GB").
     */
    public static Locale getCurrentLocale() {
        String langCode = SettingsService.getLanguage();
        if (langCode == null) {
            langCode = defaultLanguage;
        }

        Locale local = new Locale(langCode);

        if (langCode.contains("-"))
        {
            String[] codeSplit = langCode.split("-");
            // A code such as "en-" splits to just ["en"] because trailing empty strings are
            // dropped, so the single-argument Locale built from the whole code is kept.
            if (codeSplit.length > 1)
            {
                local = new Locale(codeSplit[0], codeSplit[1]);
            }
        }

        return local;
    }

    /**
     * Tries an exact lowercase match, then the base language, then a prefix scan, and finally
     * returns defaultLanguage. For example, "EN-US" has no exact key, so its base "en" gives
     * "en-GB"; "NL-NL" hits "nl-NL" exactly; "fr-CA" gives "fr-FR"; "xx" gives defaultLanguage. A
     * null argument throws NullPointerException at toLowerCase.
     */
    public String mapFrom(String language) {
        language=language.toLowerCase();
        if (hsnLanguages.containsKey(language)) {
            return hsnLanguages.get(language);
        }
        Iterator it = hsnLanguages.entrySet().iterator();
        // Splitting "-" yields an empty array, so the ternary falls back to the whole string.
        String firstPart = language.split("-").length > 0 ? language.split("-")[0] : language;
        // The base language itself before any of its regions, e.g. "en-gb" to "en", not "en-ie"
        if (hsnLanguages.containsKey(firstPart)) {
            return hsnLanguages.get(firstPart);
        }

        // Fall back to the first entry whose key starts with the base language code
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (pair.getKey().toString().startsWith(firstPart)) {
                return pair.getValue().toString();
            }
        }
        return defaultLanguage;
    }

    /**
     * Normalises through mapFrom and lowercases the result to fit the display-name keys. For
     * example, "fr-CA" becomes "fr-FR", then "fr-fr", which gives the French string. It returns an
     * empty string when no name exists; "da", for instance, maps to "da", which has no entry.
     */
    public String getFriendlyTextFor(Context context, String language) {
        String hsnLanguage = mapFrom(language).toLowerCase();
        HashMap<String, String> dispLang = getFriendLanguages(context);
        if (dispLang.containsKey(hsnLanguage)) {
            return dispLang.get(hsnLanguage);
        }
        return "";
    }

    /**
     * Matches case-sensitively and only for the listed bare codes; any other code, such as "cs" or
     * "DE", is returned as given, and null is returned as null.
     */
    public String convertToDaikinLanguage(String language) {

        if(language == null){
            return null;
        }

        String convertedLanguage = null;
        switch (language) {
            case "de":
                convertedLanguage = "de-DE";
                break;
            case "el":
                convertedLanguage = "el-GR";
                break;
            case "es":
                convertedLanguage = "es-ES";
                break;
            case "hr":
                convertedLanguage = "hr-HR";
                break;
            case "it":
                convertedLanguage = "it-IT";
                break;
            case "pl":
                convertedLanguage = "pl-PL";
                break;
            case "pt":
                convertedLanguage = "pt-PT";
                break;
            case "sk":
                convertedLanguage = "sk-SK";
                break;
            default:
                convertedLanguage = language;
                break;
        }
        return convertedLanguage;
    }

    /**
     * Built once per instance using the first Context passed in; later calls return the cached
     * strings whatever context they receive.
     */
    public HashMap<String, String> getFallbackLanguages(Context context) {

        if (fallbackLanguages == null) {
            fallbackLanguages = new HashMap<>();
            fallbackLanguages.put("de", context.getString(R.string.german)); //German
            fallbackLanguages.put("fr-FR", context.getString(R.string.french)); //French
            fallbackLanguages.put("es", context.getString(R.string.spanish)); //Espanol
            fallbackLanguages.put("it", context.getString(R.string.italian)); //Italian
            fallbackLanguages.put("en-gb", context.getString(R.string.english)); //English
        }
        return fallbackLanguages;
    }

    /**
     * Keys are lowercase to match the lowercased lookup in getFriendlyTextFor. The strings are
     * resolved once, with the first Context, and are not reloaded for later contexts.
     */
    private HashMap<String, String> getFriendLanguages(Context context) {
        if (friendlyLanguages == null) {
            friendlyLanguages = new HashMap<>();
            friendlyLanguages.put("cs", context.getString(R.string.czech)); //Czech
            friendlyLanguages.put("de", context.getString(R.string.german)); //German
            friendlyLanguages.put("fr-fr", context.getString(R.string.french)); //French
            friendlyLanguages.put("es", context.getString(R.string.spanish)); //Espanol
            friendlyLanguages.put("it", context.getString(R.string.italian)); //Italian
            friendlyLanguages.put("en-gb", context.getString(R.string.english)); //English
            friendlyLanguages.put("el", context.getString(R.string.greek)); //Greek
            friendlyLanguages.put("en-ie", context.getString(R.string.englishIreland)); //English Irish
            friendlyLanguages.put("fr-be", context.getString(R.string.frenchBelgium)); //French Belgium
            friendlyLanguages.put("hr", context.getString(R.string.croatian)); //Croatian
            friendlyLanguages.put("nl-be", context.getString(R.string.dutchBelgium)); //Dutch Belgium
            friendlyLanguages.put("nl-nl", context.getString(R.string.dutchNetherlands)); //Dutch Netherlands
            friendlyLanguages.put("pl", context.getString(R.string.polish)); //Polish
            friendlyLanguages.put("pt", context.getString(R.string.portuguese)); //Portuguese
            friendlyLanguages.put("sk", context.getString(R.string.slovak)); //Slovak
            friendlyLanguages.put("bg", context.getString(R.string.bulgarian)); //Bulgarian
            friendlyLanguages.put("ro", context.getString(R.string.romanian)); //Romanian
            friendlyLanguages.put("hu", context.getString(R.string.hungarian)); //Hungarian
            friendlyLanguages.put("de-at", context.getString(R.string.germanAustria)); //German Austria
        }
        return friendlyLanguages;
    }
}
