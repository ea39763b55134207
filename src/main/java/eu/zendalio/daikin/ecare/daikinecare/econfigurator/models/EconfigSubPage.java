/*
 * Gson model of one tab of a page, grouping its sections under a tab title.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;

public class EconfigSubPage {
    @SerializedName("tab-title")
    public String label;
    public EconfigSection[] sections;

    public EconfigSubPage() {
    }

    /**
     * The result carries only the tab title as its label; every other field keeps its default.
     */
    public ControlConfiguration getConfiguration() {
        ControlConfiguration config = new ControlConfiguration();
        config.label = label;
        return config;
    }
}
