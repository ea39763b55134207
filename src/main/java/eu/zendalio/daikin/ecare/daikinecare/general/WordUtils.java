package eu.zendalio.daikin.ecare.daikinecare.general;

/**
 * Null-safe word casing helpers.
 */
public class WordUtils {

    /**
     * Upper-cases the first letter of every word and leaves the rest as it is; null stays null.
     */
    public static String capitalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toTitleCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * Like capitalize, but lower-cases the rest of every word first: "bEARER" gives "Bearer".
     */
    public static String capitalizeFully(String text) {
        return text == null ? null : capitalize(text.toLowerCase());
    }

    public static String emptyOrValue(String text) {
        return text == null ? "" : text;
    }
}
