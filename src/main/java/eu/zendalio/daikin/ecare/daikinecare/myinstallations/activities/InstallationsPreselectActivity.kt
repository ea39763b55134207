/*
 * Offers filtered entry points into the installation list, starts new installation registrations
 * and routes the registration wizard's result. Adding an installation goes straight to the wizard
 * when offline. When online it opens AddInstallationFragment with this activity as its handler,
 * and this activity's startNewInstallation and startChooseLeadForNewInstallation overrides start
 * the two paths. The lead path loads leads into leadsAdapter asynchronously, shows them in a
 * chooser, reloads the chosen lead's detail and starts the wizard with it. Because wizard launches
 * and the notification detail launch share one request code, onActivityResult uses the returned
 * extras to pick the follow-up screen or dialog.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ReconnectingHandlerActivity
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseBottomNavigationActivity
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.TypefaceUtil
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.StartIMTRegistrationAfterInstallationActivity
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.LeadChooserAdapter
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.dialogs.AddInstallationFragment
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.interfaces.InstallationStarterHandlerActivity
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.InstallationListRequestModel
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.Leads
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.BaseInstallationWizardActivity
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.OfflineInstallationService

import kotlinx.android.synthetic.main.activity_installations_preselect.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InstallationsPreselectActivity : BaseBottomNavigationActivity(), InstallationStarterHandlerActivity, ReconnectingHandlerActivity {


    /**
     * Null until startChooseLeadForNewInstallation first runs, and replaced by a new empty adapter
     * each time it runs; the leads callback and the chooser dialog dereference it with !!, so they
     * rely on that order.
     */
    private var leadsAdapter: LeadChooserAdapter? = null
    /**
     * Holds only the most recently enqueued leads call, so onDestroy can cancel it.
     */
    private var loadLeadListTask: Call<Leads>? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_installations_preselect)
        loadNavigation()
        // This activity implements ReconnectingHandlerActivity; its reconnectingFailed and
        // startReconnecting overrides at the end only toggle this bar's visibility.
        offlineBar.handlerActivity = this
        offlineBar.setConnectionStateResultListener(object : ConnectionStateResultListener {
            override fun isOffline() {

            }

            override fun isOnline() {

            }
        })

        // Marks the My Installations tab as the selected one in the bottom navigation.
        navigation.menu.findItem(R.id.navigation_myinstallations).isChecked = true

        // Runs only in onCreate, so a pending installation id is picked up when the activity is
        // created, not on each resume.
        handleNotificationPayload()

    }


    override fun onResume() {
        super.onResume()
        // Re-read on every resume from the global ConnectionState flag, so the bar matches the
        // current state after returning from another screen.
        if (ConnectionState.currentlyOnline) {
            offlineBar.visibility = View.GONE
        } else {
            offlineBar.visibility = View.VISIBLE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // See which child activity is calling us back.
        Log.i("zendalio", "resultCode: " + resultCode)
        Log.i("zendalio", "requestCode: " + requestCode)
        when (requestCode) {
            // NewInstallationRequestCode is used for both wizard launches and for the notification
            // detail launch, so results from any of them arrive here; the installation result is
            // read only when the result is RESULT_OK and an intent came back.
            IntentCodes.NewInstallationRequestCode -> if (resultCode == RESULT_OK && data != null) {
                val returnIntent = data
                if (returnIntent != null) {
                    val extras = returnIntent.extras
                    // If there are no extras, or the device is offline when the result arrives,
                    // none of the three cases below runs and nothing is shown.
                    if (extras != null && ConnectionState.currentlyOnline) { // 1. Case: No offline registration => new installation
                        // "data" carries the new installation id and "data-servicepartner" an
                        // optional partner name; either may be absent and come back as null.
                        val newInstallationId = extras.getString("data")
                        val servicePartnerName: String? = extras.getString("data-servicepartner")
                        // getBoolean returns false when the key is missing. A true flag wins over
                        // the id check, so IMT registration starts even when the id is null, and
                        // that null is passed on.
                        if (extras.getBoolean("hems_enabled")) {
                            // Start IMT-registration.
                            val startIMTRegistrationIntent = Intent(this, StartIMTRegistrationAfterInstallationActivity::class.java)


                            startIMTRegistrationIntent.putExtra(IntentKey.ExtraInstallationId, newInstallationId)
                            startIMTRegistrationIntent.putExtra(IntentKey.ExtraServicePartnerName, servicePartnerName)
                            // With FLAG_ACTIVITY_NO_HISTORY the IMT activity is not kept in the
                            // back stack once the user leaves it.
                            startIMTRegistrationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            startActivity(startIMTRegistrationIntent)
                        } else if (newInstallationId != null && newInstallationId != "") {

                            // 2. No hems, but an installation id was returned.
                            val detailActivityIntent = Intent(this@InstallationsPreselectActivity, ShowInstallationDetailActivity::class.java)
                            detailActivityIntent.putExtra(ShowInstallationDetailActivity.InstallationIdIntentKey, newInstallationId)
                            // Flags the detail screen as showing an installation that was just
                            // created.
                            detailActivityIntent.putExtra(ShowInstallationDetailActivity.NewInstallationIntentKey, true)
                            startActivity(detailActivityIntent)
                            // Passing 0 for both animations shows the detail screen without a
                            // transition.
                            overridePendingTransition(0, 0)
                        } else {
                            // 3. No hems, no installation id.

                            // If an offline-registration was published for service-developer check and servicePartnerName
                            // was handed over, show info dialog.
                            if (servicePartnerName != null && servicePartnerName != "") {
                                Log.i("zendalio", "servicePartnerName: " + servicePartnerName)

                                val registrationPublishedForPartnerString = this.getString(R.string.registration_published_for_partner)
                                // Built by plain concatenation: for partner "X" the message is the
                                // localized sentence, a space, "X" and a final period.
                                val infoMessage = registrationPublishedForPartnerString + " " + servicePartnerName + "."
                                AlertDialog.Builder(this)
                                        .setTitle(R.string.success)
                                        .setMessage(infoMessage)
                                        .create()
                                        .show()
                            }
                        }
                    }
                }
            } else {
                // Reached when the result is not RESULT_OK or no intent came back, for example
                // when the wizard is left with back and returns RESULT_CANCELED.
                Log.d("zendalio", "installation canceled")
            }
        }
        // The super call runs for every request code, after the wizard result handling above.
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The onSelect handlers take a View, so they can be bound as click handlers. Each opens
     * MyInstallationsActivity with a "filter" string, and that string is all that differs between
     * them.
     */
    fun onSelectErrorCodes(view: View) {
        val detailIntent = Intent(this@InstallationsPreselectActivity, MyInstallationsActivity::class.java)
        detailIntent.putExtra("filter", "errorCodes")
        startActivity(detailIntent)
    }

    fun onSelectInstallations(view: View) {
        val detailIntent = Intent(this@InstallationsPreselectActivity, MyInstallationsActivity::class.java)
        detailIntent.putExtra("filter", "none")
        startActivity(detailIntent)
    }


    fun onSelectWarningCodes(view: View) {
        val detailIntent = Intent(this@InstallationsPreselectActivity, MyInstallationsActivity::class.java)
        detailIntent.putExtra("filter", "warningCodes")
        startActivity(detailIntent)
    }

    fun onSelectLeads(view: View) {
        val detailIntent = Intent(this@InstallationsPreselectActivity, MyInstallationsActivity::class.java)
        detailIntent.putExtra("filter", "leads")
        startActivity(detailIntent)
    }

    /**
     * The incomplete entry sends the filter value "scanned", not a value named after the button.
     */
    fun onSelectIncomplete(view: View) {
        val detailIntent = Intent(this@InstallationsPreselectActivity, MyInstallationsActivity::class.java)
        detailIntent.putExtra("filter", "scanned")
        startActivity(detailIntent)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_preselect, menu)
        val user = SettingsService.getUser()
        // The add item is removed only when a stored user exists and is not allowed to add. With
        // no stored user the item stays, and menu!! requires a non-null menu.
        if (user != null && !user.canAddInstallations()) {
            menu!!.removeItem(R.id.addInstallation)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadLeadListTask != null) {
            // Cancelling the pending leads call routes it to onFailure, which only logs, so no
            // dialog is opened for a destroyed activity.
            loadLeadListTask!!.cancel()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.addInstallation) {
            startAddRegistration()
        }
        // Every item is reported as handled; only addInstallation triggers an action.
        return true
    }


    private fun startAddRegistration() {
        // The online branch lets the user choose how to start, including from a lead, which needs
        // the API. Offline, the wizard starts at once without a lead.
        if (ConnectionState.currentlyOnline) {
            val addInstallationFragment = AddInstallationFragment()
            addInstallationFragment.mHandlerActivity = this
            addInstallationFragment.show(supportFragmentManager, "AddInstallationFragment")
        } else {
            startNewInstallation()
        }

    }

    override fun startChooseLeadForNewInstallation() {
        // Clears the previous adapter's rows before a fresh empty adapter replaces it;
        // loadLeadsFromApi's callback fills the new one.
        leadsAdapter?.clear()
        leadsAdapter = LeadChooserAdapter(this, ArrayList())
        loadLeadsFromApi()
    }

    override fun startNewInstallation() {
        // Resets the offline service's current installation to null before the wizard's first step
        // is built, so the wizard gets no earlier installation. The result returns under
        // NewInstallationRequestCode.
        OfflineInstallationService.updateCurrentInstallation(null)
        startActivityForResult(BaseInstallationWizardActivity.IntentBuilder.buildForStep1(this), IntentCodes.NewInstallationRequestCode)
    }


    /**
     * Loads the leads asynchronously via enqueue.
     */
    private fun loadLeadsFromApi() {
        val user = SettingsService.getUser()
        val token = SettingsService.getToken()
        // Only the single page described by the leads() request model is fetched: its query, page
        // number and items per page.
        val listLeadsRequestBody = InstallationListRequestModel.leads()
        // user!! throws if no user is stored. The professional id and token are passed with each
        // leads request.
        loadLeadListTask = ApiProvider.leadsService().list(listLeadsRequestBody.query, listLeadsRequestBody.page, listLeadsRequestBody.items_per_page, user!!.professional.id, token)
        if (loadLeadListTask != null) {
            loadLeadListTask!!.enqueue(object : Callback<Leads> {
                override fun onResponse(call: Call<Leads>, response: Response<Leads>) {
                    // On an unsuccessful status the code is only logged; no dialog opens, so the
                    // user gets no visible feedback.
                    if (!response.isSuccessful) {
                        Log.w("zendalio", "list(leads)() returned failed response: " + response.code() + " " + response.message())
                        return
                    }

                    val leads = response.body()
                    // A successful response is assumed to carry a body. The spread passes the
                    // leads array into the adapter's vararg addAll, so 3 leads become 3 rows.
                    leads!!.leads?.let { leadsAdapter!!.addAll(*it) }
                    leadsAdapter!!.notifyDataSetChanged()


                    // A missing or empty leads array gives the no-leads hint; otherwise the
                    // chooser opens over the rows just added.
                    if (leads.leads == null || leads.leads.size == 0) {
                        showErrorNoLeadsFound()
                    } else {
                        showLoadedLeadsToChooseFrom()
                    }
                }

                override fun onFailure(call: Call<Leads>, t: Throwable) {
                    // Network errors and cancellation both end here and are only logged.
                    Log.e("zendalio", "list(leads) failure", t)
                }
            })
        }

    }

    /**
     * Load lead-detail and start new installation for this lead.
     * @param leadId
     */
    private fun loadLeadDetailFromApiAndStartNewInstallation(leadId: String) {
        val user = SettingsService.getUser()
        val token = SettingsService.getToken()
        // The lead is fetched again by id so the wizard starts from the server's current data. An
        // unsuccessful response, a null lead or a failure ends silently without starting the
        // wizard.
        ApiProvider.leadsService().leadDetail(leadId, user!!.professional.id, token).enqueue(object : Callback<InstallationDetails> {
            override fun onResponse(call: Call<InstallationDetails>, response: Response<InstallationDetails>) {
                if (!response.isSuccessful) {
                    return
                }
                val installationDetails = response.body()
                val leadFromApi = installationDetails!!.lead
                if (leadFromApi != null) {
                    startNewInstallation(leadFromApi)
                }
            }

            override fun onFailure(call: Call<InstallationDetails>, t: Throwable) {

            }
        })

    }

    private fun showLoadedLeadsToChooseFrom() {
        val chooseDialogBuilder = AlertDialog.Builder(this)
        chooseDialogBuilder.setTitle(TypefaceUtil.createLightFontSpannableString(getString(R.string.title_start_from_a_lead)))

        // The click handler receives the tapped row's position, which indexes the same adapter the
        // dialog displays.
        chooseDialogBuilder.setAdapter(leadsAdapter) { dialog, item ->
            // Do something with the selection
            val selectedLeadDetail = leadsAdapter!!.getItem(item)
            if (selectedLeadDetail != null) {
                val selectedLeadId = selectedLeadDetail.id
                // Now try to reload lead-detail to be as newest as possible...
                loadLeadDetailFromApiAndStartNewInstallation(selectedLeadId)
            }
        }
        chooseDialogBuilder.setCancelable(true)

        val chooseDialog = chooseDialogBuilder.create()
        chooseDialog.show()
    }

    /**
     * Same reset and request code as the no-lead overload; the lead is passed into the step-one
     * intent so the wizard starts from it.
     */
    private fun startNewInstallation(lead: InstallationDetail) {
        OfflineInstallationService.updateCurrentInstallation(null)
        startActivityForResult(BaseInstallationWizardActivity.IntentBuilder.buildForStep1(this, lead), IntentCodes.NewInstallationRequestCode)
    }

    /**
     * Helper for showing errorNoLeadsFoundHint when no leads are found.
     */
    private fun showErrorNoLeadsFound() {

        val chooseDialogBuilder = AlertDialog.Builder(this)

        // No buttons are set, so the hint closes only when the user cancels it.
        chooseDialogBuilder.setMessage(R.string.error_no_leads_to_start_installation).setCancelable(true)

        val chooseDialog = chooseDialogBuilder.create()
        chooseDialog.show()
    }


    fun handleNotificationPayload() {
        Log.d("zendalio", "handling notifications payload")
        // The stored id is cleared before the detail screen starts, so a notification's
        // installation opens only once.
        val installationIdWhichShouldBeOpened = SettingsService.getOpenInstallationId()
        if(installationIdWhichShouldBeOpened != null) {
            Log.d("zendalio", "discarding notifications payload")
            SettingsService.setOpenInstallationId(null)
            Log.d("zendalio", "showing detail "+ installationIdWhichShouldBeOpened)
            val detailIntent = Intent(this@InstallationsPreselectActivity, ShowInstallationDetailActivity::class.java)
            detailIntent.putExtra(ShowInstallationDetailActivity.InstallationIdIntentKey, installationIdWhichShouldBeOpened)
            // This launch reuses that code, so its result goes through the same handling as the wizard
            // result.
            startActivityForResult(detailIntent, IntentCodes.NewInstallationRequestCode)
            overridePendingTransition(0, 0)
        }
    }

    override fun reconnectingFailed() {
        // Shows the offline bar when reconnecting fails.
        offlineBar.visibility = View.VISIBLE
    }

    override fun startReconnecting() {
        // Hides the offline bar while a reconnect is attempted.
        offlineBar.visibility = View.GONE
    }

}
