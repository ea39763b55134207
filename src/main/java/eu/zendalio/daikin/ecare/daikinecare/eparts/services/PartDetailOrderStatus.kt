package eu.zendalio.daikin.ecare.daikinecare.eparts.services

enum class PartDetailOrderStatus(val status: String) {
  NO_PRICE("NO_PRICE"),                 // No price was requested yet
  PICKING_AMOUNT("PICKING_AMOUNT"),     // Presenting NumberPicker to choose amount
  /**
   * Each status string is the value from() matches on, so it must equal the constant name.
   */
  SHOWING_PRICE("SHOWING_PRICE"),       // The price of the part, multiplied with the selected amount, is visible
  /**
   * The item is in the cart; content rows check this value to set addedToCart.
   */
  ADDED("ADDED");

  companion object {
    infix fun from(findValue: String): PartDetailOrderStatus? =
      PartDetailOrderStatus.values().firstOrNull { it.status == findValue }
  }
}
