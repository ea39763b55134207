/*
 * Gson model of one configurator page, holding its navigation title, name and sub-pages.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

public class EconfigPage {
    /**
     * Page name that marks the breadcrumb page.
     */
    public static String BreadcrumbPageName = "breadcrumb";

    @SerializedName("nav-title")
    public String title;
    @SerializedName("Name")
    public String name;
    @SerializedName("sub-pages")
    public EconfigSubPage[] subPages;
}
