/*
 * Holds the display values for one row of the eparts screens, with a constructor for each kind of
 * row: part type or unit model lists, the price retrieval step, a cart item and the order
 * reference input. Each constructor fills only the columns its style uses and sets the other fixed
 * fields to null, zero or false; the mutable flags keep their defaults unless the cart constructor
 * sets them. Prices become text through the instance's currency formatter after its currency is
 * switched to the part's currency.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import eu.zendalio.daikin.ecare.daikinecare.R
import java.text.NumberFormat
import java.util.Currency

class PartDetailContent {
  val currencyFormatter: NumberFormat = NumberFormat.getCurrencyInstance()

  val identifier: String?
  var style: PartDetailContentStyle
  val textColumn1: String?
  val textColumn2: String?
  val textColumn3: String?
  var amountValue: Int
  val addedToCart: Boolean

  var textColumn4: String? = null
  var hasAction: Boolean = false
  var isReadOnly: Boolean = false
  var isLoading: Boolean = false
  var stockImage: Drawable? = null
  var stockLabel: String? = null

  /**
   * Constructor used for part type and unit model items
   */
  constructor(
    identifier: String,
    style: PartDetailContentStyle,
    column1: String?,
    column2: String?,
  ) {
    this.identifier = identifier
    this.style = style
    textColumn1 = column1
    textColumn2 = column2
    textColumn3 = null
    amountValue = 0
    addedToCart = false
  }

  /**
   * constructor used in part unit price retrieval step
   */
  constructor(
    context: Context,
    style: PartDetailContentStyle,
    price: EpartsPartPrice?
  ) {
    identifier = null
    textColumn1 = null
    textColumn2 = null
    amountValue = 0
    addedToCart = false
    this.style = style
    textColumn3 = if (price != null) {
      if (price.price != null) {
        // Setting the currency on this instance's own formatter before formatting makes each row
        // show the symbol of its own price.
        currencyFormatter.currency = Currency.getInstance(price.currency)
        currencyFormatter.format(price.price)
      } else {
        context.getString(R.string.no_price)
      }
    } else null
  }

  /**
   * constructor used to display a running shopping cart list item
   * during part amount selection
   */
  constructor(
    context: Context,
    identifier: String,
    style: PartDetailContentStyle,
    data: ShoppingCartItem
  ) {
    this.identifier = identifier
    this.style = style

    // Substituted rows show the substitute's name and number first and keep the replaced part's
    // number in column 4.
    if (style == PartDetailContentStyle.CartListItemSubstituted) {
      textColumn1 = data.substitute?.name
      textColumn2 = data.substitute?.number
      textColumn4 = data.partNumber
    } else {
      textColumn1 = data.partName
      textColumn2 = data.partNumber
    }
    amountValue = data.amount ?: 0
    // A missing price object means no price has been fetched yet, so the row shows the retrieve
    // text and hasAction is set; a price that is present but lacks hasPrice shows the no-price
    // text.
    if (data.price != null) {
      if (data.hasPrice) {
        currencyFormatter.currency = Currency.getInstance(data.price?.currency)
        textColumn3 = currencyFormatter.format(data.price?.price)
      } else {
        textColumn3 = context.getString(R.string.no_price)
      }
    } else {
      textColumn3 = context.getString(R.string.retrieve_price)
      hasAction = true
    }
    if (data.stock != null) {
      stockImage =
        AppCompatResources.getDrawable(context, PartStock.getImage(data.stock))
      stockLabel =
        context.resources.getString(PartStock.getLabel(data.stock))
    }
    addedToCart = data.status === PartDetailOrderStatus.ADDED
  }

  /**
   * constructor used for reference in purchase step
   */
  constructor(
    context: Context,
    orderReference: String?
  ) {
    identifier = null
    textColumn1 = orderReference
    textColumn2 = null
    amountValue = 0
    addedToCart = false
    style = PartDetailContentStyle.CartReferenceInput
    textColumn3 = null
  }
}
