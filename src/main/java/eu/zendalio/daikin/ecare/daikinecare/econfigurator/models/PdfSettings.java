/*
 * Options for PDF output that choose whether unchanged breadcrumb values and unchanged matrix
 * values are hidden.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

public class PdfSettings {
    @SerializedName("HideUnchangedBreadcrumbValues")
    public boolean hideUnchangedBreadcrumbValues;
    @SerializedName("HideUnchangedMatrixValues")
    public boolean hideUnchangedMatrixValues;

    public PdfSettings() {
        hideUnchangedBreadcrumbValues = false;
        hideUnchangedMatrixValues = false;
    }

    /**
     * Both flags start false, so the default output also shows unchanged values.
     */
    public static PdfSettings defaultInstance() {
        return new PdfSettings();
    }
}
