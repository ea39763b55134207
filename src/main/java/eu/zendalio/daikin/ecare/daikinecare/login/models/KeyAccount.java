/*
 * Key account data: id, name and an array of its projects.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class KeyAccount {
    public String id;
    public String name;
    public KeyAccountProject[] projects;
}
