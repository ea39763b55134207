/*
 * String values for the list type. The offline service compares incoming type strings against
 * these with equals, so case must match exactly, including the lower-case scanned.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class InstallationListType {
    public final static String all = "All"; // e-care/installation/list?type=All
    public final static String installations = "Installations";  // e-care/installation/list?type=Installations
    public final static String leads = "Leads"; // e-care/installation/list?type=Leads
    public final static String scanned = "scanned"; // no endpoint, local SQLite database
}
