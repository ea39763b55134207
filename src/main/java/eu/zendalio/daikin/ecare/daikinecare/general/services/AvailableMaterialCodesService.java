/*
 * Asynchronous source of material code strings, delivered through a ServiceResultListener.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;

public interface AvailableMaterialCodesService {
    void retrieveAll(ServiceResultListener<String[]> resultListener);
}
