/*
 * Receives the channel of a tapped used row from ChannelsRecyclerViewAdapter, which holds it
 * weakly.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.adapters

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMSensorChannel

interface ChannelsRecyclerViewItemDelegate {
    fun goToChannelDetailClicked(channel: HEMSensorChannel)
}
