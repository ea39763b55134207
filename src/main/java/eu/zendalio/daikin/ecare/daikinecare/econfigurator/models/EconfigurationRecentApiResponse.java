/*
 * Response model wrapping the array of recent configuration summaries.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

public class EconfigurationRecentApiResponse {
    public EconfigurationOverview[] configurations;
}
