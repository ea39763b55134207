package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

/**
 * Response wrapper of getRecentOrders.
 */
public class EpartsRecentOrderResponse {
    public EpartsRecentOrder[] recent;
}
