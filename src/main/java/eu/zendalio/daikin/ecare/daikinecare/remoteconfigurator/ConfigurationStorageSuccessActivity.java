/*
 * Confirms that the configuration was stored and sends the user back to RootContainer. The back
 * button and the done menu item both go there instead of returning to the previous screen.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

public class ConfigurationStorageSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_storage_success);
        setTitle(R.string.title_apply_configuration);
    }

    @Override
    public void onBackPressed() {
        goBackToEconfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_configuration_storage_success, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.done) {
            goBackToEconfig();
        }

        // Every item is reported as handled, including ones other than done.
        return true;
    }

    /**
     * CLEAR_TOP closes the activities above an existing RootContainer so the storage screens leave
     * the back stack, and finish also closes this one.
     */
    private void goBackToEconfig() {
        Intent intent = new Intent(this, RootContainer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
