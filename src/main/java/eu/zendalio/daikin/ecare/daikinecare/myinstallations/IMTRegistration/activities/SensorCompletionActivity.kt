/*
 * Reads a HEM installation from the launching intent and immediately runs a two-step save. First
 * the installer service saves the installation; only if it answers true are the sensor MAC
 * addresses then sent through the SBM service. Both steps report back through
 * ServiceResultListener callbacks. A false answer or an error from either step ends in the same
 * error dialog. The sensor overview opens only after both steps return true.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.HemInstallationSBMService
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService
import java.io.Serializable

class SensorCompletionActivity : BaseActivity() {

    lateinit var hemInstallation: HEMInstallation

    // Service instances for API calls
    var installerHemService = InstallerHemService()
    var hemInstallationSBMService = HemInstallationSBMService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor_completion)
        // The safe cast followed by !! throws if the extra is missing or of another type. It must
        // run before completeRegistration, because both service calls read this lateinit field.
        hemInstallation = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)!!

        title = getString(R.string.complete_sensor_registration)
        completeRegistration()
    }

    /**
     * Complete the sensor registration process by saving the installation
     */
    private fun completeRegistration() {
        installerHemService.saveInstallation(hemInstallation, this, object : ServiceResultListener<Boolean> {
            override fun onResponse(response: Boolean) {
                saveRegistrationSuccess(response)
            }

            override fun onError(errorMessage: String?) {
                handleSaveError(errorMessage)
            }
        })
    }

    /**
     * Send sensor MAC addresses to SBM
     */
    private fun sendMacAddressesToSBM() {
        // This is the second step, reached only from saveRegistrationSuccess with true, so the
        // installation has already been saved when the addresses are sent.
        hemInstallationSBMService.saveHEMSensorMacAddresses(hemInstallation, this, object : ServiceResultListener<Boolean> {
            override fun onResponse(response: Boolean) {
                // A false answer here goes through registrationCompleted(false) to handleSaveError
                // with an empty message, so the generic failure text is shown.
                registrationCompleted(response)
            }

            override fun onError(errorMessage: String?) {
                handleSaveError(errorMessage)
            }
        })
    }

    /**
     * Handle successful installation save
     */
    private fun saveRegistrationSuccess(success: Boolean) {
        // After a successful installer save, the sensor MAC addresses are sent to SBM before
        // completing.
        if (success) {
            sendMacAddressesToSBM()
        } else {
            registrationCompleted(success)
        }
    }

    /**
     * Handle registration completion
     */
    private fun registrationCompleted(success: Boolean) {
        if (success) {
            // Navigate to sensor overview
            val intent = Intent(this, IMTSensorOverviewActivity::class.java)
            // With CLEAR_TOP, an overview instance already in the back stack is brought forward
            // and the activities above it, including this one, are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(IntentKey.ExtraHEMReturnFromCompletion, true)
            intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallation as Serializable)
            startActivity(intent)
        } else {
            // The empty string carries no message, so handleSaveError falls back to the resource
            // text.
            handleSaveError("")
        }
    }

    /**
     * Handle save/send error
     */
    private fun handleSaveError(errorMessage: String?) {
        // A null message from onError and an empty one are handled alike, both falling back to the
        // generic failure string.
        val message = if (!errorMessage.isNullOrEmpty()) {
            errorMessage
        } else {
            getString(R.string.complete_sensor_registration_save_failed_message)
        }

        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.error))
            setMessage(message)
            // Confirming leaves this screen through the back action; nothing retries the save.
            setPositiveButton(R.string.ok) { _, _ ->
                onBackPressed()
            }
        }.show()
    }
}
