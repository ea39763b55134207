/*
 * Binds a list of sensors to two row kinds chosen per position by getItemViewType: an activate row
 * or a sensor row with a coloured status. Both holders share the title, subtitle and icon views of
 * SensorRowViewHolder and fill them through sensorName. Taps go to the delegate given to
 * setDelegate, which is read through its WeakReference at tap time. With no delegate, or one
 * already collected, a tap does nothing. setList swaps the whole list and redraws every row.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationStatus

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Shows one row per sensor of an installation. A sensor without a MAC address or still without a
 * registration gets an "activate" row; any other sensor shows its MAC address and status.
 */
class SensorsRecyclerViewAdapter(
        private val context: Context,
        private var sensors: ArrayList<HEMInstallationSensor>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held weakly so the adapter does not keep the delegate alive.
     */
    private var itemDelegate: WeakReference<SensorsRecyclerViewItemDelegate>? = null

    /**
     * Values returned by getItemViewType and read back by onCreateViewHolder to choose the layout
     * and holder.
     */
    companion object {
        const val VIEW_TYPE_ACTIVATE = 0
        const val VIEW_TYPE_SENSOR = 1
    }

    fun setDelegate(delegate: WeakReference<SensorsRecyclerViewItemDelegate>) {
        itemDelegate = delegate
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    fun setList(list: ArrayList<HEMInstallationSensor>) {
        sensors = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = sensors.size

    override fun getItemViewType(position: Int): Int {
        val sensor = sensors[position]
        // A MAC of null or "" gives an activate row. So does a MAC that is set but has status
        // NO_SENSOR_REGISTERED. Every other sensor gets a sensor row.
        if (sensor.macAddress.isNullOrEmpty() || sensor.status == HEMInstallationStatus.NO_SENSOR_REGISTERED) {
            return VIEW_TYPE_ACTIVATE
        }
        return VIEW_TYPE_SENSOR
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than VIEW_TYPE_ACTIVATE inflates the three-text layout.
        return if (viewType == VIEW_TYPE_ACTIVATE) {
            val view = LayoutInflater.from(context).inflate(R.layout.component_list_item_two_text_icon, parent, false)
            ActivateSensorViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.component_list_item_three_text_icon, parent, false)
            SensorViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sensor = sensors[position]
        // The holder class follows the view type, so exactly one branch binds each row.
        when (holder) {
            is ActivateSensorViewHolder -> holder.bind(sensor)
            is SensorViewHolder -> holder.bind(sensor)
        }
    }

    private fun sensorName(sensor: HEMInstallationSensor): String {
        val name = sensor.name
        // A null or empty name shows the generic sensor text instead.
        return if (name.isNullOrEmpty()) context.getString(R.string.sensor) else name
    }

    /**
     * The title, subtitle and icon that both row layouts have.
     */
    private open inner class SensorRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These ids must exist in both row layouts, since both holders inherit these lookups.
         */
        val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        val subtitleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
        val iconImageView: ImageView = itemView.findViewById(R.id.iconImageView)
    }

    private inner class ActivateSensorViewHolder(itemView: View) : SensorRowViewHolder(itemView) {
        val accessoryImageView: ImageView = itemView.findViewById(R.id.accessoryImageView)

        fun bind(sensor: HEMInstallationSensor) {
            titleTextView.text = sensorName(sensor)
            subtitleTextView.text = context.getString(R.string.activate_a_hem_sensor)
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hemsensor_notactivated))
            accessoryImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_forward_grey))
            // The listener is set again on every bind because a holder is reused for other
            // positions.
            itemView.setOnClickListener {
                itemDelegate?.get()?.activateSensorClicked()
            }
        }
    }

    private inner class SensorViewHolder(itemView: View) : SensorRowViewHolder(itemView) {
        val statusTextView: TextView = itemView.findViewById(R.id.statusTextView)

        /**
         * Same status texts, colours and icons as the HEM entry of the installation detail screen.
         */
        fun bind(sensor: HEMInstallationSensor) {
            titleTextView.text = sensorName(sensor)
            // Always a real MAC here, since getItemViewType sends sensors without one to the
            // activate row.
            subtitleTextView.text = sensor.macAddress
            // WARNING gives the validation error text in orange, and ERROR gives offline in red.
            // Any other status, null included, shows active in green.
            val (text, color, icon) = when (sensor.status) {
                HEMInstallationStatus.WARNING -> Triple(R.string.chanel_validation_error, R.color.orange_500, R.drawable.hemsensor_error)
                HEMInstallationStatus.ERROR -> Triple(R.string.offline, R.color.red_500, R.drawable.hemsensor_offline)
                else -> Triple(R.string.active, R.color.green_500, R.drawable.hemsensor_active)
            }
            statusTextView.text = context.getString(text)
            statusTextView.setTextColor(ContextCompat.getColor(context, color))
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, icon))
            itemView.setOnClickListener {
                itemDelegate?.get()?.goToSensorDetailClicked()
            }
        }
    }
}
