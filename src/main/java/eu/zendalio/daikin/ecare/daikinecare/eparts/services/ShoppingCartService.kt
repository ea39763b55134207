/*
 * Keeps the parts cart as one ShoppingCartState, loaded from SettingsService as JSON when
 * constructed and written back as JSON after most mutating calls. Items are matched by partId:
 * getAndKeepPartDetailStatus creates an item with NO_PRICE on first view, the pricing calls fill
 * in price, stock and substitute, and addToBasket toggles an item into or out of ADDED. Totals,
 * item counts, the purchase list and the cart list read only ADDED items, and clearTransientState
 * drops every other item. The order reference and the related installation live beside the items,
 * and empty clears all three.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService

import kotlin.random.Random

/**
 * Application-wide shopping cart service for parts ordering
 */
class ShoppingCartService: EpartsCart {
    /**
     * Public, and replaced as a whole by loadState, so a reference to the old object goes stale
     * after a reload.
     */
    var state: ShoppingCartState = ShoppingCartState()
    /**
     * 36 characters (26 letters and 10 digits) used to build order references.
     */
    private val charPool: List<Char> = ('A'..'Z') + ('0'..'9')

    /**
     * Regenerate application state from persisted storage.
     */
    init {
        // Runs at construction so a stored cart is in place before any call; with nothing stored
        // the empty default state stays.
        loadState()
    }

    /**
     * True when at least one item of any status is not UNAVAILABLE; an empty cart gives false.
     */
    override fun getCartAllowsPurchaseFeatures(): Boolean = state.items.any { !it.isUnavailable }

    override fun createOrderReference(): String {
        val existingRef = state.reference
        // A stored non-empty reference wins; otherwise a new 5-character code is returned but not
        // stored, so each call yields a different code until setOrderReference keeps one.
        if (existingRef != null && existingRef.isNotEmpty()) {
            return existingRef
        }

        var reference = ArrayList<Char>()
        for (i in 1..5) {
            // The upper bound is exclusive, so idx falls in 0..35.
            val idx = Random.nextInt(0, charPool.size)
            reference.add(charPool[idx])
        }

        return reference.joinToString("")
    }

    override fun setOrderReference(reference: String?) {
        state.reference = reference
        saveState()
    }

    override fun getOrderReferenceForPurchase(): String {
        // Throws when no reference was set; for a stored reference "AB12C" this returns "e-Care
        // AB12C".
        return "e-Care ${state.reference!!}"
    }

    override fun getAddedItem(id: String?): ShoppingCartItem? {
        // First match by partId; a null id matches an item whose partId is null.
        return state.items.firstOrNull { cartItem -> cartItem.partId == id }
    }

    override fun getAddedItemsForPurchase(): List<ShoppingCartItem> {
        // Leaves out unavailable items even when they are ADDED, while totals and counts still
        // include them.
        return state.items.filter { cartItem -> cartItem.status == PartDetailOrderStatus.ADDED && !cartItem.isUnavailable }
    }

    /**
     * If the shopping cart allows ordering or not
     *
     * @param[partDetail] detail to validate ordering for
     */
    override fun allowsShoppingCartFeatures(partDetail: EpartsPartDetail?): Boolean {
        // A part without a part number cannot be ordered.
        if (partDetail == null || partDetail.partNumber == null || partDetail.partNumber!!.isEmpty()) {
            return false
        }

        val cartItem = getAddedItem(partDetail.id)
        // A part not yet in the cart gives a null stock, which differs from UNAVAILABLE, so it is
        // allowed.
        return cartItem?.stock != PartStock.UNAVAILABLE
    }

    override fun getTotalAddedAmount(): EpartsPartPrice? {
        val addedItems = state.items.filter { it.status == PartDetailOrderStatus.ADDED }
        // Null rather than zero when nothing is ADDED.
        if (addedItems.isEmpty()) return null

        // make sure all items have a price
        if (addedItems.any { !it.hasPrice }) {
            // A single unpriced item makes the whole total unknown.
            return null
        }

        val total = EpartsPartPrice().apply {
            // Currency comes from the first item; the other items' currencies are neither checked
            // nor converted.
            currency = addedItems.firstOrNull()?.price?.currency
            price = 0f
        }

        addedItems.forEach { cartItem ->
            if (cartItem.price?.price != null) {
                // Counts only ADDED items; a null amount throws. Example: 2 x 3.5
                // plus 1 x 10 gives 17.
                total.price = total.price!! + (cartItem.price?.price!! * cartItem.amount!!)
            }
        }

        return total
    }

    override fun attachInstallation(id: String?, name: String?) {
        if (id != null && name != null) {
            // Both values are required; otherwise the current installation stays unchanged and
            // nothing is saved.
            state.installation = ShoppingCartRelatedInstallation(id, name)
            saveState()
        }
    }

    override fun getInstallation(): ShoppingCartRelatedInstallation? {
        return state.installation
    }

