/*
 * Shows each Order in RowAdapter's shared row: the company as title, and the owner's photo as its
 * image.
 */
package com.miterex.agro.adapter;

import com.miterex.agro.model.Order;

import java.util.List;

public class OrderListAdapter extends RowAdapter<Order> {

    public OrderListAdapter(List<Order> list) {
        super(list);
    }

    @Override
    String title(Order item) {
        return item.getCompany_name();
    }

    @Override
    String text(Order item) {
        // The amount appears as the server sent it: "1200" gives "owner · Rs. 1200 · created_at".
        return item.getOwner_name() + " · Rs. " + item.getGrand_amount() + " · " + item.getCreated_at();
    }

    @Override
    String image(Order item) {
        return item.getOwner_photo();
    }
}
