/*
 * Shows an installation's recap status as a tappable banner whose background, leading icon and
 * text are picked from recap_type. setContent stores the listener weakly, then applies the color,
 * reveal icon, text and icon from an InstallationDetail; applyMessage can later overwrite that
 * text. startLoading and stopLoading swap the reveal icon with the progress bar. The root forwards
 * clicks to the listener only while the reveal icon is VISIBLE, so taps are ignored during loading
 * and whenever the type counts as a success.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorStarter
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail
import java.lang.ref.WeakReference

class InstallationAlert @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Held weakly so the view does not keep its listener reachable; once the referent is cleared,
     * a tap does nothing.
     */
    var listener: WeakReference<InstallarionAlertListener>? = null

    var rootInstallationAlertLayout: ConstraintLayout? = null
    var alertIcon: ImageView? = null
    var alertText: TextView? = null
    var alertRevealIcon: ImageView? = null
    var progressBar: ProgressBar? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.installation_alert, this)

        rootInstallationAlertLayout = findViewById(R.id.rootInstallationAlertLayout)
        alertIcon = findViewById(R.id.alertIcon)
        alertText = findViewById(R.id.alertText)
        alertRevealIcon = findViewById(R.id.alertRevealIcon)
        progressBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar)

        rootInstallationAlertLayout?.setOnClickListener {
            // Reveal icon visibility acts as the enabled flag: INVISIBLE (success) and GONE
            // (loading) both block the callback.
            if(alertRevealIcon?.visibility == View.VISIBLE) listener?.get()?.didClickOnAlert()
        }
    }

    fun setContent(content: InstallationDetail, alertListener: InstallarionAlertListener) {
        listener = WeakReference(alertListener)
        applyColor(content.recap_type)
        applyRevealIcon(content.recap_type)
        applyErrorCode(content.recap_type, content.recap_code)
        applyIcon(content.recap_type)
    }

    /**
     * Only the exact strings "error" and "warning" get their own shapes; every other value,
     * null-free but unknown, falls back to the ok background.
     */
    private fun applyColor(recapType: String) {
        if (recapType == "error") rootInstallationAlertLayout?.background = ContextCompat.getDrawable(context, R.drawable.sh_rounded_error)
        else if (recapType == "warning") rootInstallationAlertLayout?.background = ContextCompat.getDrawable(context, R.drawable.sh_rounded_warning)
        else rootInstallationAlertLayout?.background = ContextCompat.getDrawable(context, R.drawable.sh_rounded_ok)
    }

    /**
     * Non-success types show the reveal icon, which also makes the banner clickable through the
     * init handler.
     */
    private fun applyRevealIcon(recapType: String?) {
        if(!EdoctorStarter.recapTypeIsSuccess(recapType)) alertRevealIcon?.visibility = View.VISIBLE
        else alertRevealIcon?.visibility = View.INVISIBLE
    }

    private fun applyIcon(recapType: String) {
        if (recapType == "error") alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alerts_error))
        else if (recapType == "warning") alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alerts_warning))
        else alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkmark))
    }

    /**
     * For a non-success type, code is substituted into the recap_alert_message_error_code
     * template, e.g. code "E7" fills that format's placeholder with E7; success types get the
     * fixed fully-functional text and ignore code.
     */
    private fun applyErrorCode(recapType: String, code: String) {
        if(!EdoctorStarter.recapTypeIsSuccess(recapType)) {
            alertText?.apply {
                text = String.format(context.getString(R.string.recap_alert_message_error_code), code)
            }
        }else {
            alertText?.text = context.getString(R.string.system_fully_functional)
        }
    }

    /**
     * Replaces whatever setContent or applyErrorCode wrote; a null message clears the text.
     */
    fun applyMessage(message: String?) {
        alertText?.text = message
    }

    /**
     * Forces the reveal icon visible and then lets applyRevealIcon hide it again for success
     * types, so the end state matches what setContent would set for recapType.
     */
    fun stopLoading(recapType: String?) {
        alertRevealIcon?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        applyRevealIcon(recapType)
    }

    /**
     * GONE rather than INVISIBLE frees the icon's space for the progress bar and, since the click
     * handler checks for VISIBLE, disables taps until stopLoading runs.
     */
    fun startLoading() {
        alertRevealIcon?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
    }

    interface InstallarionAlertListener {
        fun didClickOnAlert()
    }
}
