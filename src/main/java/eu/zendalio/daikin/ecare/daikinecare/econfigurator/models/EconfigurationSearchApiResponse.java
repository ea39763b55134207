/*
 * Response model holding search results as plain strings.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

public class EconfigurationSearchApiResponse {
    public String[] results;
}
