/*
 * Numbers the banner styles; AlertBannerComponent matches these values against its style
 * attribute.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

enum class AlertBannerStyle(val value: Int) {
    GOOD(0),
    WARNING(1),
    ERROR(2)
}
