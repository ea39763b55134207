/*
 * Holds a commissioning date and a list of scanned page files, with helpers to find and add pages
 * and to serialize or copy the whole object through Gson.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

public class AddedCommissioningData {
    public Date commissioning_date;
    public ArrayList<AddedCommissioningFile> scanned_pages;

    public String serialize(){
        return new Gson().toJson(this);
    }

    /**
     * Returns the position of the first page whose file_id equals the argument, or -1.
     * scanned_pages must be non-null, which newInstance ensures.
     */
    public int indexOfScannedPage(String file_id){
        for(AddedCommissioningFile file : scanned_pages){
            if(file.file_id.equals(file_id)){
                return scanned_pages.indexOf(file);
            }
        }
        return -1;
    }

    /**
     * Appends a page without checking for duplicates, so adding the same file_id twice leaves two
     * entries.
     */
    public void addPage(String file_id, String full_path) {
        AddedCommissioningFile scannedPage = new AddedCommissioningFile();
        scannedPage.file_id = file_id;
        scannedPage.full_path = full_path;
        scanned_pages.add(scannedPage);
    }

    /**
     * A JSON round trip gives a copy that shares no objects with this one.
     */
    public AddedCommissioningData copy() {
        Gson gson = new Gson();
        String asString = gson.toJson(this);
        return gson.fromJson(asString, AddedCommissioningData.class);
    }

    public static AddedCommissioningData newInstance() {
        AddedCommissioningData result = new AddedCommissioningData();
        result.commissioning_date = new Date();
        result.scanned_pages = new ArrayList<>();
        return result;
    }
}
