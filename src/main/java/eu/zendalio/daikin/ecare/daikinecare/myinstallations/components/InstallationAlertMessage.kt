/*
 * Banner that tells the user which recap code an Installation reported, hidden for success types.
 * For other types setContent shows the root, picks the icon and background from recap_type, and
 * writes the code into a formatted message. applyMessage lets a caller replace that text
 * afterwards. Visibility switches between VISIBLE and INVISIBLE, so the banner's space stays
 * reserved while hidden.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorStarter
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation

class InstallationAlertMessage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr)
{

    var rootInstallationAlertLayout: ViewGroup? = null
    var alertIcon: ImageView? = null
    var alertMessage: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.installation_alert_message, this)

        rootInstallationAlertLayout = findViewById(R.id.rootInstallationAlertLayout)
        alertIcon = findViewById(R.id.alertIcon)
        alertMessage = findViewById(R.id.alertMessage)
    }

    /**
     * Hides the banner for success installations and shows it again for all other types.
     */
    fun setContent(content: Installation) {
        if(EdoctorStarter.recapTypeIsSuccess(content.recap_type)) {
            rootInstallationAlertLayout?.visibility = View.INVISIBLE
        }else {
            rootInstallationAlertLayout?.visibility = View.VISIBLE
            applyIcon(content.recap_type)
            applyErrorCode(content.recap_code)
        }
    }

    /**
     * Icon falls back to the checkmark for unknown types, but the background is set only for
     * "warning" and "error"; any other type keeps the background it already had, e.g. after an
     * "error" call a later unknown type still shows the error shape.
     */
    private fun applyIcon(recapType: String) {
        if (recapType == "error") alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alerts_error))
        else if (recapType == "warning") alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alerts_warning))
        else alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkmark))

        if (recapType == "warning") rootInstallationAlertLayout?.background = ContextCompat.getDrawable(context, R.drawable.sh_rounded_warning)
        else if (recapType == "error") rootInstallationAlertLayout?.background = ContextCompat.getDrawable(context, R.drawable.sh_rounded_error)
    }

    /**
     * Unlike InstallationAlert, the code is formatted without checking the type, because
     * setContent calls this only for non-success installations.
     */
    private fun applyErrorCode(code: String) {
        alertMessage?.apply {
            text = String.format(context.getString(R.string.recap_alert_message_error_code), code)
        }
    }

    /**
     * Overwrites the formatted code text; a later setContent call writes the code message back.
     */
    fun applyMessage(message: String?) {
        alertMessage?.text = message
    }
}
