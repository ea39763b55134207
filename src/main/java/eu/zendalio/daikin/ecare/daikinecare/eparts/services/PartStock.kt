package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * Internal representation of a part stock status
 */
enum class PartStock(val status: Int) {
    /**
     * The status numbers are matched against integer response values in from(), so changing one
     * breaks parsing of stored and received stock values.
     */
    IN_STOCK(1),
    LOW_STOCK(2),
    OUT_OF_STOCK(3),
    UNAVAILABLE(4);

    /**
     * Helpers map raw values and statuses to resources; a null status is handled like an unknown
     * one.
     */
    companion object {
        /**
         * Creates a [PartStock] from an integer response value
         *
         * @param[findValue] integer value of the stock status
         */
        fun from(findValue: Int): PartStock? =
            values().firstOrNull { it.status == findValue }

        /**
         * Obtain the string resource label for a given status
         *
         * @param[stock] status to get the label for
         */
        fun getLabel(stock: PartStock?): Int {
            // A null or UNAVAILABLE status both fall through to the unavailable label.
            return when (stock) {
                IN_STOCK -> R.string.in_stock
                LOW_STOCK -> R.string.low_stock
                OUT_OF_STOCK -> R.string.out_of_stock
                else -> R.string.unavailable
            }
        }

        /**
         * Obtain the image resource for a given status
         *
         * @param[stock] status to get the image resource for
         */
        fun getImage(stock: PartStock?): Int {
            // OUT_OF_STOCK, UNAVAILABLE and null all share the red image; only the label tells
            // them apart.
            return when (stock) {
                IN_STOCK -> R.drawable.ic_stock_green
                LOW_STOCK -> R.drawable.ic_stock_yellow
                else -> R.drawable.ic_stock_red
            }
        }
    }
}
