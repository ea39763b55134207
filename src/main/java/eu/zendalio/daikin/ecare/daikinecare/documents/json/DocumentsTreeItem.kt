/*
 * One folder in the response tree, holding nested folders and documents.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.json

class DocumentsTreeItem(
    val id: String?,
    val name: String?,
    val parent_id: String?,
    val folders: List<DocumentsTreeItem>?,
    val documents: List<DocumentsFileItem>?
)
