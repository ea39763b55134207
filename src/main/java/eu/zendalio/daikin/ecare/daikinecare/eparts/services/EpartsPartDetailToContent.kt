/*
 * Builds the rows of a part detail view, either a full list or a short popover list, and hands
 * them to a listener. Each public method checks the cart to see whether the part can be bought and
 * whether its cart item names a substitute. When it does, the substitute's details are fetched
 * through the service and shown in place of the part's own. The shared substituteDetail field
 * caches a fetched substitute, so a later full-detail call for the same cart item can skip the
 * request. Results always go back through the listener, as either success with a row list or
 * errorPartDetailContent.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import android.content.Context
import android.util.Log

import eu.zendalio.daikin.ecare.daikinecare.R

import java.lang.ref.WeakReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The listener and cart are held weakly. A cleared cart makes every part count as not buyable and
 * drops the cart-driven rows. A cleared listener makes results vanish without any error.
 */
class EpartsPartDetailToContent(
    private val listener: WeakReference<EpartsPartDetailrListener>,
    private val shoppingCart: WeakReference<EpartsCart>,
    private val service: EpartsService
) {


    /**
     * Written by both public methods once the cached-substitute shortcut has not been taken.
     */
    var partDetail: EpartsPartDetail? = null
    /**
     * Cleared whenever a part gets past the shortcut check. Only getVisiblePartDetail stores a
     * fetched substitute here; the short path keeps its result in a local.
     */
    var substituteDetail: EpartsPartDetail? = null

    /**
     * Order of checks: reuse a cached substitute that matches the cart item, reset state, show the
     * part's own rows when it cannot be bought or has no substitute, and otherwise fetch the
     * substitute asynchronously. Example: part A is in the cart with substitute B and
     * substituteDetail.id is B, so rows are built from B at once with no request.
     */
    fun getVisiblePartDetail(
        context: Context, modelId: String?, part: EpartsPartDetail, loadingPrice: Boolean
    ) {
        // A cleared cart reference gives false here.
        val canBuyPart = shoppingCart.get()?.let { sc ->
            sc.allowsShoppingCartFeatures(part)
        } ?: false

        // Called for the cart's own use; the status row it returns is not kept at this point.
        if (canBuyPart) shoppingCart.get()?.getAndKeepPartDetailStatus(context, part)
        val addedItem = this.shoppingCart.get()?.getAddedItem(part.id)
        // If hasSubstitute is true and both ids are null, null equals null, so the shortcut still
        // fires and getDetail shows the part's own fields.
        if (addedItem != null && addedItem.partId == part.id) {
            // zvoleny aktualni part
            if (addedItem.hasSubstitute && substituteDetail?.id == addedItem.substitute?.id) {
                // pokud mame aktualniho substituta detail, nemusime implicitne znovu nacitat atd
                Log.d(TAG, "substitute already available, no reload needed ...")
                listener.get()?.success(getDetail(context, part, substituteDetail, loadingPrice))
                return
            }
        }
        // Resetting before any fetch ensures a substitute cached for an earlier part is never
        // shown for this one.
        partDetail = part
        substituteDetail = null
        if (!canBuyPart) {
            // invisible part ... expected OK
            listener.get()?.success(getDetail(context, part, null, loadingPrice))
            return
        }

        // A buyable part with no cart item is not handled here and falls through to the next
        // check.
        if (addedItem != null && !addedItem.hasSubstitute) {
            // part that can be bought and has no substitute defined
            listener.get()?.success(getDetail(context, part, null, loadingPrice))
            return
        }
        // Reached when addedItem is null or has its substitute flag set. Passing the check means
        // addedItem, its substitute and the id are all non-null, which the !! below relies on.
        if (!(addedItem?.substitute?.id != null)) {
            Log.e(TAG, "hasSubstitute was true without a substitute id")
            listener.get()?.errorPartDetailContent()
            return
        }

        // The model-scoped lookup is used whenever a modelId is supplied.
        val call: Call<EpartsPartDetail> = when {
            modelId != null -> service.getPartDetailForModel(addedItem.substitute!!.id, modelId)
            else -> service.getPartDetail(addedItem.substitute!!.id)
        }

        // The callbacks run later, so the listener and cart may have been cleared by the time they
        // fire.
        call.enqueue(object: Callback<EpartsPartDetail> {
            override fun onFailure(call: Call<EpartsPartDetail>, t: Throwable) {
                Log.e(TAG, "failed to load substitute detail", t)
                listener.get()?.errorPartDetailContent()
            }

            override fun onResponse(call: Call<EpartsPartDetail>, response: Response<EpartsPartDetail>) {
                // A 404 or an empty body means the substitute no longer exists; other error statuses
                // are reported. It is dropped from the cart first, then the whole method reruns, so
                // the result is built the same way as a part that never had a substitute.
                if (!response.isSuccessful && response.code() != 404) {
                    listener.get()?.errorPartDetailContent()
                    return
                }
                if (response.body() == null) {
                    // substitute part not available - invalidate the one in the shoppingcart and use original
                    shoppingCart.get()?.forgetPartSubstitute(part.id)
                    // Reruns with the same arguments, so the cart checks and row building repeat
                    // from the start with the cart as it now stands.
                    getVisiblePartDetail(context, modelId, part, loadingPrice) // try again => ui je pripraveno vzdy stejne, jen bez substituta
                    return
                }
                // Cached so that the next call for the same cart item takes the shortcut without a
                // request.
                substituteDetail = response.body()!!
                // Prices are flagged as not loading here, whatever loadingPrice was passed.
                listener.get()?.success(getDetail(context, part, substituteDetail, false))
            }
        })
    }

    /**
     * Loads the short part details and delivers them to the listener.
     *
     * [part] loaded part detail from server
     */
    fun getShortPartDetail(
        context: Context, modelId: String?, part: EpartsPartDetail,
        partKey: String?, loadingPrice: Boolean
    ) {
        // Follows the same decision sequence as getVisiblePartDetail, but builds rows with the
        // overload that adds a header from partKey.
        val canBuyPart = shoppingCart.get()?.let { sc ->
            sc.allowsShoppingCartFeatures(part)
        } ?: false

        if (canBuyPart) shoppingCart.get()?.getAndKeepPartDetailStatus(context, part)
        val addedItem = this.shoppingCart.get()?.getAddedItem(part.id)
        if (addedItem != null && addedItem.partId == part.id) {
            // zvoleny aktualni part
            if (addedItem.hasSubstitute && substituteDetail?.id == addedItem.substitute?.id) {
                // pokud mame aktualniho substituta detail, nemusime implicitne znovu nacitat atd
                Log.d(TAG, "substitute already available, no reload needed ...")
                // The cached substitute is only ever set by getVisiblePartDetail, so this shortcut
                // relies on that method having run earlier.
                listener.get()?.success(getDetail(context, part, substituteDetail, partKey, loadingPrice))
                return
            }
        }
        partDetail = part
        substituteDetail = null

        if (!canBuyPart) {
            listener.get()?.success(getDetail(context, part, substituteDetail, partKey, loadingPrice))
            return
        }

        shoppingCart.get()?.let {sc ->
            if (sc.allowsShoppingCartFeatures(part)) {
                sc.getAndKeepPartDetailStatus(context, part)
            }
        }

        if (addedItem != null && !addedItem.hasSubstitute) {
            // part that can be bought and has no substitute defined
            listener.get()?.success(getDetail(context, part, substituteDetail, partKey, loadingPrice))
            return
        }
        // As in the full path, a null addedItem ends here with an error callback.
        if (!(addedItem?.substitute?.id != null)) {
            Log.e(TAG, "hasSubstitute was true without a substitute id")
            listener.get()?.errorPartDetailContent()
            return
        }
        val call: Call<EpartsPartDetail> = when {
            modelId != null -> service.getPartDetailForModel(addedItem.substitute!!.id, modelId)
            else -> service.getPartDetail(addedItem.substitute!!.id)
        }
        call.enqueue(object: Callback<EpartsPartDetail> {
            override fun onFailure(call: Call<EpartsPartDetail>, t: Throwable) {
                Log.e(TAG, "failed to load substitute detail", t)
                listener.get()?.errorPartDetailContent()
            }

            override fun onResponse(call: Call<EpartsPartDetail>, response: Response<EpartsPartDetail>) {
                // Same status filter as the full path. Retrofit leaves body null for non-2xx
                // responses, so a 404 reaches the empty-body branch.
                if (!response.isSuccessful && response.code() != 404) {
                    listener.get()?.errorPartDetailContent()
                    return
                }
                if (response.body() == null) {
                    shoppingCart.get()?.forgetPartSubstitute(part.id)
                    // substitute part not available
                    getShortPartDetail(context, modelId, part, partKey, loadingPrice) // try again => ui je pripraveno vzdy stejne, jen bez substituta
                    return
                }
                // This local shadows the field, which stays null. A later short call for the same
                // item therefore fetches again.
                val substituteDetail = response.body()!!

                // Prices are flagged as not loading here, whatever loadingPrice was passed.
                listener.get()?.success(getDetail(context, part, substituteDetail, partKey, false))
            }
        })
    }


    /**
     * Full list order: an optional unavailable notice, then a SubstituteItem row when there is a
     * substitute, then ten label/value rows, then the cart status row when the part is buyable.
     * Example: a buyable part with a substitute whose cart item is unavailable yields 1 + 1 + 10 +
     * 1 = 13 rows.
     */
    private fun getDetail(context: Context, part: EpartsPartDetail, substitute: EpartsPartDetail?, pricesLoading: Boolean): MutableList<PartDetailContent> {
        val result = mutableListOf<PartDetailContent>()
        // Skipped without a live cart. The unavailable notice is driven by the cart item's stock, never by
        // the part itself.
        shoppingCart.get()?.getAddedItem(part.id)?.let {
            if (it.stock == PartStock.UNAVAILABLE) {
                result.add(PartDetailContent(part.id, PartDetailContentStyle.UnavailableItem, null, null))
            }
        }
        // Without a substitute, every row is keyed by the part's id and shows the part's own
        // fields.
        if (substitute == null) {
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_part_name), part.name))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_number), part.partNumber))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_drawing_number), part.drawingNumber))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_specification), part.specification))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_model_name), part.modelNumber))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_part_number), part.number))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_index), part.index))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_quantity), part.quantity))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_wiring_symbol), part.wiringSymbol))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_denv), part.denv))
        } else {
            // Puts the original part number in the label slot, keyed by the substitute's id, so
            // the view can tell which part was replaced.
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.SubstituteItem, part.partNumber, null))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_part_name), substitute.name))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_number), substitute.partNumber))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_drawing_number), substitute.drawingNumber))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_specification), substitute.specification))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_model_name), substitute.modelNumber))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_part_number), substitute.number))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_index), substitute.index))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_quantity), substitute.quantity))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_wiring_symbol), substitute.wiringSymbol))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_denv), substitute.denv))
        }
        // The status row is always built for the original part, even when the substitute's details
        // are shown above it.
        shoppingCart.get()?.let {
            if (it.allowsShoppingCartFeatures(part)) {
                // isLoading is set on the returned object before it is appended.
                result.add(it.getAndKeepPartDetailStatus(context, part).apply {
                    isLoading = pricesLoading
                })
            }
        }
        return result
    }


    /**
     * Short list order: a header, an optional unavailable notice, three label/value rows (with a
     * SubstituteItem row first when there is a substitute), a MoreInfo row, then the cart status
     * row when the part is buyable.
     */
    private fun getDetail(context: Context, part: EpartsPartDetail, substitute: EpartsPartDetail?, key: String?, pricesLoading: Boolean): MutableList<PartDetailContent> {
        val result = mutableListOf<PartDetailContent>()
        // A non-empty key fills the header resource's format placeholder. A null or empty key uses
        // the separate unknown header string.
        if (!key.isNullOrEmpty()) {
            result.add(PartDetailContent(part.id, PartDetailContentStyle.PartDetailHeader, context.getString(R.string.part_popover_header).format(key), null))
        } else {
            result.add(PartDetailContent(part.id, PartDetailContentStyle.PartDetailHeader, context.getString(R.string.part_popover_header_unknown), null))
        }
        shoppingCart.get()?.getAddedItem(part.id)?.let {
            if (it.stock == PartStock.UNAVAILABLE) {
                result.add(PartDetailContent(part.id, PartDetailContentStyle.UnavailableItem, null, null))
            }
        }
        if (substitute == null) {
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_part_name), part.name))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_number), part.partNumber))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_specification), part.specification))
            result.add(PartDetailContent(part.id, PartDetailContentStyle.MoreInfo, null, null))
        } else {
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.SubstituteItem, part.partNumber, null))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_part_name), substitute.name))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_number), substitute.partNumber))
            result.add(PartDetailContent(substitute.id, PartDetailContentStyle.ListItem, context.getString(R.string.part_specification), substitute.specification))
            // The MoreInfo row keeps the original part's id even when the substitute's fields are
            // shown.
            result.add(PartDetailContent(part.id, PartDetailContentStyle.MoreInfo, null, null))
        }
        shoppingCart.get()?.let {
            if (it.allowsShoppingCartFeatures(part)) {
                result.add(it.getAndKeepPartDetailStatus(context, part).apply {
                    isLoading = pricesLoading
                })
            }
        }

        return result
    }

    companion object {
        /**
         * Log tag shared by every Log call in this class.
         */
        private const val TAG = "\uD83D\uDEB4\u200D"
    }
}
