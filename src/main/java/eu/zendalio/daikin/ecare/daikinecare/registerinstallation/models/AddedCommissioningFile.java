/*
 * Plain holder that pairs a file id with its full path.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class AddedCommissioningFile {
    public String file_id;
    public String full_path;
}
