/*
 * Pairs a test for whether a Request is handled with building its Response.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

interface RequestHandler {
    fun shouldHandleRequest(request: Request): Boolean

    fun handleRequest(request: Request): Response
}
