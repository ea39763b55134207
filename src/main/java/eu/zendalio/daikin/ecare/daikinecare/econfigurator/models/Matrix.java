/*
 * Gson model of a titled grid of cells. hasAnythingChanged returns true at the first cell flagged
 * as changed and false if no cell is flagged.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

public class Matrix {
    @SerializedName("Title")
    public String title;
    @SerializedName("Cells")
    public MatrixCell[] cells;

    public boolean hasAnythingChanged() {
        for (MatrixCell cell : cells)
            if (cell.hasChanged)
                return true;
        return false;
    }
}
