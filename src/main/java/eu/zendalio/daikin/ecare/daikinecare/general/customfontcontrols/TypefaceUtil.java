package eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

import java.util.HashMap;

/**
 * The app's Myriad Pro faces, loaded once each from the fonts in the assets.
 */
public class TypefaceUtil {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getLightFont() {
        return get("fonts/MyriadPro-Light.otf");
    }

    public static Typeface getRegularFont() {
        return get("fonts/MyriadPro-Regular.otf");
    }

    public static Typeface getSemiboldFont() {
        return get("fonts/MyriadPro-Semibold.otf");
    }

    /**
     * The whole text in the light face; before Android 9 the system's light sans-serif stands in.
     */
    public static CharSequence createLightFontSpannableString(String text) {
        SpannableString spannable = new SpannableString(text);
        TypefaceSpan span = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? new TypefaceSpan(getLightFont())
                : new TypefaceSpan("sans-serif-light");
        spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static synchronized Typeface get(String asset) {
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        return typeface;
    }
}
