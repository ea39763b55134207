/*
 * Shows a warning panel with up to two buttons that offer commissioning steps for an installation,
 * and hides itself when there is nothing to offer. The caller sets activityProvider and delegate,
 * then calls setContent with a list of actions. setContent maps the first two entries onto the two
 * buttons and stores the chosen actions in firstCommissioningAction and secondCommissioningAction.
 * The click listeners set up in init read those fields at click time, so a later setContent
 * changes what each button sends to the delegate without registering new listeners.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.commissioning.CommissioningWarningDelegate
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol

import java.lang.ref.WeakReference

class InstallationCommissioningWarningComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read by the click listener when the button is pressed; while null, a press on that button
     * does nothing.
     */
    var firstCommissioningAction : CommissioningActions? = null
    var secondCommissioningAction : CommissioningActions? = null

    var activityProvider: WeakReference<ActivityProviderProtocol>? = null
    /**
     * Held weakly, so once the delegate has been collected, button presses are dropped without any
     * effect.
     */
    var delegate: WeakReference<CommissioningWarningDelegate>? = null

    init {
        // Inflating with this view as root attaches the layout's children directly to it, which
        // the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.commissioning_warning_component, this)
        this.findViewById<Button>(R.id.firstAction).setOnClickListener {
            firstCommissioningAction?.let {action ->
                delegate?.get()?.didTriggerAction(action)
            }
        }
        this.findViewById<Button>(R.id.secondAction).setOnClickListener {
            secondCommissioningAction?.let {action ->
                delegate?.get()?.didTriggerAction(action)
            }
        }
    }

    fun setContent(actions: List<CommissioningActions>) {

        // Cleared first so that, with a single action, the hidden second button cannot keep an
        // action from an earlier call.
        this.firstCommissioningAction = null
        this.secondCommissioningAction = null

        // The provider check uses == false, so a missing provider or a collected referent leaves
        // the panel visible; only an explicit false hides it.
        if(actions.contains(CommissioningActions.None) || actions.isEmpty() || activityProvider?.get()?.canCommissioningWarning(context) == false) {
            this.visibility = View.GONE
        } else {
            this.visibility = View.VISIBLE

            val firstAction = actions.firstOrNull()
            // Any first entry other than DoCommissioningAssistant becomes DoEconfiguration; None
            // never reaches this point because it hides the panel above.
            if(firstAction == CommissioningActions.DoCommissioningAssistant) {
                this.firstCommissioningAction = CommissioningActions.DoCommissioningAssistant
                this.findViewById<Button>(R.id.firstAction).text = context.getString(R.string.run_commissioning_check)
            } else {
                this.firstCommissioningAction = CommissioningActions.DoEconfiguration
                this.findViewById<Button>(R.id.firstAction).text = context.getString(R.string.run_econfigurator)
            }


            // Entries after the second are ignored. Example: [DoEconfiguration,
            // DoCommissioningAssistant, DoEconfiguration] shows the econfigurator button and then
            // the commissioning check button, and the third entry is dropped.
            if(actions.count() == 1) {
                layoutShowOne()
            } else {
                val secondAction = actions[1]
                if(secondAction == CommissioningActions.DoCommissioningAssistant) {
                    this.secondCommissioningAction = CommissioningActions.DoCommissioningAssistant
                    this.findViewById<Button>(R.id.secondAction).text = context.getString(R.string.run_commissioning_check)
                } else {
                    this.secondCommissioningAction = CommissioningActions.DoEconfiguration
                    this.findViewById<Button>(R.id.secondAction).text = context.getString(R.string.run_econfigurator)
                }
                layoutShowAll()
            }
        }
    }

    fun layoutShowOne() {
        this.findViewById<Button>(R.id.firstAction).visibility = View.VISIBLE
        this.findViewById<Button>(R.id.secondAction).visibility = View.GONE
    }

    fun layoutShowAll() {
        this.findViewById<Button>(R.id.firstAction).visibility = View.VISIBLE
        this.findViewById<Button>(R.id.secondAction).visibility = View.VISIBLE
    }


    enum class CommissioningActions {
        None,
        DoCommissioningAssistant,
        DoEconfiguration
    }
}
