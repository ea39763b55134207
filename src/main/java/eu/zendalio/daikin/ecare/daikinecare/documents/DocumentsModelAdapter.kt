/*
 * Turns the JSON documents tree into the manifest model. The overload taking the whole tree builds
 * the top level. The overload taking a single folder recurses through its subfolders, so the
 * output keeps the input's nesting. At every level folders come first and documents second, each
 * group sorted by name, and entries without an id are dropped.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents

import eu.zendalio.daikin.ecare.daikinecare.documents.json.DocumentsTreeItem
import eu.zendalio.daikin.ecare.daikinecare.documents.json.DocumentsTreeJson
import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifest
import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifestItem

import java.util.Date

class DocumentsModelAdapter {

    fun convert(model: DocumentsTreeJson?): DocumentsManifest {
        val children = mutableListOf<DocumentsManifestItem>()

        if (model == null) {
            return DocumentsManifest(listOf())
        }

        // First, folders out of the tree
        val flds = model.folders?.sortedBy { it.name }
        flds?.forEach { folder ->
            val manifestFolder = this.convert(folder)
            // A folder without an id comes back null and is skipped together with everything below
            // it.
            if (manifestFolder != null) {
                children.add(manifestFolder)
            }
        }

        // Then, all documents out of the tree
        val docs = model.documents?.sortedBy { it.name }
        docs?.forEach { doc ->
            if (doc.id != null) {
                // A document with no modification date gets the current time, so every kept
                // document carries a date.
                children.add(
                    DocumentsManifestItem(
                        id = doc.id!!,
                        isDocument = true,
                        name = doc.name,
                        date_modified = doc.date_modified ?: Date(),
                        children = null,
                        url = doc.url,
                        file_name = doc.file_name
                    )
                )
            }
        }

        return DocumentsManifest(children)
    }

    /**
     * Recursion depth follows the folder nesting of the JSON.
     */
    fun convert(folder: DocumentsTreeItem): DocumentsManifestItem? {
        if (folder.id == null) {
            return null
        }

        val children = mutableListOf<DocumentsManifestItem>()

        val flds = folder.folders?.sortedBy { it.name }
        flds?.forEach { subFolder ->
            val manifestFolder = this.convert(subFolder)
            if (manifestFolder != null) {
                children.add(manifestFolder)
            }
        }

        val docs = folder.documents?.sortedBy { it.name }
        docs?.forEach { doc ->
            if (doc.id != null) {
                children.add(
                    DocumentsManifestItem(
                        id = doc.id!!,
                        isDocument = true,
                        name = doc.name,
                        date_modified = doc.date_modified ?: Date(),
                        children = null,
                        url = doc.url,
                        file_name = doc.file_name
                    )
                )
            }
        }

        // Folders carry no date, url or file name. An empty folder still gets an empty children
        // list rather than null, which is what tells it apart from a document.
        return DocumentsManifestItem(
            id = folder.id!!,
            isDocument = false,
            name = folder.name,
            date_modified = null,
            children = children,
            url = null,
            file_name = null
        )
    }
}
