package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * A large tile of the home screen: icon, title and subtitle from XML.
 */
class HomeTileComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TileComponent(context, attrs, R.layout.component_home_tile)
