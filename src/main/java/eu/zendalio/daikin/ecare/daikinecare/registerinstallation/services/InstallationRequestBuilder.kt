/*
 * Turns the units entered for an installation into request units. Filled units carry their type,
 * material and serial, plus the panel count when the unit is a solar pump. An unfilled unit is
 * kept, with empty material and serial, only when its template type allows that.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductrangeUnit
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequestUnit

class InstallationRequestBuilder {
    /**
     * The output keeps the order of state and may be shorter. An unfilled unit whose type has no
     * match in template is dropped.
     */
    fun buildUnits(state: Array<InstallationUnit>, template: Array<ProductrangeUnit>): Array<CreateInstallationRequestUnit> {
        val installations = mutableListOf<CreateInstallationRequestUnit>()
        state.forEach {
            // add unit when all required fields are filled
            if (it.isFilled() == true) {
                val unit = CreateInstallationRequestUnit()
                unit.type = it.type
                unit.material = it.material_code
                unit.serial = it.serial_number
                if (it.isSolarPump()) {
                    unit.numberOfPanels = "${it.solar_panel_count.solarPanelCount}"
                }
                installations.add(unit)
            }
            else {
                // add unit without serial and material when its type needs neither and allows only one
                val productType = template.find { x -> x.type == it.type }
                // Example: an unfilled unit whose template type has serial_and_material_required
                // false and maximum_number 1 is sent with empty material and serial; with
                // maximum_number 3 it is skipped.
                val optionalTank =  productType?.serial_and_material_required == false && productType?.maximum_number == 1
                if (optionalTank) {
                    val unit = CreateInstallationRequestUnit()
                    unit.type = it.type
                    unit.material = ""
                    unit.serial = ""
                    installations.add(unit)
                }
            }

        }
        return installations.toTypedArray()
    }
}
