/*
 * String constants naming the two configuration modes, easy and advanced.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.requests;

public class EconfigMode {
    public static String Easy = "easy";
    public static String Advanced = "advanced";
}
