/*
 * Callbacks for sensor row taps, telling only which kind of row was tapped, with no sensor passed.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters

/**
 * Receives row taps from SensorsRecyclerViewAdapter: a sensor still to activate, or an activated
 * one.
 */
interface SensorsRecyclerViewItemDelegate {
    fun activateSensorClicked()
    fun goToSensorDetailClicked()
}
