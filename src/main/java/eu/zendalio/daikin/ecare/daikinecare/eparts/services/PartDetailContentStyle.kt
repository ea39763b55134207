package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * The style ints are the lookup keys for from(), so they must stay unique and unchanged.
 */
enum class PartDetailContentStyle(val style: Int) {
  ListItem(1),                          // displays list item during part type search/unit model search/part item search
  PriceDetail(2),                       // display price item during part purchase price retrieval step

  CartListItemNoPrice(3),               // display part item that has no price
  CartListItemPrice(4),                 // display part item that has price
  CartListItemUnavailable(5),           // display part item that is unavailable and has no substitution
  CartListItemSubstituted(6),           // display part item that is unavailable and has a substitute

  /**
   * These two styles hold the cart action rows and have no part data.
   */
  CartSendOrderTotalActions(7),
  CartRetrievePriceSendOrderActions(8),

  PartDetailHeader(9),                  // display header of part detail page
  UnitModel(10),

  SubstituteItem(11),
  UnavailableItem(12),

  MoreInfo(13),

  CartReferenceInput(14);               // display reference input in cart order step

  companion object {
    /**
     * An unknown value returns null rather than throwing.
     */
    infix fun from(findValue: Int): PartDetailContentStyle? =
      PartDetailContentStyle.values().firstOrNull { it.style == findValue }
  }
}
