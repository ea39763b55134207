package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange

class ProductRangeFilter {

    /**
     * Filter list of product ranges to only include combinations
     * to contain the material_code
     */
    fun filter(ranges: List<ProductRange>, materialCode:String) : List<ProductRange> {
        return ranges.filter {
            // A range is kept when any of its units lists the exact material code; ranges with
            // null units or null code lists are dropped.
            it.units?.find { it.material_codes?.contains(materialCode) == true } != null
        }
    }
}
