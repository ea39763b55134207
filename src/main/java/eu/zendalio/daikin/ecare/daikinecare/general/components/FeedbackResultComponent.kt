/*
 * Shows the result of an operation as an image, an optional title and description, and up to two
 * buttons, all set from XML attributes when the view is created. When an optional text attribute
 * is missing, its view is set to GONE, so the layout closes up around it. Button clicks go to a
 * delegate held through a WeakReference, so the component does not keep its listener alive. Clicks
 * are dropped while the delegate is unset or after it has been collected.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import java.lang.ref.WeakReference

class FeedbackResultComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The owner sets this after construction. Until then, or once the referenced object is
     * collected, both click handlers do nothing.
     */
    var delegate: WeakReference<FeedbackResultComponentDelegate>? = null

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_feedback_result, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.FeedbackResultComponent, 0, 0)
        val imageView = findViewById<ImageView>(R.id.imageView)
        // Index 3 holds the image. A missing drawable attribute gives null, which leaves the image
        // view empty.
        imageView.setImageDrawable(attributes.getDrawable(3))

        attributes.getString(2)?.let {
            val titleView = findViewById<TextView>(R.id.titleTextView)
            titleView.text = it
            titleView.visibility = View.VISIBLE
        } ?: run {
            findViewById<TextView>(R.id.titleTextView).visibility = View.GONE
        }

        attributes.getString(0)?.let {
            val descriptionTextView = findViewById<TextView>(R.id.descriptionTextView)
            descriptionTextView.text = it
            descriptionTextView.visibility = View.VISIBLE
        } ?: run {
            findViewById<TextView>(R.id.descriptionTextView).visibility = View.GONE
        }

        attributes.getString(4)?.let {
            val primaryButton = findViewById<PrimaryButton>(R.id.primaryButton)
            primaryButton.setText(it)
            primaryButton.visibility = View.VISIBLE
        } ?: run {
            findViewById<PrimaryButton>(R.id.primaryButton).visibility = View.GONE
        }

        // Primary button style: 0 = default (blue), 1 = destructive (red)
        when (attributes.getInt(1, 0)) {
            // Any other style number leaves the button background as the layout defines it.
            0 -> {
                findViewById<PrimaryButton>(R.id.primaryButton).setBackgroundDrawable(R.color.blue_600)
            }
            1 -> {
                findViewById<PrimaryButton>(R.id.primaryButton).setBackgroundDrawable(R.color.red_500)
            }
        }

        attributes.getString(5)?.let {
            val secondaryButton = findViewById<Button>(R.id.secondaryButton)
            secondaryButton.setText(it)
            secondaryButton.visibility = View.VISIBLE
        } ?: run {
            findViewById<Button>(R.id.secondaryButton).visibility = View.GONE
        }

        // Listeners are attached even to hidden buttons, but a GONE button cannot be clicked, so
        // its delegate method is never reached.
        findViewById<PrimaryButton>(R.id.primaryButton).setOnClickListener {
            delegate?.get()?.primaryButtonClicked()
        }
        findViewById<Button>(R.id.secondaryButton).setOnClickListener {
            delegate?.get()?.secondaryButtonClicked()
        }
    }
}
