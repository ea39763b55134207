/*
 * Lays out a 4×4 grid of MatrixCellComponents under a zero-padded title. loadData builds four
 * horizontal rows through createRow. Each row covers four consecutive positions, and the hex digit
 * of each position (0–F) is looked up among the matrix's cells by label, with a blank placeholder
 * for positions that have no match. With changedOnly, unchanged cells are still placed but left
 * without data, so the grid keeps its shape.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.Matrix;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.MatrixCell;

public class MatrixComponent extends LinearLayout{
    private TextView titleTextView;
    private LinearLayout matrixContainer;

    public MatrixComponent(Context context) {
        super(context);
        init();
    }

    public MatrixComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MatrixComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void loadData(Matrix matrix, boolean changedOnly){
        String title = "00";
        // Pads the title to two characters, e.g. "7" becomes "07".
        title = title.substring(0, title.length() - matrix.title.length()) + matrix.title;

        titleTextView.setText(title);

        // Rows 0 to 3 cover cell positions 0–3, 4–7, 8–B and C–F.
        for(int i = 0; i < 4; i++) {
            createRow(i, matrix.cells, changedOnly);
        }
    }

    private void createRow(int startIndex, MatrixCell[] matrixCells, boolean changedOnly){
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);

        // For startIndex 2 the loop runs i = 8 to 11, giving the keys "8", "9", "A" and "B" after
        // upper-casing.
        int endIndex = 4 * (startIndex + 1);

        for(int i = 4 * startIndex; i < endIndex; i++){
            String key = Integer.toHexString(i);
            MatrixCell matrixCell = findCell(key.toUpperCase(), matrixCells);

            MatrixCellComponent cell = new MatrixCellComponent(getContext());
            // A skipped cell is still added, empty, so the row keeps four equal slots.
            if(!changedOnly || matrixCell.hasChanged) {//If drawing all cells or (only changed cells and cell has changed)
                cell.loadData(matrixCell);
            }

            // Width 0 with weight 0.25 splits the row into four equal columns; the height is 40
            // converted by CanvasDpHelper.
            LayoutParams params = new LayoutParams(0, (int) CanvasDpHelper.convertToDp(40));
            params.weight = 0.25f;

            row.addView(cell);
            cell.setLayoutParams(params);
        }

        matrixContainer.addView(row);
        // The width is set after addView, once the row has layout params from its container.
        row.getLayoutParams().width = LayoutParams.MATCH_PARENT;
    }

    /**
     * Labels are compared exactly, so a cell must carry the single upper-case hex digit, e.g. "A"
     * rather than "a" or "0A".
     */
    private MatrixCell findCell(String key, MatrixCell[] matrixCells){
        for(MatrixCell cell : matrixCells){
            if(cell.label.equals(key)){
                return cell;
            }
        }

        // No cell with this label: fall back on an empty cell
        MatrixCell result = new MatrixCell();
        result.label = key;
        return result;
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_matrix, this);

        matrixContainer = (LinearLayout) findViewById(R.id.matrixContainer);
        titleTextView = (TextView) findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView);
    }
}
