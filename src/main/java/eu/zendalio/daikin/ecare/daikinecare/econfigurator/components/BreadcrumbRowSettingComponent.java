/*
 * Shows one breadcrumb setting: its place, its name and its value, rendered from HTML and
 * highlighted when changed. The highlight depends on two states, the view's selected flag and
 * onlyInBreadCrumb. Every setter of either state reapplies the colors through setUpdatedValue, so
 * the last call decides the look. Selected values get white text on one of two fills, and
 * unselected ones get the heading color on a transparent fill.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.BreadcrumbRow;

public class BreadcrumbRowSettingComponent extends LinearLayout {
    private TextView breadcrumbPlaceTextView;
    private TextView nameTextView;
    private TextView valueTextView;

    /**
     * True for settings that are not listed in the matrix; for a changed value it picks the
     * alternate fill.
     */
    private boolean onlyInBreadCrumb = false;

    public BreadcrumbRowSettingComponent(Context context) {
        super(context);
        init();
    }

    public BreadcrumbRowSettingComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public BreadcrumbRowSettingComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Overridden so that selecting or deselecting the view also restyles the value.
     */
    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        setUpdatedValue();
    }

    public void setOnlyInBreadCrumb(boolean value){
        onlyInBreadCrumb = value;
        setUpdatedValue();
    }

    public void setData(BreadcrumbRow row){
        breadcrumbPlaceTextView.setText(row.breadCrumbPlace);
        nameTextView.setText(row.name);

        // Selection is applied first and onlyInBreadCrumb second, so the second call reapplies the
        // colors once both flags hold their final values.
        setSelected(row.hasChanged);
        setOnlyInBreadCrumb(!row.listedInMatrix);

        // A changed setting shows its updated value and an unchanged one its default; both strings
        // are parsed as HTML before display.
        if (row.hasChanged) {
            valueTextView.setText(Html.fromHtml(row.value.updated));
        } else {
            valueTextView.setText(Html.fromHtml(row.value.defaultValue));
        }
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_breadcrumb_row_setting, this);

        breadcrumbPlaceTextView = (TextView) findViewById(R.id.breadcrumbPlaceTextView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        valueTextView = (TextView) findViewById(R.id.valueTextView);

        breadcrumbPlaceTextView.setTextColor(Resource.getColor(R.color.colorTextHeading));
        hideUpdatedValue();
        // Overrides the transparent fill that hideUpdatedValue just set, so until setData or a
        // setter restyles it, the value shows the darker border color.
        setValueTextViewBackgroundColor(Resource.getColor(R.color.colorBorderDarker));
    }

    private void hideUpdatedValue(){
        valueTextView.setTextColor(Resource.getColor(R.color.colorTextHeading));
        setValueTextViewBackgroundColor(Color.TRANSPARENT);
    }

    private void setUpdatedValue(){
        if(isSelected()) {
            valueTextView.setTextColor(Resource.getColor(R.color.colorWhite));
            if(onlyInBreadCrumb){
                setValueTextViewBackgroundColor(Resource.getColor(R.color.colorOnlyInBreadcrumbBackground));
            } else {
                setValueTextViewBackgroundColor(Resource.getColor(R.color.colorDaikinBlue));
            }
        } else {
            hideUpdatedValue();
        }
    }

    private void setValueTextViewBackgroundColor(int color){
        // Assumes the layout gives valueTextView a GradientDrawable background; any other drawable
        // type throws ClassCastException at this cast.
        GradientDrawable shape = (GradientDrawable)valueTextView.getBackground();
        shape.setColor(color);
    }
}
