/*
 * Gson model of one matrix cell: its label, current and default values, a changed flag, and
 * whether breadcrumbs also list it.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

public class MatrixCell {
    @SerializedName("Label")
    public String label;
    @SerializedName("CurrentValue")
    public String currentValue;
    @SerializedName("DefaultValue")
    public String defaultValue;
    @SerializedName("HasChanged")
    public boolean hasChanged;
    @SerializedName("ListedInBreadCrumbs")
     public boolean listedInBreadCrumbs;
}
