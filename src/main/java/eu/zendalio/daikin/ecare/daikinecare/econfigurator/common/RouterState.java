/*
 * Shared static navigation state: the last configuration the server returned and the title of the
 * page on screen, where null means open the first page.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.common;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.Econfiguration;

public class RouterState {
    public static Econfiguration currentEconfiguration;

    public static String currentEconfigurationPage;
}
