/*
 * Shows the intro screen of the request-for-assistance flow, with one button that opens the
 * installation list in selection mode. goToInstallationList starts MyInstallationsActivity with
 * filter set to none and ExtraRFASelectInstallationFlow set to true. The intro activity is not
 * finished, so back returns here from the list.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities

import android.content.Intent
import android.os.Bundle

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.PrimaryButton
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.MyInstallationsActivity

class RequestForAssistanceIntroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_for_assistance_intro)
        title = getString(R.string.rfa_intro_title)

        findViewById<PrimaryButton>(R.id.selectInstallationButton).setOnClickListener {
            goToInstallationList()
        }
    }

    fun goToInstallationList() {
        val myInstallationsIntent = Intent(this, MyInstallationsActivity::class.java)
        myInstallationsIntent.putExtra("filter", "none")
        myInstallationsIntent.putExtra(IntentKey.ExtraRFASelectInstallationFlow, true)

        startActivity(myInstallationsIntent)
    }

}
