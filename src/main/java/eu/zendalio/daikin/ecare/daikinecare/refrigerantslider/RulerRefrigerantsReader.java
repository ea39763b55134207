/*
 * Loads the refrigerant data set from a JSON asset and parses it with Gson into a
 * RulerRefrigerantStorageContainer. The asset name is built from the app's locale code, with
 * refrigerants.json used when no root asset name contains the localized name.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantStorageContainer;

import java.io.IOException;
import java.io.InputStream;

public class RulerRefrigerantsReader {
    public RulerRefrigerantStorageContainer read(Context context) {
        RulerRefrigerantStorageContainer result = null;

        String json = getAssetJsonData(context);

        Gson g = new Gson();
        // When reading failed, json is null and Gson returns null for null input, so callers of
        // read can receive null.
        result = g.fromJson(json, RulerRefrigerantStorageContainer.class);

        return result;
    }

    private String getAssetJsonData(Context context) {
        String json = null;
        String endings = "refrigerants_" + LanguageMap.daikinLocale() + ".json";
        try {
            // fall back to the default file when no localized asset exists
            boolean found = false;
            for (String s : context.getAssets().list("")) {
                // A substring match on the root asset names decides whether the localized file
                // name is kept for the open call below.
                if (s.contains(endings)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                endings = "refrigerants.json";
            }
            InputStream is = context.getAssets().open(endings);

            // The buffer is sized from available() and filled by a single read call, and the bytes
            // are decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Read errors are printed and turned into a null result instead of an exception.
            return null;
        }
        return json;
    }

    
}
