/*
 * Carries one nullable flag, exists, for an installation's econfigurator status.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models

class InstallationEconfigStatus(val exists: Boolean?) {
}
