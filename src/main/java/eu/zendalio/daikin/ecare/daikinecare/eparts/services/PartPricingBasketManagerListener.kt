/*
 * Callbacks a pricing basket manager reports to: credential requests, pricing results and order
 * outcomes.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

interface PartPricingBasketManagerListener {

  fun askCredentials()

  fun success()

  fun errorGettingPrice(status: String?)

  fun successOrderPlaced(reference: String?)

  fun errorPlacingOrder(status: String?)
}
