package eu.zendalio.daikin.ecare.daikinecare.myinstallations

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.LeadListItem
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation

/**
 * Rows are built in code as LeadListItem views, so the layout resource id passed to ArrayAdapter
 * is 0.
 */
class LeadChooserAdapter(context: Context, leads: ArrayList<Installation>) : ArrayAdapter<Installation>(context, 0, leads) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val mContext = parent.context

        // Get the item for this position
        val leadItem = getItem(position)

        var reusableView = view;

        // Check if an existing view is being reused, otherwise create a new list item
        if (reusableView == null) {
            reusableView = LeadListItem(mContext)
        }

        // Lookup view for data population
        val listItem = reusableView as LeadListItem
        // leadItem may be null when getItem finds nothing, and load receives it as is.
        listItem.load(leadItem)

        // Return the completed view to render on screen
        return reusableView
    }
}
