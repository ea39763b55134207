package eu.zendalio.daikin.ecare.daikinecare.general.helpers;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.widget.TextView;

/**
 * Styles one part of a text, e.g. a date in bold inside a sentence.
 */
public class TextViewFormatter {

    /**
     * The style covers the first occurrence of part; without one the text is shown unstyled.
     */
    public static void applyPartialTextStyle(TextView textView, String fullText, String part, CharacterStyle style) {
        SpannableString spannable = new SpannableString(fullText);
        int start = part == null || part.isEmpty() ? -1 : fullText.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(style, start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
