/*
 * Shows an energy-monitoring installation: its appliances, its sensor list and a warning banner,
 * and links to the screens that act on it. onCreate reads the installation and two flags from the
 * intent and draws the screen straight away. Each onResume then reloads the installation through
 * InstallerHemService and redraws it, unless the screen is part of the registration flow. Every
 * navigation action, whether from the adapter delegate, the options menu or the home-info item,
 * sends the current hemInstallationData as a Serializable extra. The back button behaves
 * differently once the flow has been completed.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.AlertBannerComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemColoredTextActionComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemTwoTextComponent
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters.SensorsRecyclerViewAdapter
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters.SensorsRecyclerViewItemDelegate
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationStatus
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService
import java.io.Serializable
import java.lang.ref.WeakReference

class IMTSensorOverviewActivity : BaseActivity(), SensorsRecyclerViewItemDelegate {

    lateinit var recyclerView:RecyclerView
    /**
     * Set from the intent and replaced on each successful reload, so navigation actions always
     * send the latest fetched copy.
     */
    lateinit var hemInstallationData: HEMInstallation
    /**
     * When true, loadHemData makes no request and the screen shows only the data passed in the
     * intent.
     */
    var registrationFlow = false
    var returnFromCompletion = false
    /**
     * Rebuilt from scratch on each configHemInstallation call, so reloads never append appliances
     * twice.
     */
    var appliancesString = ""
    var installerHemService = InstallerHemService()
    /**
     * Starts with an empty list; configHemInstallation fills it once sensor data is known.
     */
    var adapter = SensorsRecyclerViewAdapter(this, ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imt_sensor_overview)

        (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)?.let { hemInstallationData = it }
        // An absent or non-Boolean extra keeps the default false.
        registrationFlow = intent.getSerializableExtra(IntentKey.ExtraHEMSensorOverviewRegistrationFlow) as? Boolean ?: registrationFlow
        returnFromCompletion = intent.getSerializableExtra(IntentKey.ExtraHEMReturnFromCompletion) as? Boolean ?: returnFromCompletion

        title = getString(R.string.heating_energy_monitoring)

        // adapter
        adapter.setDelegate(WeakReference(this))
        recyclerView = findViewById(R.id.sensorsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The intent data is drawn first so the screen is filled before the fetch that onResume
        // starts right after onCreate.
        configHemInstallation()
        configAlertBanner()

        val updateHomeInfoListItem = findViewById<ListItemColoredTextActionComponent>(R.id.updateHomeInfoListItem)
        updateHomeInfoListItem.setOnClickListener { updateHomeInfo() }
    }

    /**
     * Runs again whenever a launched screen (home info, sensor detail) returns here, so changes
     * made there are fetched and shown.
     */
    override fun onResume() {
        super.onResume()
        loadHemData()
    }

    override fun onBackPressed() {
        // After completion, back opens installation detail with CLEAR_TOP, which removes
        // activities stacked above an existing detail instance instead of stepping back through
        // the registration screens.
        if (returnFromCompletion) {
            val intent = Intent(this, ShowInstallationDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(ShowInstallationDetailActivity.InstallationIdIntentKey, hemInstallationData.installationId)
            startActivity(intent)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.options_remove_hem_sensor, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.removeHemSensorItem -> {
                removeHemRegistrationClicked()
            }
        }
        // Returns true for every item, so all selections are treated as consumed.
        return true
    }

    // region =====  DATA  =====
    fun loadHemData() {
        if (!registrationFlow) {
            updateLoadingView(true)
            // On success the field is replaced, the loading view is hidden (which also updates the
            // banner for the new status) and the lists are redrawn.
            installerHemService.getInstallationDetail(hemInstallationData.installationId,
                    this.hemInstallationData,
                    object : ServiceResultListener<HEMInstallation> {
                        override fun onResponse(hemInstallation: HEMInstallation) {
                            hemInstallationData = hemInstallation
                            updateLoadingView(false)
                            configHemInstallation()
                        }

                        // On failure the previous data stays on screen and only a dialog is shown.
                        override fun onError(errorMessage: String?) {
                            updateLoadingView(false)
                            handleLoadingError()
                        }
                    })
        }
    }

    private fun handleLoadingError() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.error))
        builder.setMessage(getString(R.string.couldnt_retrieve_latest_sensor_data))
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }
    // endregion


    // region =====  CONFIG  =====
    private fun configHemInstallation() {
        // Example: appliancePump true and applianceSolar null gives "Main" plus a line with the
        // heat-pump outdoor-unit string; the "== true" checks treat null as false.
        appliancesString = "Main"
        if (hemInstallationData.appliancePump == true) {
            val hpOutdoorString = getString(R.string.heat_pump_outdoor_unit)
            appliancesString += "\n" + hpOutdoorString
        }
        if (hemInstallationData.applianceSolar == true) {
            val solarPvString = getString(R.string.solar_panels_pv)
            appliancesString += "\n" + solarPvString
        }
        // The subtitle TextView inside the two-text list item holds the appliance lines.
        val appliancesTextView = findViewById<ListItemTwoTextComponent>(R.id.appliancesListItem).findViewById<TextView>(R.id.subtitleTextView)
        appliancesTextView.text = appliancesString

        val sensorsList = hemInstallationData.sensors
        // A null sensor list leaves the adapter showing whatever list it had before.
        if (sensorsList != null) {
            adapter.setList(sensorsList)
            recyclerView.adapter = adapter
        }
    }

    private fun configAlertBanner() {
        // The banner shows only for NO_SENSOR_REGISTERED and is hidden for every other status,
        // including null.
        if (hemInstallationData.status == HEMInstallationStatus.NO_SENSOR_REGISTERED) {
            findViewById<AlertBannerComponent>(R.id.alertBanner).visibility = View.VISIBLE
        } else {
            findViewById<AlertBannerComponent>(R.id.alertBanner).visibility = View.GONE
        }
    }
    // endregion


    // region =========  SENSORS ADAPTER =========
    override fun activateSensorClicked() {
        val intent = Intent(this, ActivateSensorActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallationData as Serializable)

        val sensorsList = hemInstallationData.sensors
        // Only the first sensor is sent; with a null or empty list the next screen gets no sensor
        // extra.
        if (sensorsList != null && sensorsList.size > 0) {
            intent.putExtra(IntentKey.ExtraHEMInstallationSensor, sensorsList[0])
        }

        startActivity(intent)
    }

    override fun goToSensorDetailClicked() {
        val intent = Intent(this, SensorDetailActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallationData as Serializable)

        val sensorsList = hemInstallationData.sensors
        // Same first-sensor rule as activateSensorClicked.
        if (sensorsList != null && sensorsList.size > 0) {
            intent.putExtra(IntentKey.ExtraHEMInstallationSensor, sensorsList[0])
        }
        startActivity(intent)
    }
    // endregion =====  SENSORS ADAPTER  =====


    // region =====  ACTIONS  =====
    private fun updateHomeInfo() {
        val intent = Intent(this, HEMActivationHomeInfoActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallationData as Serializable)
        // Marks the home-info screen as an update rather than the first activation step.
        intent.putExtra(IntentKey.ExtraHEMHomeInfoIsUpdateFlow, true)
        startActivity(intent)
    }

    private fun removeHemRegistrationClicked() {
        val intent = Intent(this, RemoveHEMRegistrationActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallationData as Serializable)
        startActivity(intent)
    }
    // endregion


    // region ============= Visual_States =============
    private fun updateLoadingView(isLoading:Boolean) {
        // While loading, the content and banner are hidden; when loading ends, configAlertBanner
        // decides the banner again from the current status.
        if (isLoading) {
            findViewById<DelayedProgressBarComponent>(R.id.sensorOverviewProgressBar).setProgressBarColor(R.color.grey_300)
            findViewById<DelayedProgressBarComponent>(R.id.sensorOverviewProgressBar).start()
            findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
            findViewById<AlertBannerComponent>(R.id.alertBanner).visibility = View.GONE
        } else {
            findViewById<DelayedProgressBarComponent>(R.id.sensorOverviewProgressBar).hide()
            findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
            configAlertBanner()
        }
    }
    // endregion
}
