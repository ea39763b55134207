/*
 * Declares a single buttonClicked callback for implementers to receive button presses.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

interface ThreeTextButtonIconComponentDelegate {
    fun buttonClicked()
}
