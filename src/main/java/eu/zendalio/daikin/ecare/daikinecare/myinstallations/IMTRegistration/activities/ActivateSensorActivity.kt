/*
 * Lets an installer enter or scan a sensor MAC address, check its format, look the sensor up
 * through InstallerHemService, and open SensorDetailActivity when the lookup succeeds. The screen
 * switches between three states: input, loading and error. Each state sets the visibility of the
 * same four views and the showMenu flag that onCreateOptionsMenu reads. The normal path is the
 * footer button, then validateMacAddress, then verifySensor, whose callback either calls
 * goToSensorDetail or shows the error layout; the error component's secondary button runs the
 * lookup again. Scanner results come back through onActivityResult to the coordinator, whose
 * listener fills the text field and validates it.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.isValidMacAddress
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.FeedbackResultComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.FeedbackResultComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.general.components.FeedbackWaitingComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.general.components.TextInputComponent
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.services.HEMSensorBarcodeScannerCoordinator
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService

import java.lang.ref.WeakReference

class ActivateSensorActivity : BaseActivity(), StickyFooterComponentDelegate, FeedbackResultComponentDelegate {

    /**
     * Used only by verifySensor for the sensor lookup.
     */
    var installerHemService: InstallerHemService = InstallerHemService()

    /**
     * Set when the scan button is pressed, or in onActivityResult when the activity was
     * recreated while the scanner was open.
     */
    lateinit var hemSensorBarcodeScannerCoordinator: HEMSensorBarcodeScannerCoordinator
    /**
     * Read from the intent in onCreate and passed on unchanged to SensorDetailActivity.
     */
    lateinit var hemInstallation: HEMInstallation
    /**
     * Starts as the sensor passed in the intent. A successful lookup in verifySensor replaces it,
     * and that response is what goes to the detail screen.
     */
    lateinit var hemSensor: HEMInstallationSensor

    /**
     * True only in the error layout; onCreateOptionsMenu applies it to every menu item.
     */
    var showMenu = false

    /**
     * Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activate_sensor)

        // NOTE: throws if the required data is not available
        hemInstallation = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)!!
        hemSensor = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallationSensor) as? HEMInstallationSensor)!!

        title = getString(R.string.sensor)

        findViewById<Button>(R.id.macAddressInfoButton).apply {
            // This assignment replaces every existing paint flag with the underline flag alone.
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
        }
        // Initialization
        findViewById<FeedbackResultComponent>(R.id.feedbackResult).delegate = WeakReference(this)
        findViewById<StickyFooterComponent>(R.id.stickyFooter).delegate = WeakReference(this)

        findViewById<Button>(R.id.scanBarcodeButton).setOnClickListener {
            scanBarcodeButtonTouched()
        }

        findViewById<Button>(R.id.macAddressInfoButton).setOnClickListener {
            infoButtonTouched()
        }
    }

    override fun onPause() {
        super.onPause()

        // Resets to the input layout whenever the screen is paused, so returning from the detail
        // screen shows the input form again rather than the loading or error state.
        setLayoutForMacAddressInput()
    }

    /**
     * Back navigation
     */

    override fun onBackPressed() {
        // Back leaves the activity only from the input layout; from the loading or error layout it
        // returns to input instead.
        if(findViewById<ConstraintLayout>(R.id.inputWrapperView).visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            setLayoutForMacAddressInput()
        }
    }

    /**
     * Menu
     */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.options_activate_sensor, menu)

        // Every item in options_activate_sensor is shown or hidden together, according to
        // showMenu.
        for (i in 0 until menu!!.size()) {
            menu.getItem(i).isVisible = showMenu
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The quit item leaves the error state; every item is reported as handled.
            R.id.quit -> setLayoutForMacAddressInput()
        }

        return true
    }

    /**
     * Activity result handling
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // If the activity was recreated while the scanner was open, the field is unset; a new
        // coordinator is built so the result still reaches a listener bound to this instance.
        if (!::hemSensorBarcodeScannerCoordinator.isInitialized) {
            hemSensorBarcodeScannerCoordinator = newBarcodeScannerCoordinator()
        }

        // NOTE: pass to services
        hemSensorBarcodeScannerCoordinator.handleResult(this, requestCode, resultCode, data)
    }

    /**
     * UI control
     */

    fun setLayoutForMacAddressInput() {

        showMenu = false
        // Rebuilds the menu through onCreateOptionsMenu so the new showMenu value takes effect;
        // the two other layout methods rely on this too.
        invalidateOptionsMenu()

        findViewById<FeedbackResultComponent>(R.id.feedbackResult).visibility = View.GONE
        findViewById<FeedbackWaitingComponent>(R.id.feedbackWaiting).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.inputWrapperView).visibility = View.VISIBLE
        findViewById<StickyFooterComponent>(R.id.stickyFooter).visibility = View.VISIBLE
    }

    fun setLayoutForLoading() {
        showMenu = false
        invalidateOptionsMenu()

        findViewById<FeedbackResultComponent>(R.id.feedbackResult).visibility = View.GONE
        findViewById<FeedbackWaitingComponent>(R.id.feedbackWaiting).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.inputWrapperView).visibility = View.GONE
        findViewById<StickyFooterComponent>(R.id.stickyFooter).visibility = View.GONE
    }

    fun setLayoutForError() {
        showMenu = true
        invalidateOptionsMenu()

        findViewById<FeedbackResultComponent>(R.id.feedbackResult).visibility = View.VISIBLE
        findViewById<FeedbackWaitingComponent>(R.id.feedbackWaiting).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.inputWrapperView).visibility = View.GONE
        findViewById<StickyFooterComponent>(R.id.stickyFooter).visibility = View.GONE
    }

    /**
     * Sensor
     */

    fun verifySensor() {
        setLayoutForLoading()

        // The field is read again here and not validated, so a retry from the error screen sends
        // whatever the field currently holds.
        val macAddress = findViewById<TextInputComponent>(R.id.macAddressTextInput).text.toString()

        installerHemService.getSensorDetail(hemInstallation, macAddress, object : ServiceResultListener<HEMInstallationSensor> {
            override fun onResponse(response: HEMInstallationSensor?) {
                // A null response is treated the same as a service error.
                if(response != null) {
                    hemSensor = response

                    // NOTE: go to sensor detail
                    goToSensorDetail()
                } else {
                    setLayoutForError()
                }
            }
            override fun onError(errorMessage: String?) {
                setLayoutForError()
            }
        })
    }

    fun goToSensorDetail() {

        val sensorDetailIntent = Intent(this, SensorDetailActivity::class.java).apply {
            putExtra(IntentKey.ExtraHEMInstallation, hemInstallation)
            putExtra(IntentKey.ExtraHEMInstallationSensor, hemSensor)
        }

        // This activity is not finished and stays beneath the detail screen.
        startActivity(sensorDetailIntent)
    }

    /**
     * Input validation
     */

    fun validateMacAddress(): Boolean {
        val macAddress = findViewById<TextInputComponent>(R.id.macAddressTextInput).text.toString()

        // Each call restyles the field as valid or invalid as well as returning the result.
        if(macAddress.isValidMacAddress()) {
            findViewById<TextInputComponent>(R.id.macAddressTextInput).setValidStyle()
            return true
        } else {
            findViewById<TextInputComponent>(R.id.macAddressTextInput).setInvalidStyle()
            return false
        }
    }

    /**
     * Button handling
     */

    fun scanBarcodeButtonTouched() {

        // Each press builds a new coordinator and replaces the previous one before the scanner
        // starts.
        hemSensorBarcodeScannerCoordinator = newBarcodeScannerCoordinator()

        hemSensorBarcodeScannerCoordinator.startScanner(this)
    }

    private fun newBarcodeScannerCoordinator(): HEMSensorBarcodeScannerCoordinator {
        return HEMSensorBarcodeScannerCoordinator(object : HEMSensorBarcodeScannerCoordinator.ResultListener {
            override fun didFindMacAddress(macAddress: String) {
                // A scanned address fills the field and is validated for styling only; the lookup
                // still waits for the footer button.
                findViewById<TextInputComponent>(R.id.macAddressTextInput).setText(macAddress)
                validateMacAddress()
            }
        })
    }

    fun infoButtonTouched() {
        val infoIntent = Intent(this, ActivateSensorInfoActivity::class.java)
        startActivity(infoIntent)
    }

    override fun stickyFooterButtonClicked() {
        // Only an address that passes the format check starts the lookup.
        if (validateMacAddress()) {
            verifySensor()
        }
    }

    /**
     * Feedback callbacks
     */

    override fun primaryButtonClicked() {}

    /**
     * Retries the lookup with the address currently in the field.
     */
    override fun secondaryButtonClicked() {
        verifySensor()
    }


}
