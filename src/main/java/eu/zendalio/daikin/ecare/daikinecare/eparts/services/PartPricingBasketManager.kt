package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * Every operation reads saved credentials first and asks for them through the listener when none
 * exist.
 */
interface PartPricingBasketManager {

  /**
   * call eparts to apply price to the parts currently in the basket
   */
  fun applyPriceAll()

  /**
   * call eparts to apply price to the part identified by the identifier
   */
  fun applyPrice(identifier: String)

  /**
   * call eparts to order the parts currently in the basket
   */
  fun sendOrderToEpartsAccount()
}
