/*
 * Gson model of a parameter checklist: its matrices, its breadcrumb rows, a download flag and the
 * model generation number.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

public class ParameterChecklist {
    @SerializedName("Matrices")
    public Matrix[] matrices;
    @SerializedName("BreadCrumbRows")
    public BreadcrumbRow[] breadcrumbRows;
    @SerializedName("DownloadChecklist")
    public boolean downloadChecklist;
    @SerializedName("ModelGeneration")
    public int modalGeneration;
}
