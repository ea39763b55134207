/*
 * Shows the details of one measuring channel of an energy sensor, taken from three intent extras,
 * and keeps them up to date while the screen is in the foreground. From onResume a timer fetches
 * the sensor every 30 seconds, and each result replaces hemSensor and redraws the layout through
 * setLayoutForClamp. Polling stops on pause and on any loading or saving error. For a PV channel
 * on a solar installation, a two-way toggle and a footer button let the installer change
 * solarMain. The installation is then saved, with a rollback on failure, before the app moves on
 * to SensorDetailActivity.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.AlertBannerComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.AlertBannerStyle
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemTwoTextComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.general.components.ToggleTextButtonComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.ToggleTextComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.ToggleTextComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationStatus
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannel
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannelStatus
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class ClampDetailActivity : BaseActivity(), StickyFooterComponentDelegate, ToggleTextComponentDelegate {
    /**
     * Used both to poll the sensor detail and to save the installation when the footer button is
     * pressed.
     */
    var installerHemService = InstallerHemService()

    /**
     * Replaced with a new Timer each time polling starts, because a java.util.Timer that has been
     * cancelled cannot schedule tasks again.
     */
    private var timer = Timer()

    /**
     * The three lateinit fields are filled only from intent extras in onCreate; if an extra is
     * missing or of another type, the field stays uninitialized and the first read of it throws.
     */
    lateinit var hemInstallation: HEMInstallation
    lateinit var hemSensor: HEMInstallationSensor
    lateinit var hemChannel: HEMSensorChannel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clamp_detail)

        (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)?.let {
            // This assignment must happen before the title is built, because sensorAndChannelTitle
            // reads hemSensor and hemChannel.
            this.hemInstallation = it
        }

        (intent.getSerializableExtra(IntentKey.ExtraHEMInstallationSensor) as? HEMInstallationSensor)?.let {
            this.hemSensor = it
        }

        (intent.getSerializableExtra(IntentKey.ExtraHEMChannel) as? HEMSensorChannel)?.let {
            this.hemChannel = it
        }

        // Set the title, using the sensor name and the channel number
        title = sensorAndChannelTitle

        // Set the delegate for the sticky footer button and the toggle text component
        findViewById<StickyFooterComponent>(R.id.stickyFooter).delegate = WeakReference(this)
        // The components receive only a weak reference, so they do not keep the activity strongly
        // reachable; their callbacks land in stickyFooterButtonClicked and the toggle methods
        // below.
        findViewById<ToggleTextComponent>(R.id.toggleTextMeasuredLocation).delegate = WeakReference(this)

        // Set layout for the clamp
        setLayoutForClamp()
    }

    /**
     * Polling is tied to the foreground, so every return to the screen starts a fresh timer and
     * fetches data at once.
     */
    override fun onResume() {
        super.onResume()

        // Schedule timer to fetch data every 30 sec
        scheduleTimerForPolling()
    }

    /**
     * Cancelling here stops fetches from arriving while the activity is not visible.
     */
    override fun onPause() {
        super.onPause()

        // Invalidate timer
        invalidateTimer()
    }

    // Schedule timer to fetch data every 30 sec
    private fun scheduleTimerForPolling() {
        timer = Timer()
        // The zero delay makes the first fetch run at once, and later ones follow every 30000 ms.
        // The task runs on the timer's own background thread, not on the main thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                loadData()
            }
        }, 0, 30000)
    }

    // Invalidate timer
    private fun invalidateTimer() {
        // purge drops the cancelled tasks from the queue; after this, the timer cannot be used
        // again until scheduleTimerForPolling creates a new one.
        timer.cancel()
        timer.purge()
    }

    // Fetch data
    private fun loadData() {
        // The installation and the sensor's MAC address identify which sensor to fetch; each reply
        // feeds back into setLayoutForClamp through setSensorData.
        installerHemService.getSensorDetail(hemInstallation, hemSensor.macAddress.toString(), object : ServiceResultListener<HEMInstallationSensor?> {
            override fun onResponse(response: HEMInstallationSensor?) {
                // Check if we get null response
                response?.let {
                    // A null response is treated the same as a service error, so it also stops
                    // polling.
                    setSensorData(it)
                } ?: run {
                    handleLoadingError()
                }
            }

            override fun onError(errorMessage: String?) {
                handleLoadingError()
            }
        })
    }

    // Set data - update sensor data
    private fun setSensorData(sensor: HEMInstallationSensor) {
        // The channel itself is not replaced here; hemChannel keeps the values from the intent,
        // and only the sensor is refreshed.
        hemSensor = sensor
        setLayoutForClamp()
    }

    // Invalidate timer, if there is an error
    private fun handleLoadingError() {
        invalidateTimer()
    }

    // ------------------------------
    // Functions related to setting layout
    // ------------------------------

    // Get sensor name
    private val sensorName: String
        get() = hemSensor.name ?: getString(R.string.sensor)

    // Get the sensor name and the channel number
    private val sensorAndChannelTitle: String
        get() = "${sensorName} - ${getString(R.string.channel).lowercase()} ${hemChannel.channelId}"

    /**
     * Redraws the whole screen from hemInstallation, hemSensor and hemChannel. It runs on creation
     * and after every successful poll, so each branch sets every view it touches.
     */
    private fun setLayoutForClamp() {
        // Set the correct title, using the sensor name and channel number
        findViewById<ListItemTwoTextComponent>(R.id.listItemChannel).setSubtitle(sensorAndChannelTitle)

        // A null or empty appliance means nothing is connected to this channel, and all three rows
        // show a dash.
        when(hemChannel.channelAppliance.isNullOrEmpty()) {
            true -> setEmptyChannel()
            false -> {
                // Set clamp type
                val clampType = when (hemChannel.channelId) {
                    1 -> "CT100"
                    else -> "CT60"
                }
                findViewById<ListItemTwoTextComponent>(R.id.listItemClampType).setSubtitle(clampType)

                // Set appliance
                findViewById<ListItemTwoTextComponent>(R.id.listItemMeasureAppliance).setSubtitle(hemChannel.getChannelApplianceName(this))

                // Set current status
                when(hemChannel.status) {
                    HEMSensorChannelStatus.VERIFIED -> {
                        // Only the exact text "negative" selects the negative label; any other
                        // value, including null, shows positive.
                        val polarity = if (hemChannel.polarity == "negative") {
                            getString(R.string.polarity_negative)
                        } else {
                            getString(R.string.polarity_positive)
                        }
                        findViewById<ListItemTwoTextComponent>(R.id.listItemCurrent).setSubtitle(polarity)
                        findViewById<ListItemTwoTextComponent>(R.id.listItemCurrent).setIcon(R.drawable.hem_clamp_ok)
                    }
                    HEMSensorChannelStatus.WARNING -> {
                        // For WARNING and ERROR, the banner is made visible and gets a matching
                        // style and message, while the current row gets a matching text and icon.
                        findViewById<AlertBannerComponent>(R.id.alertBanner).visibility = View.VISIBLE
                        findViewById<AlertBannerComponent>(R.id.alertBanner).updateAlertBanner(AlertBannerStyle.WARNING.value, R.string.reverse_clamp_direction_warning)

                        findViewById<ListItemTwoTextComponent>(R.id.listItemCurrent).setSubtitle(getString(R.string.please_reverse_clamp_direction))
                        findViewById<ListItemTwoTextComponent>(R.id.listItemCurrent).setIcon(R.drawable.hem_clamp_reverse)
                    }
                    HEMSensorChannelStatus.ERROR -> {
                        findViewById<AlertBannerComponent>(R.id.alertBanner).visibility = View.VISIBLE
                        findViewById<AlertBannerComponent>(R.id.alertBanner).updateAlertBanner(AlertBannerStyle.ERROR.value, R.string.no_current_error)

                        findViewById<ListItemTwoTextComponent>(R.id.listItemCurrent).setSubtitle(getString(R.string.no_current_detected))
                        findViewById<ListItemTwoTextComponent>(R.id.listItemCurrent).setIcon(R.drawable.hem_clamp_notdetected)
                    }
                    // A channel with an appliance but no status is drawn the same as an empty
                    // channel.
                    null -> setEmptyChannel()
                }
            }
        }
        // Solar Panels
        if (hemInstallation.applianceSolar == true && hemChannel.channelAppliance == "PV") {
            // Add measured field
            findViewById<StickyFooterComponent>(R.id.stickyFooter).visibility = View.VISIBLE
            findViewById<TextView>(R.id.measuredLocationTitle).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.solarPanelsWrapperView).visibility = View.VISIBLE

            // solarMain 0 maps to the left toggle button and any other value to the right one,
            // which matches the mapping used when saving in stickyFooterButtonClicked.
            if (hemInstallation.solarMain == 0) {
                // Preselect toggle button
                findViewById<ToggleTextComponent>(R.id.toggleTextMeasuredLocation).findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setSelected()
                findViewById<ToggleTextComponent>(R.id.toggleTextMeasuredLocation).findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setDefault()
            } else {
                // Preselect toggle button
                findViewById<ToggleTextComponent>(R.id.toggleTextMeasuredLocation).findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setDefault()
                findViewById<ToggleTextComponent>(R.id.toggleTextMeasuredLocation).findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setSelected()
            }
        } else {
            // For any channel that is not a PV channel on a solar installation, the footer and the
            // location toggle are removed from the layout.
            findViewById<StickyFooterComponent>(R.id.stickyFooter).visibility = View.GONE
            findViewById<TextView>(R.id.measuredLocationTitle).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.solarPanelsWrapperView).visibility = View.GONE
        }
    }

    /**
     * Shared by the no-appliance case and the null-status case; only the three subtitles are
     * reset.
     */
    private fun setEmptyChannel() {
        findViewById<ListItemTwoTextComponent>(R.id.listItemClampType).setSubtitle("-")
        findViewById<ListItemTwoTextComponent>(R.id.listItemMeasureAppliance).setSubtitle("-")
        findViewById<ListItemTwoTextComponent>(R.id.listItemCurrent).setSubtitle("-")
    }

    // ------------------------------
    // Functions for sticky footer button
    // ------------------------------

    // Go to sensor detail
    private fun goToSensorDetail(success: Boolean) {
        if (success) {
            // The updated installation, with the new solarMain, and the latest polled sensor are
            // passed on. With FLAG_ACTIVITY_CLEAR_TOP, an existing SensorDetailActivity in the
            // task is reused, and the activities above it are closed.
            val intent = Intent(this, SensorDetailActivity::class.java).apply {
                putExtra(IntentKey.ExtraHEMInstallation, hemInstallation)
                putExtra(IntentKey.ExtraHEMInstallationSensor, hemSensor)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
        } else {
            // A failed save also cancels the polling timer.
            handleLoadingError()
        }
    }

    // ------------------------------
    // StickyFooterComponentDelegate functions
    // ------------------------------

    // Func to proceed to the next screen
    override fun stickyFooterButtonClicked() {
        findViewById<DelayedProgressBarComponent>(R.id.progressBar).setProgressBarColor(R.color.grey_300)
        findViewById<DelayedProgressBarComponent>(R.id.progressBar).start()

        // Kept so the in-memory installation can be restored if the save fails, which keeps it
        // equal to the stored value.
        val previousSolarMain = hemInstallation.solarMain
        // Left selected means solarMain 0, and right means 1, the reverse of how setLayoutForClamp
        // preselects the buttons.
        if (findViewById<ToggleTextComponent>(R.id.toggleTextMeasuredLocation).findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).isSelected()) {
            hemInstallation.solarMain = 0
        } else {
            hemInstallation.solarMain = 1
        }

        // If no sensor is registered yet, proceed directly to sensor detail
        if (hemSensor.status == HEMInstallationStatus.NO_SENSOR_REGISTERED) {
            // With no registered sensor, the new solarMain is not sent to the service here; it
            // only travels to the next screen in the intent.
            goToSensorDetail(true)
        } else {
            installerHemService.updateInstallation(hemInstallation, object : ServiceResultListener<Boolean> {
                override fun onResponse(response: Boolean) {
                    findViewById<DelayedProgressBarComponent>(R.id.progressBar).hide()

                    // For example, if the value was 0 and the installer chose right, solarMain
                    // becomes 1; a false reply puts it back to 0 before going to the error path.
                    if (!response) {
                        hemInstallation.solarMain = previousSolarMain
                    }
                    goToSensorDetail(response)
                }

                override fun onError(errorMessage: String?) {
                    findViewById<DelayedProgressBarComponent>(R.id.progressBar).hide()
                    // The same rollback as a false reply, followed by stopping the polling timer.
                    hemInstallation.solarMain = previousSolarMain

                    handleLoadingError()
                }
            })
        }
    }

    // ------------------------------
    // ToggleTextComponentDelegate functions
    // ------------------------------

    override fun leftToggleSelected() {
        // The button is enabled only when the choice differs from the stored value: if solarMain
        // is 1, picking left (0) enables it, and if solarMain is 0, picking left disables it.
        findViewById<StickyFooterComponent>(R.id.stickyFooter).setEnabled(hemInstallation.solarMain == 1)
    }

    override fun rightToggleSelected() {
        // This mirrors leftToggleSelected: choosing right (1) enables the button only when the
        // stored solarMain is 0.
        findViewById<StickyFooterComponent>(R.id.stickyFooter).setEnabled(hemInstallation.solarMain == 0)
    }
}
