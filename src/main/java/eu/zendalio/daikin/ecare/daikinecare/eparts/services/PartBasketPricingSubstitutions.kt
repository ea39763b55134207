package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import android.util.Log
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService
import java.lang.ref.WeakReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listener and cart are held weakly, so every use goes through get() and silently does nothing
 * once either has been collected while a request is in flight.
 */
class PartBasketPricingSubstitutions(
  private val listener: WeakReference<PartPricingBasketManagerListener>,
  private val shoppingCart: WeakReference<EpartsCart>,
  private val service: EpartsService,
) : PartPricingBasketManager {

  override fun applyPriceAll() {
    val credentials = SettingsService.getEpartsCredentials()

    // Without saved credentials no request is sent; the listener is asked for them and the caller
    // has to retry.
    if (credentials == null) {
      listener.get()?.askCredentials()
      return
    }

    // Get the chosen partIds from the cart
    val identifiers = shoppingCart.get()?.addedItemsForPurchase?.map { it.partId!! }

    // If the cart is gone, identifiers is null and the request is still sent with a null list.
    val requestData = EpartsPriceRequest(
      credentials.username,
      credentials.password,
      identifiers
    )

    // Callbacks arrive after the call returns, so the cart may have changed or been collected by
    // then.
    service.getPartPrice(requestData).enqueue(object : Callback<EpartsPriceResponse> {
      override fun onResponse(
        call: Call<EpartsPriceResponse>,
        response: Response<EpartsPriceResponse>
      ) {
        Log.d(TAG, "received part prices")

        val data = response.body()
        // An HTTP error status or an explicit success == false counts as an error; a missing body
        // or a null success flag on a successful response falls through and reports success with
        // no parts applied.
        if (!response.isSuccessful || response.body()?.success == false) {
          listener.get()?.errorGettingPrice(response.body()?.status)
          return
        }

        // TODO: check that shoppingCart partId does not reference an old (non-existing) part
        // which can be checked on data.Parts

        // based on part information, update cart items
        // with respect to part substitutions
        data?.parts?.forEach { part -> handlePriceUpdateForPart(part.partId, part) }

        // handle success
        listener.get()?.success()
      }

      // Transport failures pass a null status, which separates them from a server-reported error
      // status.
      override fun onFailure(call: Call<EpartsPriceResponse>, t: Throwable) {
        Log.e(TAG, "failed to obtain part prices", t)
        listener.get()?.errorGettingPrice(null)
      }

    })
  }

  override fun applyPrice(identifier: String) {
    // Get the credentials for the request
    val credentials = SettingsService.getEpartsCredentials()

    if (credentials == null) {
      listener.get()?.askCredentials()
      return
    }

    val requestData = EpartsPriceRequest(
      credentials.username,
      credentials.password,
      listOf(identifier)
    )

    service.getPartPrice(requestData).enqueue(object : Callback<EpartsPriceResponse> {
      override fun onResponse(
        call: Call<EpartsPriceResponse>,
        response: Response<EpartsPriceResponse>
      ) {
        Log.d(TAG, "received part prices")

        // check for success (if no success, we receive error status)
        val data = response.body()
        // Same rule as the bulk request: a null body on a successful response is treated as
        // success and the part gets no price and UNAVAILABLE stock.
        if (!response.isSuccessful || response.body()?.success == false) {
          listener.get()?.errorGettingPrice(response.body()?.status)
          return
        }

        // only one item was requested, so only the first returned part is used
        val part = data?.parts?.firstOrNull()

        // based on part information, update cart items
        // with respect to part substitutions
        handlePriceUpdateForPart(identifier, part)

        // handle success
        listener.get()?.success()
      }

      override fun onFailure(call: Call<EpartsPriceResponse>, t: Throwable) {
        Log.e(TAG, "failed to obtain part prices", t)
        listener.get()?.errorGettingPrice(null)
      }

    })
  }

  /**
   * based on part information update cart items with respect to part substitutions
   */
  fun handlePriceUpdateForPart(identifier: String, part: PartItemPrice?) {
    Log.d(TAG, "handlePriceUpdateForPart $identifier")

    // A substitute takes precedence, so price and stock on the same response are ignored for this
    // cart item.
    if (part?.substitute != null) {
      // substitute for part
      // cart item should be bound to this substitute part!
      shoppingCart.get()?.setPartSubstitutePricing(
        identifier,
        part.substitute!!
      )
    } else {
      // no substitute for part
      // construct cart item price
      val partPricing = EpartsPartPrice().apply {
        // A null part yields a price object with null currency and price, which the cart shows as
        // having no price.
        currency = part?.currency
        price = part?.price
      }

      // Missing stock defaults to UNAVAILABLE, so an unknown part is never shown as in stock.
      val stock = part?.stock ?: PartStock.UNAVAILABLE.status
      shoppingCart.get()?.setPartPricing(
        identifier,
        partPricing,
        stock
      )
    }
  }

  override fun sendOrderToEpartsAccount() {
    // Get the credentials
    val credentials = SettingsService.getEpartsCredentials()

    // If no credentials saved, ask the listener
    if (credentials == null) {
      listener.get()?.askCredentials()
      return
    }

    // Get the items we're placing as order
    val items = shoppingCart.get()?.addedItemsForPurchase?.map {
      // Ordered items use the substitute id when present; if hasSubstitute is set but substitute
      // is null, a null id is sent.
      val partId = if (it.hasSubstitute) it.substitute?.id else it.partId
      EpartsPurchaseItem(
        partId,
        it.amount
      )
    }

    // Get the order reference if entered by user
    val orderReference = shoppingCart.get()?.orderReferenceForPurchase

    // Construct the eparts request for placing the order
    val requestData = EpartsPurchaseRequest(
      credentials.username,
      credentials.password,
      shoppingCart.get()?.installation?.id,
      items,
      orderReference
    )

    service.placeOrder(requestData).enqueue(object : Callback<EpartsPurchaseResponse> {
      override fun onResponse(
        call: Call<EpartsPurchaseResponse>,
        response: Response<EpartsPurchaseResponse>
      ) {
        val responseData = response.body()
        // The cart is emptied only on a non-false success of a successful response.
        if (!response.isSuccessful || response.body()?.success == false) {
          Log.d(TAG, "failed to place order")
          listener.get()?.errorPlacingOrder(response.body()?.status)
        } else {
          Log.d(TAG, "success placing order")
          shoppingCart.get()?.empty()
          listener.get()?.successOrderPlaced(responseData?.orderReference)
        }
      }

      override fun onFailure(call: Call<EpartsPurchaseResponse>, t: Throwable) {
        Log.e(TAG, "failed to place order", t)
        listener.get()?.errorPlacingOrder(null)
      }

    })
  }

  companion object {
    /**
     * The tag is a single emoji, so filter log output by this character.
     */
    private const val TAG = "\uD83D\uDCB0"
  }
}
