/*
 * Gson model pairing a breadcrumb row's updated value with its default, both as strings.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

public class BreadcrumbRowValue {
    @SerializedName("Updated")
    public String updated;
    @SerializedName("Default")
    public String defaultValue;
}
