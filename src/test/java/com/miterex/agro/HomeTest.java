/*
 * These tests check that the home screen lists the seeded products and that each of its buttons
 * starts the right screen. The buttons for screens that send the token lead to the login screen
 * until login() has stored a session, and to their own screens afterwards.
 */
package com.miterex.agro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.miterex.agro.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends ShopServer {

    @Test
    public void listsProductsAndOpensEachScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = rows(home, 3);
        // Row 1 is the second product, which the server seeds with id 2. That id is passed to the
        // detail screen.
        tap(list, 1);
        Intent detail = started(home);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));

        home.findViewById(R.id.btnoffer).performClick();
        assertEquals(OfferActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btninfo).performClick();
        assertEquals(ProductInfoActivity.class.getName(), started(home).getComponent().getClassName());
        // the screens that send the token ask for a login first
        home.findViewById(R.id.btncart).performClick();
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());

        // login() only stores the token and login flag. The same home screen, now logged in, opens
        // the cart.
        login();
        home.findViewById(R.id.btncart).performClick();
        assertEquals(CarttListActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btnorders).performClick();
        assertEquals(OrderListActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btnregister).performClick();
        assertEquals(DelarRegistrationform.class.getName(), started(home).getComponent().getClassName());
    }
}
