/*
 * Data part of EpartsJsPayload, holding an optional id and an optional part key.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities

class EpartsJsPayloadData(
	val id: String?,
	val partKey: String?
)
