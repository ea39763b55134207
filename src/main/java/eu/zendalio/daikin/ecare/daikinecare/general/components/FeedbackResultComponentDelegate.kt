/*
 * Receives the two button clicks of FeedbackResultComponent, one method for each button.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

interface FeedbackResultComponentDelegate {
    fun primaryButtonClicked()
    fun secondaryButtonClicked()
}
