package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * One step on the path from the scope's root to a search result; the last one is the result.
 */
public class EcareBreadcrumb {
    public String Id;
    public String title;
}
