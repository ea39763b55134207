package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * A child topic of a search result.
 */
public class EcareTopic {
    public String Id;
    public String Title;
    public String Description;
}
