/*
 * Leaving eDoctor sends the user back to the overview screen via Router.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import android.content.Context;

public class EdoctorQuitter {
    public void handleQuit(Context context) {
        Router.goToOverview(context);
    }
}
