/*
 * A compound view that inflates its own layout into itself and shows an HTML-formatted message on
 * a background colour chosen by a state string. All three constructors run the same inflation, so
 * the child views exist before set is called. set looks them up by id on each call instead of
 * caching them.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class UnitVoucherMessageComponent extends ConstraintLayout {
    public UnitVoucherMessageComponent(Context context) {
        super(context);
        init(context);
    }

    public UnitVoucherMessageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnitVoucherMessageComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /*
     |--------------------------------------------------------------------------
     | Init
     |--------------------------------------------------------------------------
     */

    private void init(Context context) {
        // Passing this as the parent attaches the inflated children directly to this layout, which
        // is what lets findViewById in set find them.
        LayoutInflater.from(context).inflate(R.layout.component_unit_voucher_message, this);
    }

    /*
     |--------------------------------------------------------------------------
     | Public methods
     |--------------------------------------------------------------------------
     */

    public void set(String message, String state) {
        TextView messageTextView = findViewById(R.id.messageTextView);
        // fromHtml renders markup such as bold tags, while plain text shows unchanged.
        messageTextView.setText(Html.fromHtml(message));

        ConstraintLayout messageBackgroundLayout = findViewById(R.id.messageBackgroundLayout);
        // A string switch on a null state throws NullPointerException. An unknown value such as
        // "info" falls to default, which uses the same colour as "error".
        switch (state) {
            case "error":
                messageBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorOfflineBarBackground));
                break;
            case "warning":
                messageBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                break;
            case "success":
                messageBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                break;
            default:
                messageBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorOfflineBarBackground));
        }
    }
}
