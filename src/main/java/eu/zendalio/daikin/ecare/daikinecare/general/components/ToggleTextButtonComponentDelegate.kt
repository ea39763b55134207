/*
 * Callback that ToggleTextButtonComponent invokes whenever it switches state.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

interface ToggleTextButtonComponentDelegate {
    fun didSelectButton()
}
