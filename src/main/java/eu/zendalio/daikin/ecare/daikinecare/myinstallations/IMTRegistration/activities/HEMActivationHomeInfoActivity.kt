/*
 * Collects a heat pump installation's home details on one screen: whether it has a heat pump,
 * whether it has solar panels, and, when it has panels, which of two measured locations applies.
 * The screen then moves the user on to the sensor overview. The installation arrives as an intent
 * extra and is the one object shared by every step. getHEMInstallation copies the screen's choices
 * back into that object before it is sent on. In the update flow, the screen first fills in the
 * stored values and then asks InstallerHemService to save the changes before moving on, unless no
 * sensor is registered yet.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemSelectComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemSelectComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.general.components.ToggleTextButtonComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.ToggleTextComponent
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationStatus
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService
import java.lang.ref.WeakReference

/**
 * Listens to the PV list item and to the sticky footer. Both components hold this activity only
 * through a WeakReference.
 */
class HEMActivationHomeInfoActivity: BaseActivity(), ListItemSelectComponentDelegate, StickyFooterComponentDelegate {

    /**
     * Received in onCreate and changed in place by getHEMInstallation, so the object passed to the
     * next screen carries this screen's edits.
     */
    lateinit var hemInstallation: HEMInstallation

    /**
     * True when the screen edits an existing installation. This changes the footer text and what
     * the footer click does.
     */
    var updateFlow = false
    var installerHemService = InstallerHemService()

