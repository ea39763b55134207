/*
 * Mutable holder for a part's price and currency, both null until set.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

class EpartsPartPrice {
    var price: Float? = null
    var currency: String? = null
}
