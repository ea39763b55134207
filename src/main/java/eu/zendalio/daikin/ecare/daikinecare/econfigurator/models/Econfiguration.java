/*
 * Top-level configurator model: the application scheme and its array of pages.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

public class Econfiguration {
    public String applicationScheme;
    public EconfigPage[] pages;
}
