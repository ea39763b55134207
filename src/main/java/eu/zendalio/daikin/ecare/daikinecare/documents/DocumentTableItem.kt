/*
 * One list row: either a manifest entry or a section header.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents

import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifestItem

class DocumentTableItem(
    val documentItem: DocumentsManifestItem?,
    val header: String?
)
