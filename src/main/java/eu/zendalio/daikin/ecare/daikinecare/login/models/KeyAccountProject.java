/*
 * Data holder for one key account project, identified by id and name.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class KeyAccountProject {
    public String id;
    public String name;
}
