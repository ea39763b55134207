/*
 * Holds the list of top-level manifest entries, which is never null.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.models

class DocumentsManifest(
    val items: List<DocumentsManifestItem>
)
