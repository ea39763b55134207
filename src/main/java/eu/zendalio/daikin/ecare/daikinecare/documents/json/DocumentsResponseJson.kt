/*
 * Top-level documents response, wrapping a tree that may be absent.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.json

class DocumentsResponseJson(
    val tree: DocumentsTreeJson?
)
