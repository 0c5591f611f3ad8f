/*
 * Shows each cart line in RowAdapter's shared row: the product name as title, variation and short
 * description as text, and its image.
 */
package com.miterex.agro.adapter;

import com.miterex.agro.model.ProductOrder;

import java.util.List;

public class ProductListOrderAdapter extends RowAdapter<ProductOrder> {

    public ProductListOrderAdapter(List<ProductOrder> list) {
        super(list);
    }

    @Override
    String title(ProductOrder item) {
        return item.getName();
    }

    @Override
    String text(ProductOrder item) {
        // The variation already carries the quantity joined on by the cart screen, e.g. "1 kg × 3
        // · short text".
        return item.getVariation() + " · " + item.getShort_desc();
    }

    @Override
    String image(ProductOrder item) {
        return item.getImage();
    }
}