    lateinit var  toggleTextComponentMeasuredLocation: ToggleTextComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hem_activation_home_info)

        // The activity needs a HEMInstallation extra. If it is missing or has another type, the !!
        // throws while the screen is being created.
        hemInstallation = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)!!
        updateFlow = intent.getBooleanExtra(IntentKey.ExtraHEMHomeInfoIsUpdateFlow, false)

        title = getString(R.string.general_home_info)

        toggleTextComponentMeasuredLocation = findViewById(R.id.toggleTextComponentMeasuredLocation)
        // By default the right button is selected. This matches the default solarMain of 1 in
        // getHEMInstallation.
        toggleTextComponentMeasuredLocation.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setDefault()
        toggleTextComponentMeasuredLocation.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setSelected()

        // Only the PV item gets a delegate, so only toggling it updates the solar section.
        // Changing the heat pump item sends no callback here.
        findViewById<ListItemSelectComponent>(R.id.listItemPV).delegate = WeakReference(this)
        findViewById<StickyFooterComponent>(R.id.stickyFooter).delegate = WeakReference(this)

        // Must run after the toggle defaults above, so that stored values override them.
        if (updateFlow) {
            setCurrentInstallationData()
            findViewById<StickyFooterComponent>(R.id.stickyFooter).setButtonText(R.string.update)
        }
    }

    /**
     * A null appliancePump counts as not selected. For solar, a false or null value changes
     * nothing, so the PV item and the solar section keep their layout state.
     */
    private fun setCurrentInstallationData() {
        if (hemInstallation.appliancePump == true) {
            findViewById<ListItemSelectComponent>(R.id.listItemHeatPump).setSelected()
        }
        else {
            findViewById<ListItemSelectComponent>(R.id.listItemHeatPump).setUnselected()
        }

        if (hemInstallation.applianceSolar == true) {
            findViewById<ListItemSelectComponent>(R.id.listItemPV).setSelected()

            findViewById<ConstraintLayout>(R.id.solarPanelsWrapperView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.solarPanelsTitle).visibility = View.VISIBLE

            // Only a solarMain of exactly 0 selects the left button. Any other value, such as 1,
            // selects the right one.
            if (hemInstallation.solarMain == 0)
            {
                toggleTextComponentMeasuredLocation.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setSelected()
                toggleTextComponentMeasuredLocation.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setDefault()
            }
            else
            {
                toggleTextComponentMeasuredLocation.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setDefault()
                toggleTextComponentMeasuredLocation.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setSelected()
            }
        }
    }

    /**
     * Shows the solar title and wrapper only while the PV item is selected. Otherwise it uses
     * GONE, so they take no space.
     */
    private fun setMeasuredLocationVisibility() {
        if (findViewById<ListItemSelectComponent>(R.id.listItemPV).isItemSelected) {
            findViewById<TextView>(R.id.solarPanelsTitle).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.solarPanelsWrapperView).visibility = View.VISIBLE
        }
        else {
            findViewById<TextView>(R.id.solarPanelsTitle).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.solarPanelsWrapperView).visibility = View.GONE
        }
    }

    /**
     * solarMain is 1 unless the left button is selected. For example, with the left button
     * selected it stores 0. This is set even when solar is not selected.
     */
    fun getHEMInstallation(): HEMInstallation {
        hemInstallation.appliancePump = findViewById<ListItemSelectComponent>(R.id.listItemHeatPump).isItemSelected
        hemInstallation.applianceSolar = findViewById<ListItemSelectComponent>(R.id.listItemPV).isItemSelected

        hemInstallation.solarMain = 1
        if (toggleTextComponentMeasuredLocation.isLeftButtonSelected()) {
            hemInstallation.solarMain = 0
        }

        // Makes sure there is at least one sensor: a null or empty list becomes a list with one
        // default HEMInstallationSensor.
        if (hemInstallation.sensors.isNullOrEmpty()) {
            hemInstallation.sensors = arrayListOf(HEMInstallationSensor())
        }

        return hemInstallation
    }

    /**
     * getHEMInstallation is called twice here. The second call gives the same result because the
     * sensors list is no longer empty.
     */
    private fun goToSensorOverview(removeStack: Boolean = false) {
        val intent = Intent(this, IMTSensorOverviewActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, getHEMInstallation())
        // The overview is told it is in registration flow only when the status is
        // NO_SENSOR_REGISTERED.
        intent.putExtra(IntentKey.ExtraHEMSensorOverviewRegistrationFlow, getHEMInstallation().status == HEMInstallationStatus.NO_SENSOR_REGISTERED)
        // Clearing the top is only asked for after an update succeeds.
        if (removeStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
    }

    /**
     * A false response from the service is handled the same way as an error: the error dialog is
     * shown instead of navigation.
     */
    private fun goBack(success: Boolean) {
        findViewById<DelayedProgressBarComponent>(R.id.progressBar).hide()
        if (success == true) {
            goToSensorOverview(true)
        }
        else {
            handleLoadingError()
        }
    }

    private fun handleLoadingError() {
        // Hides the progress bar again because the onError path reaches here without passing
        // through goBack.
        findViewById<DelayedProgressBarComponent>(R.id.progressBar).hide()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.error))
        builder.setMessage(R.string.sensor_detail_load_data_error_msg)
        builder.setPositiveButton(R.string.ok) { di, _ ->
            di.dismiss()
        }
        builder.show()
    }

    // MARK: - ListItemSelectComponent delegate
    override fun didSelectListItem(selected: Boolean) {
        // Ignores the selected argument and reads the state from the component itself.
        setMeasuredLocationVisibility()
    }

    // MARK: - StickyFooterComponent delegate
    override fun stickyFooterButtonClicked() {
        // There are three outcomes: a new flow goes straight on; an update with no registered
        // sensor skips the server; any other update saves first.
        if (updateFlow) {
            if (hemInstallation.status == HEMInstallationStatus.NO_SENSOR_REGISTERED) {
                goBack(true)
            }
            else {
                // The progress bar starts before the asynchronous call. goBack or
                // handleLoadingError hides it when the result arrives.
                findViewById<DelayedProgressBarComponent>(R.id.progressBar).setProgressBarColor(R.color.grey_300)
                findViewById<DelayedProgressBarComponent>(R.id.progressBar).start()
                installerHemService.updateInstallation(getHEMInstallation(), object : ServiceResultListener<Boolean>{
                    override fun onResponse(response: Boolean) {
                        goBack(response)
                    }

                    override fun onError(errorMessage: String?) {
                        handleLoadingError()
                    }
                })
            }
        }
        else {
            // A new installation goes to the sensor overview without clearing the back stack, so
            // the user can return to this screen.
            goToSensorOverview()
        }
    }
}
