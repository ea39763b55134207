package eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the regular Myriad Pro face.
 */
public class RegularFontTextView extends AppCompatTextView {

    public RegularFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceUtil.getRegularFont());
    }
}
