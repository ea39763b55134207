/*
 * Shows a waiting screen whose layout is inflated into this view. Its title comes from index 0 of
 * its styleable, and a missing attribute leaves the title empty. Nothing is updated after
 * construction, since the view offers no setters.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R

class FeedbackWaitingComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_feedback_waiting, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.FeedbackWaitingComponent, 0, 0)
        findViewById<TextView>(R.id.titleTextView).setText(attributes.getString(0))
    }
}
