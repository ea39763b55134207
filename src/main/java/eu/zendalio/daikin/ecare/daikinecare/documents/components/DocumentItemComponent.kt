/*
 * Lets document list views be filled from one DocumentTableItem through a single set call.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.components

import eu.zendalio.daikin.ecare.daikinecare.documents.DocumentTableItem

interface DocumentItemComponent {
    fun set (item: DocumentTableItem)
}
