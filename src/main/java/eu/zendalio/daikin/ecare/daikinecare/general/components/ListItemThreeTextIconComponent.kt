/*
 * Inflates a list row with title, subtitle and status text views plus an icon, and offers setters
 * that fill them from string and drawable resource ids. The status text view's background is
 * tinted through setBackgroundDrawable. Construction starts that tint at green_100, and callers
 * can tint it again later.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource
import kotlinx.android.synthetic.main.component_list_item_three_text_icon.view.*

@SuppressLint("ResourceType")
class ListItemThreeTextIconComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.component_list_item_three_text_icon, this)

        // Tinting must come after inflation, because statusTextView exists only once the layout
        // has been inflated into this view.
        setBackgroundDrawable(R.color.green_100)
    }

    // Takes a color resource id, not a color value. ContextCompat.getColor resolves it, and
    // SRC_ATOP keeps the drawable's shape while its pixels take the given color. API Q and above
    // use BlendModeColorFilter; older versions use the PorterDuff overload.
    fun setBackgroundDrawable(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            statusTextView.background.colorFilter = BlendModeColorFilter(ContextCompat.getColor(context, color), BlendMode.SRC_ATOP)
        } else {
            statusTextView.background.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun setTitle(@StringRes text: Int) {
        titleTextView.text = resources.getString(text)
    }

    fun setSubtitle(@StringRes text: Int) {
        subtitleTextView.text = resources.getString(text)
    }

    fun setStatusText(@StringRes text: Int) {
        statusTextView.text = resources.getString(text)
    }

    fun setIcon(@DrawableRes img: Int) {
        iconImageView.setImageDrawable(Resource.getDrawable(img))
    }
}
