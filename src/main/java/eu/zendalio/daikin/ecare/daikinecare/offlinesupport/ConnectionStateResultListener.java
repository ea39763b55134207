/*
 * Callback pair for the reachability check; exactly one of them is called per check.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

public interface ConnectionStateResultListener {

    void isOnline();
    void isOffline();
}
