/*
 * Callback contract RadioButtonGroupCommon uses to hand on the radio button a user just tapped.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components.radiobuttongroup

import android.view.View

interface OnClickRadioButtonCommonListener {
    fun onClick(radioButton: View?)
}
