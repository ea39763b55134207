/*
 * Receives the selected state a ListItemSelectComponent is left in after each tap.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

interface ListItemSelectComponentDelegate {
    fun didSelectListItem(isSelected: Boolean)
}
