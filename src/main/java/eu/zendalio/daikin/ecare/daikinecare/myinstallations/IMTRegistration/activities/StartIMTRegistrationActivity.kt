/*
 * Entry screen for heating energy monitoring registration: it takes the installation from its
 * intent and, when the feedback component's primary button is pressed, forwards that same
 * installation to HEMActivationHomeInfoActivity.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.FeedbackResultComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_start_imtregistration.*

class StartIMTRegistrationActivity : BaseActivity(), FeedbackResultComponentDelegate {

    lateinit var hemInstallation: HEMInstallation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_imtregistration)

        // Throws a NullPointerException if the extra is missing or is not a HEMInstallation, so
        // callers must always supply it.
        val extraHEMInstallation = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)!!
        hemInstallation = extraHEMInstallation

        title = getString(R.string.heating_energy_monitoring)

        // Held through a WeakReference, so the component reaches this activity's button callbacks
        // without keeping the activity alive.
        feedbackResult.delegate = WeakReference(this)
    }

    override fun primaryButtonClicked() {
        val intent = Intent(this, HEMActivationHomeInfoActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallation)
        startActivity(intent)
    }

    override fun secondaryButtonClicked() {

    }
}
