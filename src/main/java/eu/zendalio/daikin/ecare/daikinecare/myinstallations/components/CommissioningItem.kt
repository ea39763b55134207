/*
 * Keys for the three commissioning rows that InstallationCommissioningDetail requests from its
 * factory.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components

enum class CommissioningItem
{
    Code,
    CommissionedDate,
    CommissioningCheckDate,
}
