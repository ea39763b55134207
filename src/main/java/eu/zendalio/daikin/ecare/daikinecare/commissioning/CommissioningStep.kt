/*
 * One stored step setting per procedure and step id; isHidden true marks it hidden.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

class CommissioningStep(val procedureId: String?, val stepId: String?, val isHidden: Boolean?)
