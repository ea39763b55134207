/*
 * Response model saying whether a model exists and whether it can have a tank, listing the tank
 * options, and flagging whether a commissioning check applies.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

public class EconfigurationModelExistsApiResponse {
    public EconfigPossibleTank[] possibleTanks;
    public boolean modelExists;
    public boolean canHaveTank;
    public boolean hasCommissioningCheck;
}
