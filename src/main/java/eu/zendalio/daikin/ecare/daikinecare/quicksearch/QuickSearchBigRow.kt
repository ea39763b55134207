/*
 * A custom row view showing a title and an icon. Every constructor inflates the same layout into
 * the view itself, and set fills both children.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * Product-range row: the range icon, found by drawable name, and its localized name.
 */
class QuickSearchBigRow : ConstraintLayout {
    /**
     * All three constructors call init, so the layout is inflated whichever constructor creates
     * the view.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.component_quick_search_big_row, this)
    }

    /**
     * A null name shows no text; an image name without a drawable shows no icon.
     */
    fun set(name: Int?, image: String?) {
        findViewById<TextView>(R.id.title).text = if (name == null) "" else context.getString(name)
        // getIdentifier returns 0 for an unknown name, and setImageResource(0) clears the image.
        // So both a null name and an unknown name leave the icon empty.
        val icon = if (image == null) 0 else resources.getIdentifier(image, "drawable", context.packageName)
        findViewById<ImageView>(R.id.icon).setImageResource(icon)
    }
}
