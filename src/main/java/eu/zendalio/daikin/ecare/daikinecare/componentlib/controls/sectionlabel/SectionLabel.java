/*
 * A section header that shows a title, an optional info button that opens an HTML popup, and a
 * column of child layouts below it. init inflates the layout and wires the info button.
 * prepareControl then fills in the title, decides whether the info button is shown and adds the
 * children. It relies on init having set mInfoButtonLayout first.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.sectionlabel;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daikineurope.ecare.ecareapp.R;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;

import java.util.LinkedList;

public class SectionLabel extends ConfigurableControl
{


    public SectionLabel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public SectionLabel(Context context)
    {
        super(context);
    }

    public SectionLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private FrameLayout mInfoButtonLayout;
    /**
     * Popup text shown by the info button; it is set only when the configuration supplies
     * non-empty text.
     */
    private String mPopupText;

    public ConfigurableControl prepareControl(ControlConfiguration controlUIData, LinkedList<LinearLayout> childControls)
    {
        TextView title = findViewById(R.id.titleTextView);
        title.setText(controlUIData.label);
        // Empty popup text hides the info button, so the button cannot open a dialog for text that
        // was never set.
        if (controlUIData.popupText.isEmpty())
        {
            mInfoButtonLayout.setVisibility(View.GONE);
        }
        else
        {
            mInfoButtonLayout.setVisibility(View.VISIBLE);
            mPopupText = controlUIData.popupText;
        }
        LinearLayout childLayout = findViewById(eu.zendalio.daikin.ecare.daikinecare.R.id.childLayout);
        // A null list adds nothing, null entries are skipped, and the remaining layouts are added
        // in list order.
        if (childControls != null)
        {
            for (LinearLayout ll : childControls)
            {
                if (ll != null)
                {
                    childLayout.addView(ll);
                }
            }
        }

        return this;
    }

    @Override
    protected void init()
    {
        LayoutInflater.from(getContext()).inflate(eu.zendalio.daikin.ecare.daikinecare.R.layout.control_sectionlabel, this);
        mInfoButtonLayout = findViewById(eu.zendalio.daikin.ecare.daikinecare.R.id.infoButton_layout);
        mInfoButtonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog has no buttons, and setting it cancelable lets the user close
                        // it with back.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        AlertDialog alert11 = builder.setMessage(Html.fromHtml(mPopupText))
                                .setCancelable(true)
                                .create();
                        alert11.show();
                    }
                });
    }
}
