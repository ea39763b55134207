/*
 * Plain holder wrapping an array of ProductRange objects, returned by MaterialCodeService.search.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;

public class ProductRanges {

    public ProductRange[] product_ranges;
}
