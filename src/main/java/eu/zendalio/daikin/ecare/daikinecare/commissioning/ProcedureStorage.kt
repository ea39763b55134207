package eu.zendalio.daikin.ecare.daikinecare.commissioning

/**
 * Maps material codes to procedures, as parsed from the asset file.
 */
class ProcedureStorage(val materialCodes: Array<ProcedureStorageMaterialCodes>?)
