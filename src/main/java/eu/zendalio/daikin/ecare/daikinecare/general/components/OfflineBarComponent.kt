package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.ReconnectingHandlerActivity
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener

/**
 * The bar the screens show while the app is offline. A tap tries to reconnect: the handler hears
 * that reconnecting starts and, when it fails, that it failed; the listener hears the outcome.
 * Back online, the bar hides itself.
 */
class OfflineBarComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Without one set, the hosting screen when it is a ReconnectingHandlerActivity.
     */
    var handlerActivity: ReconnectingHandlerActivity? = null
        get() = field ?: context as? ReconnectingHandlerActivity

    private var connectionStateResultListener: ConnectionStateResultListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.component_offline_bar, this)
        setOnClickListener { reconnect() }
    }

    fun setConnectionStateResultListener(listener: ConnectionStateResultListener?) {
        connectionStateResultListener = listener
    }

    private fun reconnect() {
        handlerActivity?.startReconnecting()
        ConnectionState.isOnline(object : ConnectionStateResultListener {
            override fun isOnline() {
                visibility = View.GONE
                connectionStateResultListener?.isOnline()
            }

            override fun isOffline() {
                handlerActivity?.reconnectingFailed()
                connectionStateResultListener?.isOffline()
            }
        })
    }
}
