/*
 * Callback contract through which StickyFooterComponent reports presses of its button.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

interface StickyFooterComponentDelegate {
    fun stickyFooterButtonClicked()
}
