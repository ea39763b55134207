/*
 * Looks up commissioning procedures and keeps per-step hidden flags in settings. The procedure
 * list is a fixed in-code array with one entry. searchModel maps a scanned code's material number
 * to a procedure id through the bundled procedures.json, then resolves that id against the list.
 * hideStep, unhideStep and getHiddenSteps each read the whole stored step array, and the first two
 * write it back, keyed on the pair of procedure id and step id.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.content.Context

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService

class ProcedureFinder(val context: Context) {

    val storageReader = ProcedureStorageReader()

    /**
     * A new array, with the title resolved from resources, is built on every call.
     */
    fun getProcedures(): Array<CommissioningProcedure> {
        return arrayOf(
                CommissioningProcedure(
                        "1",
                        context.getString(R.string.commissioning_procedure_1_title),
                        "proc1.bundle",
                        "index.html"
                )
        )
    }

    fun getProcedureById(id: String): CommissioningProcedure? {
        return getProcedures().filter { x -> x.id == id }.firstOrNull()
    }

    fun searchModel(model: QrCodeParser.QrCodeValue): CommissioningProcedure? {
        val procedureStorage = storageReader.read(context)
        // The first entry whose code list contains the material number wins; a null top-level list
        // gives null, but an entry with a null code list throws.
        val procedureId = procedureStorage.materialCodes?.filter { x -> x.materialCodes!!.contains(model.material_number) }?.map{ it.procedureId }?.firstOrNull()
        // A null or empty id yields no procedure, as does an id not found in getProcedures.
        if (!procedureId.isNullOrEmpty()) {
            return getProcedureById(procedureId)
        } else return null
    }

    fun hideStep(procedureId: String?, stepId: String?) {
        val stepsRaw = SettingsService.getCommissioningSteps() ?: arrayOf()

        // build a list of all settings except the relevant one
        val steps = stepsRaw.filter { x-> !(x.procedureId == procedureId && x.stepId == stepId) }.toMutableList()

        // add new entry
        steps.add(CommissioningStep(procedureId, stepId, true))

        // re-build array
        SettingsService.setCommissioningSteps(steps.toTypedArray())
    }

    /**
     * Unhiding deletes the entry instead of storing isHidden false, so the step falls back to
     * having no setting.
     */
    fun unhideStep(procedureId: String?, stepId: String?) {
        val stepsRaw = SettingsService.getCommissioningSteps() ?: arrayOf()

        // build a list of all settings except the relevant one
        val steps = stepsRaw.filter { x-> !(x.procedureId == procedureId && x.stepId == stepId) }.toMutableList()

        // re-build array
        SettingsService.setCommissioningSteps(steps.toTypedArray())
    }

    fun getHiddenSteps(procedureId: String?): Array<String> {
        val stepsRaw = SettingsService.getCommissioningSteps() ?: arrayOf()

        // The stepId null check here is what makes the non-null assertion below hold.
        val steps = stepsRaw.filter { x-> (x.procedureId == procedureId && x.stepId != null && x.isHidden == true) }

        return steps.map {x-> x.stepId!! }.toTypedArray()
    }
}
