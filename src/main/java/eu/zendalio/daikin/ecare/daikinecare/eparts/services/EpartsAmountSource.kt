/*
 * Builds amount choices as the strings "1" through the EPARTS_AMOUNT_MAX_RANGE integer resource,
 * so a maximum of 3 gives ["1", "2", "3"].
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import android.content.Context
import eu.zendalio.daikin.ecare.daikinecare.R

class EpartsAmountSource {
	fun getChoices(context: Context) : List<String> {
		val maxRange = context.resources.getInteger(R.integer.EPARTS_AMOUNT_MAX_RANGE)
		// A resource value below 1 makes the range empty, so no choices are returned.
		return (1..maxRange).toList().map{it.toString()}
	}
}
