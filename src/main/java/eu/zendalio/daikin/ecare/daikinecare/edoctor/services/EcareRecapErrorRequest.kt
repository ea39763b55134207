/*
 * Request data with material codes, a result language with an optional fallback language, and an
 * optional error code.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.services

class EcareRecapErrorRequest(
    val materialCodes: Array<String>,
    val contentResultLanguage: String,
    val errorCode: String?,
    val contentResultLanguageFallback: String?
)
