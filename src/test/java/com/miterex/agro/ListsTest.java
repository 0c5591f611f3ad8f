/*
 * These tests check the offer list, the order list and its search, the order detail totals, and
 * the product-info entries. The orders() helper places real orders through the server's cart and
 * payment calls, and the screens then read them back. The last test stops the server and checks
 * that every list screen reports the failed request and shows its empty view.
 */
package com.miterex.agro;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miterex.agro.activity.*;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends ShopServer {

    /**
     * The row must already be laid out, as rows() ensures, or findViewByPosition returns null.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.title)).getText().toString();
    }

    /** Places an order for each company from a cart of two variations; the newest comes first. */
    private static JSONArray orders(String... companies) throws Exception {
        String token = login();
        for (String company : companies) {
            // Each order holds two cart lines: 20 of variation 31 and 2 of variation 22. Payment
            // turns the cart into an order for the given company.
            call("api/v1/add-cart", "api_token", token, "product_variation_id", "31", "quantity", "20");
            call("api/v1/add-cart", "api_token", token, "product_variation_id", "22", "quantity", "2");
            call("api/v1/payment", "api_token", token, "company_id", company);
        }
        return call("api/v1/orders?api_token=" + token).getJSONArray("result");
    }

    @Test
    public void listsTheOffers() throws Exception {
        OfferActivity offers = Robolectric.buildActivity(OfferActivity.class).setup().get();
        RecyclerView list = rows(offers, 2);
        assertEquals("Monsoon offer", title(list, 0));
        assertEquals(View.GONE, offers.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void filtersTheOrdersByOwnerAndOpensOne() throws Exception {
        // Two orders are placed, one for company 1 and then one for company 3, so the newer one is
        // first in placed.
        JSONArray placed = orders("1", "3");
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView list = rows(orders, 2);
        // The search narrows the list while the adapter keeps the same RecyclerView, so the list
        // reference stays valid.
        type(orders, R.id.search, "kiran");
        rows(orders, 1);
        assertEquals("Patel Krushi Kendra", title(list, 0));
        tap(list, 0);
        Intent detail = started(orders);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The single remaining row is the newest order, the one for company 3. The detail screen
        // gets that order's payment id.
        assertEquals(placed.getJSONObject(0).getString("payment_id"), detail.getStringExtra("id"));
        // Clearing the search brings back both orders.
        type(orders, R.id.search, "");
        rows(orders, 2);
    }

    @Test
    public void showsAnOrdersTotalsAndProducts() throws Exception {
        String id = orders("1").getJSONObject(0).getString("payment_id");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        RecyclerView list = rows(detail, 2);
        assertEquals("Krishna Agro Centre", text(detail, R.id.companyname));
        assertEquals("Mahesh Shah", text(detail, R.id.ownername));
        // 20 bags at 230 and 2 bottles at 520
        assertEquals("Rs. 5640.00", text(detail, R.id.total));
        assertEquals("Rs. 0.00", text(detail, R.id.paidammount));
        assertEquals("Rs. 5640.00", text(detail, R.id.remain_ammount));
        assertEquals("Neem Fertilizer", title(list, 0));
    }

    @Test
    public void opensAProductInfoEntry() throws Exception {
        ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class).setup().get();
        tap(rows(info, 2), 1);
        Intent next = started(info);
        assertEquals(ProductinfoDetailActivity.class.getName(), next.getComponent().getClassName());
        ProductinfoDetailActivity detail = Robolectric.buildActivity(ProductinfoDetailActivity.class, next).setup().get();
        assertEquals("Using neem cake", text(detail, R.id.tv_title));
        assertEquals("Mix it in before sowing", text(detail, R.id.tv_sdesc));
        assertTrue(text(detail, R.id.tvdesc).startsWith("Spread neem cake"));
        assertTrue(next.getStringExtra("image").endsWith("images/offer.png"));
    }

    @Test
    public void everyListTellsOfAServerThatCannotBeReached() throws Exception {
        serverDown();
        Class<?>[] screens = {HomeActivity.class, OfferActivity.class, ProductInfoActivity.class, OrderListActivity.class,
                CarttListActivity.class, CompanySelectionActivity.class, OrderDetailActivity.class};
        for (Class<?> screen : screens) {
            ShadowToast.reset();
            // Every screen gets id 1, which the order detail screen reads to know which order to
            // load.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    new Intent().putExtra("id", "1")).setup().get();
            toldUnreachable(activity);
            View noData = activity.findViewById(R.id.noData);
            // the order detail has no empty view
            assertTrue(noData == null || noData.getVisibility() == View.VISIBLE);
        }
    }
}
