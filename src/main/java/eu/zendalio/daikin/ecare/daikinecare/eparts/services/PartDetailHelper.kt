/*
 * Maps a stored integer style code back to its content style, or null.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

class PartDetailHelper {

  fun getContentStyle(style: Int): PartDetailContentStyle? =
    PartDetailContentStyle.from(style)
}
