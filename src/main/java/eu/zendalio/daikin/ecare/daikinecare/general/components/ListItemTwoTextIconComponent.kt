/*
 * Inflates a row with title, subtitle, an icon and an accessory icon. Content is set only through
 * the setters, which take resource ids, because no XML attributes are read.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource
import kotlinx.android.synthetic.main.component_list_item_two_text_icon.view.*

class ListItemTwoTextIconComponent  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.component_list_item_two_text_icon, this)
    }

    fun setTitle(@StringRes text: Int) {
        titleTextView.text = resources.getString(text)
    }

    fun setSubtitle(@StringRes text: Int) {
        subtitleTextView.text = resources.getString(text)
    }

    fun setIcon(@DrawableRes img: Int) {
        iconImageView.setImageDrawable(Resource.getDrawable(img))
    }

    // The accessory image is filled separately from iconImageView, so setting one never changes
    // the other.
    fun setAccessoryIcon(@DrawableRes img: Int) {
        accessoryImageView.setImageDrawable(Resource.getDrawable(img))
    }
}
