/*
 * Small status marker for an Installation that shows nothing for success recap types and an
 * inverted error or warning icon otherwise. setContent decides visibility through
 * EdoctorStarter.recapTypeIsSuccess and only then picks the icon, so the icon from a previous call
 * stays in place, hidden, while the type is a success. The root is toggled between VISIBLE and
 * INVISIBLE, never GONE, so the marker keeps its space in the parent layout either way.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorStarter
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation

class InstallationAlertDot @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr)
{

    var rootInstallationAlertLayout: RelativeLayout? = null
    var alertIcon: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.installation_alert_dot, this)

        rootInstallationAlertLayout = findViewById(R.id.rootInstallationAlertLayout)
        alertIcon = findViewById(R.id.alertIcon)
    }

    /**
     * Hides the root for success installations and shows it with the matching icon otherwise.
     */
    fun setContent(content: Installation) {
        if(EdoctorStarter.recapTypeIsSuccess(content.recap_type)) {
            rootInstallationAlertLayout?.visibility = View.INVISIBLE
        }else {
            rootInstallationAlertLayout?.visibility = View.VISIBLE
            applyIcon(content.recap_type)
        }
    }

    /**
     * Reached only for non-success types, so the checkmark branch covers just types that are
     * neither "error" nor "warning" yet fail the success check.
     */
    private fun applyIcon(recapType: String) {
        if (recapType == "error") alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alerts_error_inv))
        else if (recapType == "warning") alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alerts_warning_inv))
        else alertIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkmark))
    }
}
