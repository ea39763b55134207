/*
 * Arguments for the root eDoctor search screen: collection name, session id, portal links, a cheat
 * sheet and the scopes on offer.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

public class EdoctorSearchRootArgs {
    public String collectionName;
    public String cheatSheet;
    public EdoctorBusinessPortalLink[] businessPortalLinks;
    public String sessionId;
    public String[] availableScopes;

    /**
     * The scopes parameter is stored as availableScopes, and the parameter order differs from the
     * field order.
     */
    public EdoctorSearchRootArgs(String collectionName, String sessionId, EdoctorBusinessPortalLink[] businessPortalLinks, String cheatSheet, String[] scopes) {
        this.collectionName = collectionName;
        this.sessionId = sessionId;
        this.businessPortalLinks = businessPortalLinks;
        this.cheatSheet = cheatSheet;
        this.availableScopes = scopes;
    }
}