    override fun clearInstallation() {
        state.installation = null
        saveState()
    }

    override fun totalNumberOfItems(): Int {
        return state.items.count { item -> item.status == PartDetailOrderStatus.ADDED }
    }

    override fun setPartAmount(partId: String?, amount: Int) {
        // Every item with a matching partId gets the amount as given, with no range check.
        state
            .items
            .forEach {
                if (it.partId == partId) {
                    it.amount = amount
                }
            }

        saveState()
    }

    override fun setPartSubstitutePricing(partId: String, substitute: PartItemSubstitute) {
        Log.d(TAG, "set substitute pricing: $partId: $substitute")
        val substitutePartId = substitute.part?.partId
        // Without substitute part data the stock defaults to the IN_STOCK status code.
        val substituteStockId = substitute.part?.stock ?: PartStock.IN_STOCK.status
        val substitutePricing = EpartsPartPrice().apply {
            // A substitute without part data gives no price or currency.
            price = substitute.part?.price
            currency = substitute.part?.currency
        }

        state.items.forEach {
            if (it.partId == partId) {
                it.price = substitutePricing
                // An unknown status code gives null stock, which isUnavailable treats as
                // available.
                it.stock = PartStock.from(substituteStockId)
                // The item keeps its own partId, so later lookups still use the original part,
                // while the substitute's id, name and number sit alongside it.
                it.substitute = ShoppingCartSubstitute(substitutePartId, substitute.name, substitute.number)
            }
        }

        saveState()
    }

    override fun forgetPartSubstitute(partId: String) {
        Log.d(TAG, "forgetting the part substitute")
        state.items.forEach {
            if (it.partId == partId) {
                // Only the substitute record is dropped; the substitute's price and stock stay on
                // the item until setPartPricing replaces them.
                it.substitute = null
            }
        }
        saveState()
    }

    override fun setPartPricing(partId: String?, price: EpartsPartPrice?, stockStatusId: Int) {
        Log.d(TAG, "updating part pricing $partId, price: ${price?.price} ${price?.currency}, stock: $stockStatusId")

        state.items.forEach {
            if (it.partId == partId) {
                // Restores the part's own price and stock and drops any substitute, undoing
                // setPartSubstitutePricing.
                it.price = price
                it.stock = PartStock.from(stockStatusId)

                // reset substitute
                it.substitute = null
            }
        }

        saveState()
    }

    override fun addToBasket(partId: String?) {
        Log.d(TAG, "toggle shopping cart status for part $partId")
        state.items.forEach { cartItem ->
            if (cartItem.partId == partId) {
                // Toggle: an ADDED item drops back to SHOWING_PRICE or NO_PRICE by hasPrice, and
                // any other status becomes ADDED; a NO_PRICE item becomes ADDED, then
                // SHOWING_PRICE on a second call once priced.
                if (cartItem.status == PartDetailOrderStatus.ADDED) {
                    // remove the item from the shopping cart but
                    // if the item has a price, keep showing it
                    if (cartItem.hasPrice) {
                        Log.d(TAG, "removing, showing price")
                        cartItem.status = PartDetailOrderStatus.SHOWING_PRICE
                    } else {
                        Log.d(TAG, "removing, no price")
                        cartItem.status = PartDetailOrderStatus.NO_PRICE
                    }
                } else {
                    Log.d(TAG, "added")
                    cartItem.status = PartDetailOrderStatus.ADDED
                }
            }
        }

        saveState()
    }

    override fun removeFromBasket(partId: String?) {
        Log.d(TAG, "removing $partId")
        val item = state.items.firstOrNull { cartItem -> cartItem.partId == partId }

        if (item != null) {
            // Only the first matching item is removed; an unknown id changes nothing but still
            // saves.
            state.items.remove(item)
        }

        saveState()
    }

    override fun clearTransientState() {
        Log.d(TAG, "clearing transient state")
        // Items that were only viewed or priced are discarded, including those
        // getAndKeepPartDetailStatus created but the user never added.
        state.items = state
            .items
            .filter { cartItem ->  cartItem.status == PartDetailOrderStatus.ADDED }
            .toMutableList()

        saveState()
    }

    override fun reloadFromStorage() {
        // Reloads first so the filter runs on the stored cart, then the filtered result is saved.
        reload()
        clearTransientState()
    }

    override fun reload() {
        // Discards unsaved in-memory changes, such as items getAndKeepPartDetailStatus created
        // without saving.
        loadState()
    }

    override fun empty() {
        state.items.clear()
        // An emptied cart is no longer ordered for an installation.
        clearInstallation()

        // Both calls save, so storage is written twice and ends with no items, installation or
        // reference.
        setOrderReference(null)
    }

