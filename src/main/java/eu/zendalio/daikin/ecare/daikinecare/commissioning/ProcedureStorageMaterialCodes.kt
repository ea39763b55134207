package eu.zendalio.daikin.ecare.daikinecare.commissioning

/**
 * One procedure together with all the material codes that select it.
 */
class ProcedureStorageMaterialCodes (val procedureId: String?, val materialCodes: Array<String>?)
