/*
 * Shows sensor channels as RecyclerView rows, picking one of four row layouts per channel.
 * getItemViewType sorts each channel into not used (no appliance), warning, error or verified.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder repeats the
 * same test to cast the holder and call its bind. Each bind reads its channel from the shared list
 * by position. Tapping a used channel passes it to the weakly held delegate, and update swaps the
 * list and redraws every row.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannel
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannelStatus

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * The context is used to inflate layouts and load strings, drawables and colors. Every holder's
 * bind reads list when it runs, so the list must still hold the position being bound.
 */
class ChannelsRecyclerViewAdapter(
        private val context: Context,
        var list: ArrayList<HEMSensorChannel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held weakly so the adapter does not keep the listener alive; when it is null or its target
     * has been collected, row taps do nothing.
     */
    var delegate: WeakReference<ChannelsRecyclerViewItemDelegate>? = null

    /**
     * These values must stay distinct, because onCreateViewHolder dispatches on them and treats
     * any other value as not used.
     */
    companion object {
        const val VIEW_TYPE_VERIFIED = 0
        const val VIEW_TYPE_WARNING = 1
        const val VIEW_TYPE_ERROR = 2
        const val VIEW_TYPE_NOT_USED = 3
    }

    /**
     * Receives the view types returned by getItemViewType. Warning and error rows share one layout
     * and differ only in holder class, while the not used row gets a two-text layout with no tap
     * listener set here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_VERIFIED -> {
                val view = LayoutInflater.from(context).inflate(R.layout.component_list_item_three_text_icon, parent, false)
                view.setOnClickListener {  }
                VerifiedChannelViewHolder(view)
            }
            VIEW_TYPE_WARNING -> {
                val view = LayoutInflater.from(context).inflate(R.layout.component_list_item_three_text_button_icon, parent, false)
                view.setOnClickListener {  }
                WarningChannelViewHolder(view)
            }
            VIEW_TYPE_ERROR -> {
                val view = LayoutInflater.from(context).inflate(R.layout.component_list_item_three_text_button_icon, parent, false)
                view.setOnClickListener {  }
                ErrorChannelViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.component_list_item_two_text_icon, parent, false)
                NotUsedSensorViewHolder(view)
            }
        }
    }

    override fun getItemCount() = list.size

    /**
     * The branch order must match getItemViewType exactly. The holder was created for that type,
     * so a different test would cast it to the wrong holder class and throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val channel = list[position]
        if (channel.channelAppliance.isNullOrEmpty()) {
            (holder as NotUsedSensorViewHolder).bind(position)
        } else {
            if (channel.status == HEMSensorChannelStatus.WARNING) {
                // Reverse clamps
                (holder as WarningChannelViewHolder).bind(position)
            } else if (channel.status == HEMSensorChannelStatus.ERROR) {
                // No current detected
                (holder as ErrorChannelViewHolder).bind(position)
            } else {
                (holder as VerifiedChannelViewHolder).bind(position)
            }
        }
    }

    /**
     * Appliance is checked first, so a channel with a null or empty appliance shows as not used
     * even when its status is WARNING or ERROR. Every other status counts as verified.
     */
    override fun getItemViewType(position: Int): Int {
        val channel = list[position]
        if (channel.channelAppliance.isNullOrEmpty()) return VIEW_TYPE_NOT_USED
        if (channel.status == HEMSensorChannelStatus.WARNING) return VIEW_TYPE_WARNING
        if (channel.status == HEMSensorChannelStatus.ERROR) return VIEW_TYPE_ERROR
        return VIEW_TYPE_VERIFIED
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up as rows rebind.
     * notifyDataSetChanged rebuilds all rows because no per-item diff is computed.
     */
    fun update(channelsList: ArrayList<HEMSensorChannel>) {
        list = channelsList
        notifyDataSetChanged()
    }

    /**
     * Tints the view's existing background with the given color resource. SRC_ATOP keeps the
     * drawable's shape but fills it with the color. API 29 and later use a BlendModeColorFilter,
     * older versions the PorterDuff overload, and the view must already have a background
     * drawable.
     */
    fun setBackgroundDrawable(textView: TextView, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.background.colorFilter =
                BlendModeColorFilter(ContextCompat.getColor(context, color), BlendMode.SRC_ATOP
                )
        } else {
            textView.background.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * Row for a channel with an appliance and a status other than WARNING or ERROR. Its three text
     * views are looked up once here and reused on every rebind.
     */
    private inner class VerifiedChannelViewHolder(
            itemView: View
    ): RecyclerView.ViewHolder(itemView) {
        var channelNameTextView: TextView
        var channelApplianceTextView: TextView
        var channelStatusTextView: TextView

        init {
            channelNameTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView)
            channelApplianceTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.subtitleTextView)
            channelStatusTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.statusTextView)
        }

        fun bind(position: Int) {
            val channel = list[position]
            // Channel 1 uses the CT100 clamp, the others the CT60
            var model = "CT60"
            if (channel.channelId == 1) {
                model = "CT100"
            }
            // For channelId 1 the alias is the channel string followed by " 1 (CT100)"; for id 4
            // it ends with " 4 (CT60)".
            val channelAlias = context.getString(R.string.channel) + " " + channel.channelId + " (${model})";

            channelNameTextView.text = channelAlias
            channelApplianceTextView.text = channel.getChannelApplianceName(context)
            channelStatusTextView.text = context.getString(R.string.sensor_detail_channel_verified)
            setBackgroundDrawable(channelStatusTextView, R.color.green_100)
            // The listener is replaced on each bind and captures this bind's channel, so a tap
            // reports the channel on screen, not whatever the list holds at that position later.
            itemView.setOnClickListener {
                if (delegate != null && delegate?.get() != null) {
                    delegate?.get()?.goToChannelDetailClicked(channel)
                }
            }
        }
    }

    /**
     * Laid out like the verified row plus an icon view; bind sets the reversed-clamp icon and an
     * orange status badge.
     */
    private inner class WarningChannelViewHolder(
            itemView: View
    ): RecyclerView.ViewHolder(itemView) {
        var channelNameTextView: TextView
        var channelApplianceTextView: TextView
        var channelStatusTextView: TextView
        var iconImageView: ImageView

        init {
            channelNameTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView)
            channelApplianceTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.subtitleTextView)
            channelStatusTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.statusTextView)
            iconImageView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.iconImageView)
        }

        fun bind(position: Int) {
            val channel = list[position]
            // Channel 1 uses the CT100 clamp, the others the CT60
            var model = "CT60"
            if (channel.channelId == 1) {
                model = "CT100"
            }
            val channelAlias = context.getString(R.string.channel) + " " + channel.channelId + " (${model})";

            channelNameTextView.text = channelAlias
            channelApplianceTextView.text = channel.getChannelApplianceName(context)
            channelStatusTextView.text =
                context.getString(R.string.sensor_detail_channel_reverse_clamps)
            iconImageView.setImageDrawable(context.getDrawable(R.drawable.hem_clamp_reverse))
            setBackgroundDrawable(channelStatusTextView, R.color.orange_100)
            itemView.setOnClickListener {
                if (delegate != null && delegate?.get() != null) {
                    delegate?.get()?.goToChannelDetailClicked(channel)
                }
            }
        }
    }

    /**
     * Built like the warning row, but bind shows the not-detected clamp icon, the no-current text
     * and a red status badge.
     */
    private inner class ErrorChannelViewHolder(
            itemView: View
    ): RecyclerView.ViewHolder(itemView) {
        var channelNameTextView: TextView
        var channelApplianceTextView: TextView
        var channelStatusTextView: TextView
        var iconImageView: ImageView

        init {
            channelNameTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView)
            channelApplianceTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.subtitleTextView)
            channelStatusTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.statusTextView)
            iconImageView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.iconImageView)
        }

        fun bind(position: Int) {
            val channel = list[position]
            // Channel 1 uses the CT100 clamp, the others the CT60
            var model = "CT60"
            if (channel.channelId == 1) {
                model = "CT100"
            }
            val channelAlias = context.getString(R.string.channel) + " " + channel.channelId + " (${model})";

            channelNameTextView.text = channelAlias
            channelApplianceTextView.text = channel.getChannelApplianceName(context)
            channelStatusTextView.text =
                context.getString(R.string.sensor_detail_channel_no_current_detected)
            iconImageView.setImageDrawable(context.getDrawable(R.drawable.hem_clamp_notdetected))
            setBackgroundDrawable(channelStatusTextView, R.color.red_100)
            itemView.setOnClickListener {
                if (delegate != null && delegate?.get() != null) {
                    delegate?.get()?.goToChannelDetailClicked(channel)
                }
            }
        }
    }

    /**
     * Row for a channel without an appliance. It shows only the alias, a not used status, the
     * inactive clamp icon and a forward arrow, and its bind sets no click listener.
     */
    private inner class NotUsedSensorViewHolder(
        itemView: View
    ): RecyclerView.ViewHolder(itemView) {
        var channelNameTextView: TextView
        var statusTextView: TextView
        var iconImageView: ImageView
        var accessoryImageView: ImageView

        init {
            channelNameTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView)
            statusTextView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.subtitleTextView)
            iconImageView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.iconImageView)
            accessoryImageView = itemView.findViewById(com.daikineurope.ecare.ecareapp.R.id.accessoryImageView)
        }

        fun bind(position: Int) {
            val channel = list[position]
            // Channel 1 uses the CT100 clamp, the others the CT60
            var model = "CT60"
            if (channel.channelId == 1) {
                model = "CT100"
            }
            val channelAlias = context.getString(R.string.channel) + " " + channel.channelId + " (${model})";

            channelNameTextView.text = channelAlias
            statusTextView.text = context.getString(R.string.sensor_detail_channel_not_used)
            iconImageView.setImageDrawable(context.getDrawable(R.drawable.hem_clamp_inactive))
            accessoryImageView.setImageDrawable(context.getDrawable(R.drawable.arrow_forward_grey))
        }
    }
}
