/*
 * Models one file or folder in the documents manifest, where a folder holds its nested entries in
 * children. queryChildren keeps the direct child documents whose names match, and countSubfiles
 * counts documents at every depth.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.models

import java.util.Date
import java.util.Locale

class DocumentsManifestItem(
	val id: String,
	val isDocument: Boolean,
	val name: String?,
	val date_modified: Date?,
	val children: List<DocumentsManifestItem>?,
	val url: String?,
	val file_name: String?
) {
	fun queryChildren(query: String) : List<DocumentsManifestItem> {
		// Looks only one level deep and drops folders. Null children give an empty list.
		return children?.filter { it.isDocument && it.matchesQuery(query) } ?: listOf()
	}

	fun matchesQuery(query: String) : Boolean {
		if (name == null)
			return false
		// Only the name is lowercased, so the query must already be lowercase to match. A null
		// name never matches.
		return name.lowercase(Locale.getDefault()).contains(query)
	}

	fun countSubfiles() : Int {
		if (isDocument)
			return 0
		else
			return this.fileCount(this)
	}

	// Counts the documents in the folder and, recursively, in all its subfolders
	fun fileCount(folder : DocumentsManifestItem) : Int {
		var c = 0
		folder.children?.forEach { if (it.isDocument) c++ }
		folder.children?.filter { !it.isDocument }?.forEach {
			c += fileCount(it)
		}
		return c
	}

}
