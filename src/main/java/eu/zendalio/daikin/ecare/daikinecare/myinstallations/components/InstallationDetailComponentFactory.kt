/*
 * Builds label/value rows for an installation's commissioning details, one row for each requested
 * CommissioningItem. createCommissioningItem returns null when the item's source value is absent,
 * so callers can skip that row. Dates are shown with a day/month/year pattern.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components

import android.annotation.SuppressLint
import android.content.Context

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemLabelValueComponent
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail

import java.text.SimpleDateFormat

class InstallationDetailComponentFactory {

    /**
     * The locale is read once, when the factory is created, so a later language change only
     * affects output from a new factory.
     */
    private val friendlyDateFormat : SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", LanguageMap.getCurrentLocale())

    @SuppressLint("SimpleDateFormat")
    private val serverCommissioningDateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")


    fun createCommissioningItem(context: Context, item: CommissioningItem, installationDetail: InstallationDetail): ListItemLabelValueComponent? {
        val component = ListItemLabelValueComponent(context)
        return when (item) {
            CommissioningItem.CommissioningCheckDate ->
                if (installationDetail.commissioning_assistant_date == null || installationDetail.commissioning_assistant_date == "") {
                    return null
                } else {
                    // Parses the server text and reformats it, reordering year-month-day into
                    // day/month/year; text that does not fit the pattern makes parse throw
                    // ParseException.
                    val checkDate = serverCommissioningDateFormat.parse(installationDetail.commissioning_assistant_date ?: "")
                    return component.setContent(context.getString(R.string.commissioning_detail_checked),
                            friendlyDateFormat.format(checkDate))
                }
            CommissioningItem.CommissionedDate ->
                if (installationDetail.commissioning_date == null) {
                    return null
                } else {
                    // commissioning_date is formatted directly, without parsing. Only an explicit
                    // lead == true selects the created-on label, so a null lead gets the
                    // commissioned label.
                    return if (installationDetail.lead == true) {
                        component.setContent(context.getString(R.string.commissioning_detail_created_on),
                                friendlyDateFormat.format(installationDetail.commissioning_date))
                    } else {
                        component.setContent(context.getString(R.string.commissioning_detail_commissioned),
                                friendlyDateFormat.format(installationDetail.commissioning_date))
                    }

                }
            CommissioningItem.Code ->
                return component.setContent("Code", installationDetail.code ?: "-")
        }
    }
}
