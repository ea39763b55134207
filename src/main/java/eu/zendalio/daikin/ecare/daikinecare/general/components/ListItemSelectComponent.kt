/*
 * A list row that switches between two looks. Selected means a blue background, bold blue text and
 * a visible image; unselected means a white background, regular grey text and a hidden image.
 * isItemSelected holds the state, and setSelected and setUnselected change it together with the
 * look, so the flag and the display stay in step. A row marked default starts selected with its
 * own image and ignores taps. Any other row flips on each tap and reports the new state to a
 * delegate held through a WeakReference.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import java.lang.ref.WeakReference

class ListItemSelectComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    var delegate: WeakReference<ListItemSelectComponentDelegate>? = null

    var isItemSelected = false
    var isDefault = false

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_list_item_select, this)

        // White is set first so that an unselected row already looks right before setUnselected is
        // ever called.
        findViewById<ConstraintLayout>(R.id.wrapperView).setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ListItemSelectComponent, 0, 0)
        findViewById<TextView>(R.id.textView).setText(attributes.getString(2))
        isDefault = attributes.getBoolean(0, false)

        // The default item is always shown selected and cannot be toggled
        if (isDefault) {
            setSelected()
            findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.select_default)
        } else {
            findViewById<ImageView>(R.id.imageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.select)
        }

        // Index 1 preselects a row. For a default row this repeats setSelected and changes nothing
        // more.
        if (attributes.getBoolean(1, false)) {
            setSelected()
        }

        findViewById<ConstraintLayout>(R.id.wrapperView).setOnClickListener { view: View? ->
            if (!isDefault) {
                isItemSelected = !isItemSelected
                // The delegate hears the new state before the look changes. A delegate that reads
                // this view then sees the flag already flipped but the old colors still showing.
                delegate?.get()?.didSelectListItem(isItemSelected)

                if (isItemSelected) {
                    setSelected()
                } else {
                    setUnselected()
                }
            }
        }

    }

    fun setSelected() {
        isItemSelected = true
        findViewById<ConstraintLayout>(R.id.wrapperView).setBackgroundColor(ContextCompat.getColor(context, R.color.blue_100))
        findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textView).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.textView).setTextColor(ContextCompat.getColor(context, R.color.blue_600))
    }

    fun setUnselected() {
        isItemSelected = false
        findViewById<ConstraintLayout>(R.id.wrapperView).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        findViewById<ImageView>(R.id.imageView).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textView).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.textView).setTextColor(ContextCompat.getColor(context, R.color.grey_800))
    }
}
