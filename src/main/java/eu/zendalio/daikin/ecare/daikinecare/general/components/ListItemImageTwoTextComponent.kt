/*
 * Builds a list row with an icon, a title and a subtitle. XML attributes fill them first, and
 * setters that take resource ids can replace them later. A type attribute chooses the title font:
 * its default of 1 keeps the layout's font, and only 0 loads the semibold font from the app
 * assets.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication

class ListItemImageTwoTextComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_list_item_image_two_text, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ListItemImageTwoTextComponent, 0, 0)
        // Index 1 is the icon resource. When it is absent, getResourceId returns 0, and
        // setImageResource then shows no image.
        findViewById<ImageView>(R.id.iconImageView).setImageResource(attributes.getResourceId(1, 0))
        findViewById<TextView>(R.id.titleTextView).text = attributes.getString(3)
        findViewById<TextView>(R.id.subtitleTextView).text = attributes.getString(2)

        val type = attributes.getInt(0, 1)
        setFont(type)
    }

    // Type 0 switches the title to the semibold font; other values keep the default
    fun setFont(type: Int) {
        when (type) {
            0 -> {
                // A new Typeface is loaded from the application context's assets on every call.
                // Typeface.createFromAsset throws if the font file is missing, so with type 0 that
                // would fail while the view is being built.
                val typeface = Typeface.createFromAsset(MyApplication.appContext.assets, "fonts/MyriadPro-Semibold.otf")
                findViewById<TextView>(R.id.titleTextView).typeface = typeface
            }
            else -> { }
        }
    }

    fun setTitle(stringId: Int) {
        findViewById<TextView>(R.id.titleTextView).text = resources.getString(stringId)
    }

    fun setSubtitle(stringId: Int) {
        findViewById<TextView>(R.id.subtitleTextView).text = resources.getString(stringId)
    }

    fun setSubtitleColor(colorId: Int) {
        findViewById<TextView>(R.id.subtitleTextView).setTextColor(ContextCompat.getColor(context, colorId))
    }

    fun setIcon(imageId: Int) {
        // Unlike setTitle and setSubtitle, the icon is loaded through the shared Resource helper
        // rather than this view's resources.
        findViewById<ImageView>(R.id.iconImageView).setImageDrawable(Resource.getDrawable(imageId))
    }
}
