/*
 * Lists an installation's commissioning data as rows built by InstallationDetailComponentFactory.
 * setContent empties the commissioningRoot container and then asks the factory for one row per
 * CommissioningItem in a fixed order, adding each non-null result. Every added row shares the same
 * full-width, wrap-content, weight-1 params. The layout must be inflated in init before
 * setContent, since each call looks up commissioningRoot by id.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail

class InstallationCommissioningDetail @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayoutCompat(context, attrs, defStyleAttr)
{
    init {
        LayoutInflater.from(context).inflate(R.layout.commissioning_detail, this)
    }

    fun setContent(detail: InstallationDetail) {
        // Clearing first makes setContent repeatable: calling it twice leaves one set of rows, not
        // two.
        findViewById<LinearLayoutCompat>(R.id.commissioningRoot).removeAllViews()
        val factory = InstallationDetailComponentFactory()
        // Weight 1f lets the added rows share the container's leftover space equally.
        val layoutParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            1f
        )
        // A null from the factory omits that row, so zero to three rows appear, always in Code,
        // CommissionedDate, CommissioningCheckDate order.
        factory.createCommissioningItem(context, CommissioningItem.Code, detail)?.let {
            findViewById<LinearLayoutCompat>(R.id.commissioningRoot)
                .addView(it, layoutParams)
        }
        factory.createCommissioningItem(context, CommissioningItem.CommissionedDate, detail)?.let {
            findViewById<LinearLayoutCompat>(R.id.commissioningRoot)
                .addView(it, layoutParams)
        }
        factory.createCommissioningItem(context, CommissioningItem.CommissioningCheckDate, detail)?.let {
            findViewById<LinearLayoutCompat>(R.id.commissioningRoot)
                .addView(it, layoutParams)
        }
    }
}
