/*
 * Shows each Offer in RowAdapter's shared row: the offer's name as title, its offer text below,
 * and its image.
 */
package com.miterex.agro.adapter;

import com.miterex.agro.model.Offer;

import java.util.List;

public class OfferListAdapter extends RowAdapter<Offer> {

    public OfferListAdapter(List<Offer> list) {
        super(list);
    }

    @Override
    String title(Offer item) {
        return item.getName();
    }

    @Override
    String text(Offer item) {
        return item.getOffer();
    }

    @Override
    String image(Offer item) {
        return item.getImage();
    }
}
