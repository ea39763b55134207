/*
 * Shows a static help screen with the where_to_find title; ActivateSensorActivity opens it from
 * its underlined info button.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.os.Bundle

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity

class ActivateSensorInfoActivity : BaseActivity() {

    /**
     * Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activate_sensor_info)

        title = getString(R.string.where_to_find)
    }
}
