package eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the light Myriad Pro face.
 */
public class LightFontTextView extends AppCompatTextView {

    public LightFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceUtil.getLightFont());
    }
}
