/*
 * Request body for the commissioning create call: installation, professional and assistant date.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

class CreateCommissionedInstallation(val installationId: String, val professionalId: String, val commissioningAssistantDate: String)
