/*
 * Gson model of one breadcrumb node that nests further rows as settings and as child rows, forming
 * a tree.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

public class BreadcrumbRow {
    @SerializedName("Name")
    public String name;
    @SerializedName("Value")
    public BreadcrumbRowValue value;
    @SerializedName("ChildRows")
    public BreadcrumbRow[] childRows;
    @SerializedName("Settings")
    public BreadcrumbRow[] settings;
    @SerializedName("ListedInMatrix")
    public boolean listedInMatrix;
    @SerializedName("HasChanged")
    public boolean hasChanged;

    @SerializedName("BreadCrumbPlace")
    public String breadCrumbPlace;

    /**
     * Searches depth-first and stops at the first hit: true if this row, or any row reached
     * through settings or child rows, is flagged as changed. Both arrays must be non-null.
     */
    public boolean hasAnythingChanged(){
        if(hasChanged)
            return true;
        for (BreadcrumbRow row : settings)
            if(row.hasAnythingChanged())
                return true;
        for (BreadcrumbRow row : childRows)
            if(row.hasAnythingChanged())
                return true;
        return false;
    }

    /**
     * A row is empty only when it has no settings and every child row is empty, checked
     * recursively; its own value plays no part.
     */
    public boolean isEmpty(){
        if(settings.length > 0)
            return false;
        for (BreadcrumbRow row : childRows)
            if(!row.isEmpty())
                return false;
        return true;
    }
}
