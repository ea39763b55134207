package eu.zendalio.daikin.ecare.daikinecare.general.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens: an AppCompat activity, for the support fragment manager, the
 * lifecycle owner and the AppCompat dialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
