/*
 * Inflates a two-line row with an optional right-hand icon and fills it from XML attributes during
 * construction. Setters can change the texts later, either from resources or from plain strings.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import kotlinx.android.synthetic.main.component_list_item_two_text.view.*

@SuppressLint("ResourceType")
class ListItemTwoTextComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.component_list_item_two_text, this)
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ListItemTwoTextComponent, 0, 0)

        // getString yields null for an absent attribute, which leaves the text view empty.
        titleTextView.text = typedArray.getString(R.styleable.ListItemTwoTextComponent_lblt_title_string)
        subtitleTextView.text = typedArray.getString(R.styleable.ListItemTwoTextComponent_lblt_subtitle_string)

        // -1 is the fallback when no icon attribute is set, and setIcon treats it as no icon.
        setIcon(typedArray.getResourceId(R.styleable.ListItemTwoTextComponent_lblt_icon_drawable, -1))

    }

    fun setTitle(@StringRes text: Int) {
        titleTextView.text = resources.getString(text)
    }

    fun setSubtitle(@StringRes text: Int) {
        subtitleTextView.text = resources.getString(text)
    }

    fun setSubtitle(text: String) {
        subtitleTextView.text = text
    }

    fun setIcon(@DrawableRes iconResourceId: Int) {
        // Only ids above -1 change the view. With -1, the image and its visibility stay as the
        // layout defines them, and this method never hides an icon once shown.
        if (iconResourceId > -1) {
            rightIconImageView.setImageResource(iconResourceId)
            rightIconImageView.visibility = View.VISIBLE
        }
    }

}
