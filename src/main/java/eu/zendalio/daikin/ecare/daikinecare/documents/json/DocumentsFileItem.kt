/*
 * Holds one document entry from the documents response, and any field may be missing.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.json

import java.util.Date

class DocumentsFileItem(
    val id: String?,
    val name: String?,
    val folder_id: String?,
    val asset_id: String?,
    val file_name: String?,
    val url: String?,
    val date_modified: Date?
)
