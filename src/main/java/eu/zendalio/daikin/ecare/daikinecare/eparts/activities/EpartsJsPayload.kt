/*
 * Payload with an optional action name and optional EpartsJsPayloadData holding an id and part
 * key.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities

class EpartsJsPayload(
	val action: String?,
	val data: EpartsJsPayloadData?
)
