/*
 * Callback contract through which ToggleTextComponent reports which of its two buttons was tapped.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

interface ToggleTextComponentDelegate {
    fun leftToggleSelected()
    fun rightToggleSelected()
}
