/*
 * Root of the response tree, with top-level folders and documents that may each be null.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.json

class DocumentsTreeJson(
    val folders: List<DocumentsTreeItem>?,
    val documents: List<DocumentsFileItem>?
)
