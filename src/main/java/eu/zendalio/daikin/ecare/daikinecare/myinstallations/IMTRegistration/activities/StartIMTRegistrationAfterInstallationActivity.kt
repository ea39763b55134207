/*
 * Shows a thank-you screen after an installation, keeping the installation id and service partner
 * name from the launching intent. Both buttons and the back key go through one navigation method,
 * which either just closes the screen or opens the installation detail screen with a flag saying
 * whether to continue into IMT registration.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.PrimaryButton
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity

class StartIMTRegistrationAfterInstallationActivity : BaseActivity() {

    var servicePartnerName: String? = null
    /**
     * Set only when the intent carries a String id, yet navigation always reads it, so the
     * launching intent must supply it.
     */
    lateinit var installationId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start_imtregistration_after_installation)

        // The safe cast gives null for a missing or non-String extra, which leaves the field
        // unassigned.
        val extraId = intent.getSerializableExtra(IntentKey.ExtraInstallationId) as? String

        extraId?.let {
            installationId = it
        }

        val extraServicePartnerName = intent.getSerializableExtra(IntentKey.ExtraServicePartnerName) as? String

        extraServicePartnerName?.let {
            servicePartnerName = it
        }

        // set title
        title = getString(R.string.thank_you)

        // The primary button asks the detail screen to go on into IMT registration; the secondary
        // button does not.
        findViewById<PrimaryButton>(R.id.primaryButton).setOnClickListener {
            navigateToInstallationDetailOrOverview(true)
        }

        findViewById<Button>(R.id.secondaryButton).setOnClickListener {
            navigateToInstallationDetailOrOverview(false)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Back therefore acts like the secondary button: after super closes this screen, a missing
        // partner name still opens the detail screen.
        navigateToInstallationDetailOrOverview(false)
    }

    fun navigateToInstallationDetailOrOverview(redirectToIMTRegistration: Boolean) {

        // without a redirect and with a known service partner, this screen just closes
        if (!redirectToIMTRegistration && !servicePartnerName.isNullOrEmpty()) {
            finish()
        } else {

            // Reached when redirect is true or the name is null or empty; for example, false with
            // a null name opens the details with the flag false and a null name.
            val intent = Intent(this, ShowInstallationDetailActivity::class.java)
            intent.putExtra(ShowInstallationDetailActivity.InstallationIdIntentKey, installationId)
            intent.putExtra(ShowInstallationDetailActivity.RedirectToIMTRegistrationIntentKey, redirectToIMTRegistration)
            intent.putExtra(ShowInstallationDetailActivity.ServicePartnerNameIntentKey, servicePartnerName)

            startActivity(intent)
        }

    }

}
