/*
 * Shows each PInfo in RowAdapter's shared row: the product name as title, the short description as
 * text, and its image.
 */
package com.miterex.agro.adapter;

import com.miterex.agro.model.PInfo;

import java.util.List;

public class ProductInfoAdapter extends RowAdapter<PInfo> {

    public ProductInfoAdapter(List<PInfo> list) {
        super(list);
    }

    @Override
    String title(PInfo item) {
        return item.getName();
    }

    @Override
    String text(PInfo item) {
        return item.getDesc();
    }

    @Override
    String image(PInfo item) {
        return item.getImage();
    }
}
