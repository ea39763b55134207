/*
 * Holds one commissioning procedure: its id, title, bundle folder and entry page.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

class CommissioningProcedure(val id: String?, val title: String?, val bundle: String?, val index: String?)
