/*
 * Confirms and deletes an installation's energy-monitoring registration. onCreate takes the
 * installation from the intent and registers itself as the feedback component's delegate. The
 * primary button then calls deleteInstallation, and the secondary button goes back. A true result
 * opens installation detail and clears the activities above it. A false result or an error shows a
 * dialog and keeps the user here, so they can try again.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.FeedbackResultComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.FeedbackResultComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService
import java.lang.ref.WeakReference

class RemoveHEMRegistrationActivity : BaseActivity(), FeedbackResultComponentDelegate {

    lateinit var hemInstallation: HEMInstallation
    var installerHemService = InstallerHemService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_hemregistration)

        // The non-null assertion makes a missing or wrongly typed extra throw here, before the
        // screen is used.
        hemInstallation = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)!!
        title = getString(R.string.remove_hem_registration)

        val feedbackResultComponent = findViewById<FeedbackResultComponent>(com.daikineurope.ecare.ecareapp.R.id.feedbackResult)
        // The component holds this activity only weakly, so it calls the button methods only while
        // the activity is alive.
        feedbackResultComponent.delegate = WeakReference(this)
    }

    // region =====  FeedbackResultComponentDelegate  =====
    override fun primaryButtonClicked() {
        val hemInstallationId = hemInstallation.installationId
        // With a null installation id the button does nothing and shows no message.
        if (hemInstallationId != null) {
            installerHemService.deleteInstallation(hemInstallationId,
                    object : ServiceResultListener<Boolean> {
                        override fun onResponse(boolean: Boolean) {
                            // A false reply is handled like a failed request.
                            if (boolean) {
                                goToInstallationDetail()
                            } else {
                                handleLoadingError()
                            }
                        }

                        override fun onError(errorMessage: String?) {
                            handleLoadingError()
                        }
                    })
        }
    }

    override fun secondaryButtonClicked() {
        onBackPressed()
    }
    // endregion


    private fun goToInstallationDetail() {
        val intent = Intent(this, ShowInstallationDetailActivity::class.java)
        // CLEAR_TOP removes activities stacked above an existing detail instance, so back does not
        // return to this screen or the sensor overview.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(ShowInstallationDetailActivity.InstallationIdIntentKey, hemInstallation.installationId)
        startActivity(intent)
    }

    // region =====  DIALOG  =====
    private fun handleLoadingError() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.error))
        builder.setMessage(getString(R.string.removing_hem_registration_error))
        // The only button just dismisses the dialog and leaves the user here, where the primary
        // button can be pressed again.
        builder.setNeutralButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    // endregion  =====  DIALOG  =====
}
