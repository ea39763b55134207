/*
 * Builds a list row with an icon, a title, a subtitle, a status label and a button. Every part is
 * set through methods that take resource ids, because no XML attributes are read. Button clicks go
 * to a delegate held through a WeakReference, and nothing happens until the owner sets it. The
 * status label is colored by tinting its existing background rather than replacing it, so the
 * background keeps its shape.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource
import java.lang.ref.WeakReference

class ListItemThreeTextButtonIconComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * While this is unset, or after its object is collected, button clicks are ignored.
     */
    var delegate: WeakReference<ThreeTextButtonIconComponentDelegate>? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_list_item_three_text_button_icon, this)

        findViewById<PrimaryButton>(R.id.button).setOnClickListener {
            delegate?.get()?.buttonClicked()
        }
    }

    fun setTitle(stringId: Int) {
        findViewById<TextView>(R.id.titleTextView).text = resources.getString(stringId)
    }

    fun setSubtitle(stringId: Int) {
        findViewById<TextView>(R.id.subtitleTextView).text = resources.getString(stringId)
    }

    fun setIcon(imageId: Int) {
        findViewById<ImageView>(R.id.iconImageView).setImageDrawable(Resource.getDrawable(imageId))
    }

    fun setStatusText(stringId: Int) {
        findViewById<TextView>(R.id.statusTextView).text = resources.getString(stringId)
    }

    // Tints the status label background with the given color resource
    fun setBackgroundDrawable(colorId: Int) {
        // From API 29 the BlendMode filter is used, and older versions use the PorterDuff call.
        // Both apply SRC_ATOP, so the color covers only the background's opaque pixels and its
        // outline is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById<TextView>(R.id.statusTextView).background.colorFilter = BlendModeColorFilter(ContextCompat.getColor(context, colorId), BlendMode.SRC_ATOP)
        } else {
            findViewById<TextView>(R.id.statusTextView).background.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun setButtonText(stringId: Int) {
        // The id is resolved to text here because PrimaryButton.setText is given a string, not a
        // resource id.
        findViewById<PrimaryButton>(R.id.button).setText(resources.getString(stringId))
    }
}
