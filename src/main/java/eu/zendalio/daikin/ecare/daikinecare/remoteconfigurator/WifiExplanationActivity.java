/*
 * Shows the Wi-Fi explanation screen, and its footer button starts
 * WifiConfigurationStorageActivity. On the tap, the files in this class's own read-once holder are
 * copied into the next activity's holder. Whatever calls setData here must do so before the button
 * is tapped, or null is passed on.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Intent;
import android.os.Bundle;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponentDelegate;

import java.io.File;
import java.lang.ref.WeakReference;

public class WifiExplanationActivity extends BaseActivity implements StickyFooterComponentDelegate {

    private StickyFooterComponent stickyFooterComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_explanation);

        stickyFooterComponent = (StickyFooterComponent)findViewById(com.daikineurope.ecare.ecareapp.R.id.stickyFooter);
        // The activity is its own footer delegate and is handed over as a weak reference; the
        // footer calls stickyFooterButtonClicked when its button is tapped.
        stickyFooterComponent.setDelegate(new WeakReference<StickyFooterComponentDelegate>(this));

        stickyFooterComponent.setButtonText(R.string.wifi_explanation_button);
    }

    @Override
    public void stickyFooterButtonClicked() {
        // Copies the files into the next activity's holder and keeps them here, so returning here
        // and pressing the button again passes them once more.
        File[] files = ConfigurationFiles.getData();
        // getData has just cleared the field, so storing the files again keeps them for a later
        // tap.
        ConfigurationFiles.setData(files);
        WifiConfigurationStorageActivity.ConfigurationFiles.setData(files);

        Intent intent = new Intent(this, WifiConfigurationStorageActivity.class);
        startActivity(intent);
    }

    /**
     * Same read-once holder as the storage activity's, but it is a separate instance with its own
     * field.
     */
    public enum ConfigurationFiles {
        INSTANCE;

        private File[] configurationFiles;

        public static void setData(final File[] configurationFiles)
        {
            INSTANCE.configurationFiles = configurationFiles;
        }


        public static File[] getData()
        {
            File[] configurations = INSTANCE.configurationFiles;
            INSTANCE.configurationFiles = null;
            return configurations;
        }
    }
}
