/*
 * Shows one energy-monitoring sensor of an installation and polls its details from
 * InstallerHemService every 30 seconds while the screen is in the foreground. onResume starts a
 * fresh Timer and onPause cancels it. Each tick runs loadData on the timer's thread, which checks
 * the MAC address and the installation, fetches the sensor and hands the result to setSensorData.
 * setSensorData copies the fetched fields into the shared hemSensor and then refreshes every view
 * from that object on the UI thread. The sticky footer is enabled only when the sensor is
 * connected and its channels are verified, and it sends the installation, holding only this
 * sensor, to SensorCompletionActivity.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.StickyFooterComponentDelegate
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters.ChannelsRecyclerViewAdapter
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters.ChannelsRecyclerViewItemDelegate
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannel
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannelStatus
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_sensor_detail.*

class SensorDetailActivity : BaseActivity(), StickyFooterComponentDelegate, ChannelsRecyclerViewItemDelegate {

    lateinit var hemInstallation: HEMInstallation
    lateinit var hemSensor: HEMInstallationSensor
    private lateinit var recyclerView: RecyclerView
    private lateinit var channelAdapter: ChannelsRecyclerViewAdapter
    // Title suffix until configView replaces it with a non-empty fetched name of an unregistered
    // sensor.
    private var sensorName = "Sensor"
    // Replaced on each scheduleTimerForPolling call, because a java.util.Timer that has been
    // cancelled cannot schedule new tasks.
    private var timer = Timer()
    private val installerHemService = InstallerHemService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor_detail)

        // Throws a NullPointerException if the extra is missing or of the wrong type, because the
        // as? cast yields null before the !! is applied.
        val extraHEMInstallation = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallation) as? HEMInstallation)!!
        hemInstallation = extraHEMInstallation
        val extraHEMInstallationSensor = (intent.getSerializableExtra(IntentKey.ExtraHEMInstallationSensor) as? HEMInstallationSensor)!!
        hemSensor = extraHEMInstallationSensor

        title = getString(R.string.hem_sensor) + " - " + sensorName
        stickyFooter.visibility = View.GONE
        stickyFooter.delegate = WeakReference(this)

        // Starts empty; rows only arrive through updateChannelsRecyclerView after the first
        // successful load.
        channelAdapter = ChannelsRecyclerViewAdapter(this, arrayListOf())
        channelAdapter.delegate = WeakReference(this)
        recyclerView = channelsRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(divider)
        recyclerView.adapter = channelAdapter
        // The progress bar runs and the content stays hidden until the first poll either succeeds
        // or fails.
        sensorDetailProgressBar.setProgressBarColor(R.color.grey_300)
        sensorDetailProgressBar.start()
        scrollView.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        // Polling runs only while the activity is resumed, so a screen in the background makes no
        // requests.
        scheduleTimerForPolling()
    }

    override fun onPause() {
        super.onPause()

        invalidateTimer()
    }

    private fun scheduleTimerForPolling() {
        // A delay of 0 fires the first fetch immediately, then every 30000 ms; run executes on the
        // Timer's background thread, not the UI thread.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                loadData()
            }
        }, 0, 30000) // 30 seconds polling
    }

    // cancel stops future runs, but a task that is already executing is not interrupted.
    private fun invalidateTimer() {
        timer.cancel()
        timer.purge()
    }

    private fun loadData() {
        val macAddress = hemSensor.macAddress
        // A missing MAC address skips this tick silently and polling continues; an invalid
        // installation also stops polling, inside isInstallationValid.
        if (macAddress.isNullOrEmpty() ||
            !isInstallationValid()
        ) {
            return
        }

        installerHemService.getSensorDetail(hemInstallation,
            macAddress, object : ServiceResultListener<HEMInstallationSensor> {

                // A null response is treated the same as a service error.
                override fun onResponse(response: HEMInstallationSensor?) {
                    response?.let {
                        setSensorData(it)
                    } ?: run {
                        handleLoadingError()
                    }
                }

                override fun onError(errorMessage: String?) {
                    handleLoadingError()
                }
            }
        )
    }

    // Only the name, connection status, channels and registration flag are copied, so hemSensor
    // keeps its MAC address and its other fields from the intent. The views are refreshed inside
    // runOnUiThread because this is reached from the service callback.
    fun setSensorData(data: HEMInstallationSensor) {
        hemSensor.name = data.name
        hemSensor.connectionStatus = data.connectionStatus
        hemSensor.channels = data.channels
        hemSensor.registered = data.registered

        runOnUiThread {
            updateChannelsRecyclerView()
            updateSignalStrength()
            updateMacAddress()
            configView()
            updateStickyFooter()
            updateCompleteButton()
            sensorDetailProgressBar.hide()
            scrollView.visibility = View.VISIBLE
        }
    }

    // Stops polling, so after one failed fetch the screen does not retry until it is resumed
    // again.
    fun handleLoadingError() {
        invalidateTimer()

        sensorDetailProgressBar.hide()
        scrollView.visibility = View.VISIBLE

        val errorMsg = getString(R.string.sensor_detail_load_data_error_msg)
        showErrorPopup(errorMsg)
    }

    // The country is checked before the postal code, so an installation missing both reports only
    // the country error. Each failure shows the popup through runOnUiThread, because this runs on
    // the timer thread, and stops polling.
    private fun isInstallationValid(): Boolean {
        if (hemInstallation.country.isNullOrEmpty()) {
            val errorMsg = getString(R.string.hem_installation_unavailable_country)
            runOnUiThread { showErrorPopup(errorMsg) }
            invalidateTimer()
            return false
        }
        if (hemInstallation.postal.isNullOrEmpty()) {
            val errorMsg = getString(R.string.hem_installation_unavailable_postal)
            runOnUiThread { showErrorPopup(errorMsg) }
            invalidateTimer()
            return false
        }

        return true
    }

    private fun showErrorPopup(errorMsg: String) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle(getString(R.string.error))
        alert.setMessage(errorMsg)
        // Confirming any error closes this screen, not just the dialog.
        alert.setPositiveButton(R.string.ok) { _, _ ->
            onBackPressed()
        }
        alert.show()
    }

    private fun updateChannelsRecyclerView() {
        hemSensor.channels?.let {
            // An empty channel list leaves the adapter's previous rows in place.
            if (it.size > 0) {
                channelAdapter.update(it)
            }
        }
    }

    private fun updateStickyFooter() {
        // Identity comparison against true, so a registration flag that is null or false shows the
        // footer either way.
        stickyFooter.visibility = if (hemSensor.registered === true) View.GONE else View.VISIBLE
    }

    private fun updateCompleteButton() {
        // Without channel data only the connection status decides
        val allChannelOk = hemSensor.connectionStatus == true &&
                hemSensor.channels?.all { it.status == HEMSensorChannelStatus.VERIFIED } != false

        runOnUiThread {
            stickyFooter.isEnabled = allChannelOk
        }
    }

    private fun updateSignalStrength() {
        val connectionStatus = hemSensor.connectionStatus
        // A null connection status counts as no signal.
        if (connectionStatus != true) {
            signalStrengthListItem.findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.no_signal)
            signalStrengthListItem.findViewById<ImageView>(R.id.rightIconImageView).setImageDrawable(getDrawable(R.drawable.hem_signal_no))
        } else {
            signalStrengthListItem.findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.good)
            signalStrengthListItem.findViewById<ImageView>(R.id.rightIconImageView).setImageDrawable(getDrawable(R.drawable.hem_signal_ok))
        }
    }

    private fun updateMacAddress() {
        macAddressListItem.findViewById<TextView>(R.id.subtitleTextView).text = hemSensor.macAddress
    }

    private fun configView() {
        val isRegistered = hemSensor.registered
        // Registered sensors get no banner and keep the current title.
        if (isRegistered === true) {
            alertBanner.visibility = View.GONE
        } else {
            alertBanner.visibility = View.VISIBLE

            hemSensor.name?.let {
                if (!it.isNullOrEmpty()) {
                    sensorName = it
                    title = getString(R.string.hem_sensor) + " - " + sensorName
                }
            }

            val isConnected = hemSensor.connectionStatus
            // Returns before the channel checks, so a disconnected sensor shows only the Wi-Fi
            // message.
            if (isConnected != true) {
                alertBanner.updateAlertBanner(2, R.string.sensor_detail_not_connected_to_wifi)
                return
            }

            hemSensor.channels?.let {
                // WARNING is checked before ERROR, so a sensor with one channel of each gets the
                // issues message passed with 1 rather than the error message; null channels leave
                // the banner text unchanged.
                if (it.any { channel -> channel.status == HEMSensorChannelStatus.WARNING }) {
                    alertBanner.updateAlertBanner(1, R.string.sensor_detail_channels_issues_msg)
                } else if (it.any { channel -> channel.status == HEMSensorChannelStatus.ERROR }) {
                    alertBanner.updateAlertBanner(2, R.string.sensor_detail_channels_error_msg)
                } else {
                    alertBanner.updateAlertBanner(0, R.string.sensor_detail_channels_ok_msg)
                }
            }
        }
    }

    override fun stickyFooterButtonClicked() {
        completeRegistration()
    }

    private fun completeRegistration() {
        // Replaces any other sensors on the installation so the completion screen receives only
        // this one.
        hemInstallation.sensors = arrayListOf(hemSensor)

        val intent = Intent(this, SensorCompletionActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallation)
        startActivity(intent)
    }

    // Passes the installation, the current polled sensor state and the tapped channel on to
    // ClampDetailActivity.
    override fun goToChannelDetailClicked(channel: HEMSensorChannel) {
        val intent = Intent(this, ClampDetailActivity::class.java)
        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallation)
        intent.putExtra(IntentKey.ExtraHEMInstallationSensor, hemSensor)
        intent.putExtra(IntentKey.ExtraHEMChannel, channel)
        startActivity(intent)
    }
}
