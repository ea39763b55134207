/*
 * One cart line: part identity, amount, price, order status, stock and optional substitute, with
 * flags derived from them and a JSON-based copy.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import com.google.gson.Gson

class ShoppingCartItem {
	var price: EpartsPartPrice? = null
	var partId: String? = null
	var partName: String? = null
	var partNumber: String? = null
	var amount: Int? = null
	var status: PartDetailOrderStatus? = null
	var stock: PartStock? = null
	var substitute: ShoppingCartSubstitute? = null

	val hasPrice: Boolean
		get() {
			return price != null && price?.price != null
		}

	val isUnavailable: Boolean
		get() {
			return stock == PartStock.UNAVAILABLE
		}

	val hasSubstitute: Boolean
		get() {
			return substitute != null
		}

	/**
	 * Serialising and parsing back gives a separate object, so edits to the copy leave this item
	 * alone; only status differs.
	 */
	fun clone(withStatus: PartDetailOrderStatus?): ShoppingCartItem {
		val stringified = Gson().toJson(this)
		return Gson().fromJson(stringified, ShoppingCartItem::class.java).apply {
			status = withStatus
		}
	}
}
