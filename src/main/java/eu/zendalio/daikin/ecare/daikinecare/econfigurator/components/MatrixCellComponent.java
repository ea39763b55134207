/*
 * Draws one matrix cell: a two-character label and a value that is highlighted when it differs
 * from the default. loadData sets the selected flag from hasChanged, fills both texts and then
 * sets onlyInMatrix. Both setSelected and setOnlyInMatrix reapply the colors through
 * setUpdatedValue, so the final look reflects both flags.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.MatrixCell;

public class MatrixCellComponent extends LinearLayout{
    private TextView labelTextView;
    private TextView updatedValueTextView;

    /**
     * True when the cell is not listed in the breadcrumbs; a changed cell then gets a red fill
     * instead of the blue one.
     */
    private boolean onlyInMatrix = false;

    public MatrixCellComponent(Context context) {
        super(context);

        init();
    }

    public MatrixCellComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MatrixCellComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        setUpdatedValue();
    }

    public void loadData(MatrixCell cell){
        setSelected(cell.hasChanged);

        // Left-pads the label with zeros to two characters: label "5" gives "0" + "5" = "05", and
        // label "1F" keeps "1F".
        String cellNumber = "00";
        String label = cellNumber.substring(0, cellNumber.length() - cell.label.length()) + cell.label;

        labelTextView.setText(label);
        // Changed cells show currentValue and unchanged ones defaultValue.
        if(cell.hasChanged) {
            updatedValueTextView.setText(cell.currentValue);
        } else {
            updatedValueTextView.setText(cell.defaultValue);
        }

        setOnlyInMatrix(!cell.listedInBreadCrumbs);
    }

    private void setOnlyInMatrix(boolean value){
        onlyInMatrix = value;
        setUpdatedValue();
    }

    private void setUpdatedValue(){
        // The selected branch changes only the fill, so the text color stays as the layout or an
        // earlier unselected pass left it.
        if(isSelected()){
            if(onlyInMatrix){
                updatedValueTextView.setBackgroundColor(Color.RED);
            } else {
                updatedValueTextView.setBackgroundColor(Resource.getColor(R.color.colorDaikinBlue));
            }

        } else {
            updatedValueTextView.setTextColor(Resource.getColor(R.color.colorTextHeading));
            updatedValueTextView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_matrix_cell, this);

        labelTextView = (TextView) findViewById(R.id.labelTextView);
        updatedValueTextView = (TextView) findViewById(R.id.updatedValueTextView);
    }
}