    override fun getAndKeepPartDetailStatus(context: Context, part: EpartsPartDetail): PartDetailContent {
        val cartItem = state.items.firstOrNull { cartItem -> cartItem.partId == part.id }

        if (cartItem != null) {
            return shoppingCartItemToPriceDetailContent(context, part.id!!, cartItem)
        } else {
            // The amount defaults to 1 and takes quantity only when it parses as an integer, so
            // "3" gives 3 while "2.5" or "abc" keep 1.
            val cartItem = ShoppingCartItem().apply {
                partId = part.id
                partName = part.name
                partNumber = part.partNumber
                amount = 1
                if (part.quantity != null) {
                    val parsedAmount = part.quantity?.toIntOrNull()
                    if (parsedAmount != null) {
                        amount = parsedAmount
                    }
                }
                status = PartDetailOrderStatus.NO_PRICE
            }

            // Not saved here; the new item reaches storage only when a later mutating call saves.
            state.items.add(cartItem)
            // The recursive call now finds the item and returns through the first branch, so it
            // goes one level deep.
            return getAndKeepPartDetailStatus(context, part)
        }
    }

    override fun getAddedParts(context: Context): List<PartDetailContent> {
        return state
            .items
            .filter { item -> item.status == PartDetailOrderStatus.ADDED }
            .map { item -> shoppingCartItemToCartListContent(context, item.partId!!, item) }
    }

    /**
     * Transform the specified shopping cart item to a `PartDetailContent`
     * instance to use in the price detail screen
     *
     * @param[context] application context
     * @param[identifier] Item identifier
     * @param[item] The item to convert
     */
    private fun shoppingCartItemToPriceDetailContent(context: Context, identifier: String, item: ShoppingCartItem): PartDetailContent {
        // PriceDetail style whatever the item's stock, price or status.
        return PartDetailContent(context, identifier, PartDetailContentStyle.PriceDetail, item)
    }

    /**
     * Transform the specified cart item to a `PartDetailContent` instance to use in the cart manager screen
     *
     * @param[context] application context
     * @param[identifier] Item identifier
     * @param[item] The item to convert
     */
    private fun shoppingCartItemToCartListContent(context: Context, identifier: String, item: ShoppingCartItem): PartDetailContent {
        return PartDetailContent(context, identifier, getContentStyle(item), item)
    }

    /**
     * get the part detail content style for the specified item
     *
     * @param[item] item to transform
     */
    private fun getContentStyle(item: ShoppingCartItem): PartDetailContentStyle {
        // Order matters: unavailability wins over price, and a substitute counts only for a priced
        // item; an unavailable item with a price still gets CartListItemUnavailable.
        return when {
            item.isUnavailable -> PartDetailContentStyle.CartListItemUnavailable
            // Checks the price object, not hasPrice, so a price with a null amount still gets a
            // priced style.
            item.price != null -> {
                if (item.hasSubstitute) {
                    PartDetailContentStyle.CartListItemSubstituted
                } else {
                    PartDetailContentStyle.CartListItemPrice
                }
            }
            else -> PartDetailContentStyle.CartListItemNoPrice
        }
    }

    /**
     * Transform the details of a placed order to a `List<PartDetailContent>`
     *
     * @param[orderDetail] the order detail to convert
     */
    override fun orderDetailToContent(orderDetail: EpartsOrderDetail?): List<PartDetailContent> {
        // A null order detail gives an empty list.
        return orderDetail
            ?.let { detail -> detail.items.map { item -> detailItemToContent(item) } } ?: listOf()
    }

    /**
     * Transform the specified part to a `PartDetailContent` instance
     *
     * @param[item] Item to convert
     */
    private fun detailItemToContent(item: EpartsOrderDetailItem): PartDetailContent {
        // Empty or missing names and numbers show as "-", so the later non-null assertions cannot
        // throw.
        val partName = if (item.partName.isNullOrEmpty()) "-" else item.partName
        val partNumber = if (item.partNumber.isNullOrEmpty()) "-" else item.partNumber

        // The identifier prefixes "-" to the part number, so number "123" gives "-123".
        return PartDetailContent("-${ partNumber }", PartDetailContentStyle.CartListItemNoPrice, partName!!, partNumber!!).apply {
            isReadOnly = true
            // A missing quantity shows as 0.
            amountValue = item.quantity ?: 0
        }
    }

    private fun loadState() {
        val gson = Gson()
        val appState = SettingsService.getShoppingCart()

        if (appState != null) {
            // A stored value replaces the whole state; with nothing stored the current state is
            // kept.
            state = gson.fromJson(appState, ShoppingCartState::class.java)
            Log.d(TAG, "loaded state: $appState")
        } else {
            Log.d(TAG, "loaded empty state")
        }
    }

    private fun saveState() {
        // Each save writes the whole state, not just the changed item.
        val stringifiedState = Gson().toJson(state)
        Log.d(TAG, "saving state: $stringifiedState")

        SettingsService.saveShoppingCart(stringifiedState)
    }

    companion object {
        private const val TAG = "\uD83D\uDED2"
    }
}
