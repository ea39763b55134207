/*
 * Callback for part detail loading that reports success with an optional content list, or an
 * error.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

interface EpartsPartDetailrListener {
    fun success(content: List<PartDetailContent>?)
    fun errorPartDetailContent()
}
