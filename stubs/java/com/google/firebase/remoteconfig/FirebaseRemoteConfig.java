// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, which the registry does not
// serve). No Remote Config backend can be reached here: the active values are the ones kept in the
// SharedPreferences file "firebase_remote_config" of the default FirebaseApp (where a test puts the
// values it needs), fetchAndActivate finds nothing new, and a key without a value reads as "", as
// with the real one.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseRemoteConfig {

    private final SharedPreferences activeValues;

    private FirebaseRemoteConfig(Context context) {
        activeValues = context.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE);
    }

    /**
     * Throws IllegalStateException while no default FirebaseApp is initialised.
     */
    public static FirebaseRemoteConfig getInstance() {
        // This stub builds a new instance on each call, unlike Firebase, which returns the one
        // instance of the default app.
        return new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * Completes with false: nothing new was fetched, the active values stay.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        return activeValues.getString(key, "");
    }
}
