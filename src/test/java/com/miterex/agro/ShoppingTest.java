/*
 * Robolectric tests that drive the product detail, cart list and company selection screens against
 * the shop server that the base class provides. Each test checks what the screen shows and also
 * reads the resulting cart or orders back over the API. The helpers open each screen and set up
 * state: product() waits until a product's variations have loaded, fillCart() logs in and puts two
 * items in the cart through the API, and selection() walks from the cart to the company list.
 * login() must come before a screen is opened whenever that screen should act logged in, and the
 * token it returns is what the direct API calls use.
 */
package com.miterex.agro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miterex.agro.activity.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingTest extends ShopServer {

    /**
     * The wait on two radio buttons is how loading is detected, so it only finishes for a product
     * that offers exactly two variations.
     */
    private static ProductDetailActivity product(String id) throws Exception {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> detail.<RadioGroup>findViewById(R.id.rg_type).getChildCount() == 2);
        return detail;
    }

    /**
     * The token goes in the query string, and the cart's rows are read from result.productList.
     */
    private static JSONArray cart(String token) throws Exception {
        return call("api/v1/add-cart/list?api_token=" + token).getJSONObject("result").getJSONArray("productList");
    }

    @Test
    public void addsTheChosenVariationToTheCart() throws Exception {
        String token = login();
        ProductDetailActivity detail = product("1");
        assertEquals("Cotton Seed Gold", text(detail, R.id.tv_title));
        RadioGroup variations = detail.findViewById(R.id.rg_type);
        // The radio ids match the variation ids that the add-cart API takes (fillCart adds 11 and
        // 21), so 11 is the first variation checked by default and checking 12 picks the 900 g
        // one.
        assertEquals(11, variations.getCheckedRadioButtonId());
        assertEquals("900 g / Rs. 1750", ((TextView) variations.getChildAt(1)).getText().toString());
        variations.check(12);
        // Two taps from the starting quantity of 1 give the 3 that is checked on the server below.
        detail.findViewById(R.id.plus).performClick();
        detail.findViewById(R.id.plus).performClick();
        detail.findViewById(R.id.addtocart).performClick();
        // The count shows distinct cart rows, not units, so it reads 1 even for a quantity of 3.
        waitFor(() -> "1".equals(text(detail, R.id.cartcount)));
        assertTrue(ShadowToast.showedToast("Add to Cart successfully"));
        assertEquals("900 g", cart(token).getJSONObject(0).getString("variation"));
        assertEquals("3", cart(token).getJSONObject(0).getString("quantity"));

        detail.findViewById(R.id.imgCart).performClick();
        assertEquals(CarttListActivity.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void quantityStepsAndFloorsFollowTheProduct() throws Exception {
        // product 1 steps by one from 1, product 2 (quantity_double) by two from 2,
        // product 3 (hash_sing) never goes below 20
        String[][] expected = {{"1", "2", "1", "1"}, {"2", "4", "2", "2"}, {"20", "21", "20", "20"}};
        // Each row of expected holds the quantity at the start, after plus, after one minus and
        // after a second minus. For product 2 that is 2 → 4 → 2 → 2, so the second minus is
        // stopped at the floor.
        for (int p = 0; p < 3; p++) {
            ProductDetailActivity detail = product(String.valueOf(p + 1));
            assertEquals(expected[p][0], text(detail, R.id.quant));
            detail.findViewById(R.id.plus).performClick();
            assertEquals(expected[p][1], text(detail, R.id.quant));
            detail.findViewById(R.id.minus).performClick();
            assertEquals(expected[p][2], text(detail, R.id.quant));
            detail.findViewById(R.id.minus).performClick();
            assertEquals(expected[p][3], text(detail, R.id.quant));
        }
    }

    @Test
    public void loggedOutAddOpensLoginAndAVariationInTheCartIsRefused() throws Exception {
        // The product is opened before login(), so tapping add takes the logged-out path.
        ProductDetailActivity out = product("2");
        out.findViewById(R.id.addtocart).performClick();
        Intent login = started(out);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login must open without clearing the task, so going back returns to the product.
        assertEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String token = login();
        assertEquals(0, cart(token).length());
        // The variation is added over the API and not through the screen, so the screen can only
        // learn about it from the server.
        call("api/v1/add-cart", "api_token", token, "product_variation_id", "21", "quantity", "2");
        ProductDetailActivity in = product("2");
        // Waiting for the count means the cart has loaded, so the duplicate check on the next tap
        // has something to compare against.
        waitFor(() -> "1".equals(text(in, R.id.cartcount)));
        in.findViewById(R.id.addtocart).performClick();
        assertEquals("This product is already in cart.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart(token).length());
    }

    @Test
    public void aFailedAddToCartIsTold() throws Exception {
        login();
        ProductDetailActivity detail = product("1");
        // The server goes down only after the product has loaded, so only the add request fails.
        // The reset means any toast found afterwards comes from this tap.
        serverDown();
        ShadowToast.reset();
        detail.findViewById(R.id.addtocart).performClick();
        // The progress bar must already be showing right after the tap, before the failure is
        // reported.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pb).getVisibility());
        toldUnreachable(detail);
    }

    /** Opens the company selection the way the cart's order button does. */
    private static CompanySelectionActivity selection() throws Exception {
        // This expects the two rows that fillCart() put on the server, so it must be called after
        // fillCart().
        CarttListActivity cart = Robolectric.buildActivity(CarttListActivity.class).setup().get();
        rows(cart, 2);
        cart.findViewById(R.id.btnorder).performClick();
        Intent next = started(cart);
        assertEquals(CompanySelectionActivity.class.getName(), next.getComponent().getClassName());
        // The selection screen is built from the exact intent the cart started, so any extras the
        // cart set are carried over.
        CompanySelectionActivity selection = Robolectric.buildActivity(CompanySelectionActivity.class, next).setup().get();
        rows(selection, 3);
        return selection;
    }

    private static String fillCart() throws Exception {
        String token = login();
        // Variation 11 (product 1) is added with quantity 3 and variation 21 (product 2) with
        // quantity 2.
        call("api/v1/add-cart", "api_token", token, "product_variation_id", "11", "quantity", "3");
        call("api/v1/add-cart", "api_token", token, "product_variation_id", "21", "quantity", "2");
        return token;
    }

    @Test
    public void ordersTheCartForACompanyWithAllItsDocuments() throws Exception {
        String token = fillCart();
        CompanySelectionActivity selection = selection();
        // Tapping the first company opens a confirmation dialog, and its positive button places
        // the order.
        tap(selection.findViewById(R.id.rec_list), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent home = started(selection);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is opened with the task cleared, so back cannot return to the finished order flow.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        JSONObject order = call("api/v1/orders?api_token=" + token).getJSONArray("result").getJSONObject(0);
        assertEquals("1", order.getString("company_id"));
        assertEquals("3110.00", order.getString("grand_amount"));
        // Placing the order also empties the cart on the server.
        assertEquals(0, cart(token).length());
    }

    @Test
    public void companySearchAndACompanyWithoutDocuments() throws Exception {
        String token = fillCart();
        CompanySelectionActivity selection = selection();
        RecyclerView list = selection.findViewById(R.id.rec_list);
        selection.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, selection.findViewById(R.id.rlsearch).getVisibility());
        type(selection, R.id.etsearch, "k");
        // "k" still leaves all three companies, while "RAM" narrows the list to one, a company
        // without documents.
        assertEquals(3, list.getAdapter().getItemCount());
        type(selection, R.id.etsearch, "RAM");
        rows(selection, 1);
        tap(list, 0);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ઓકે", warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any delayed screen start happen before the check that
        // nothing was started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertNull(shadowOf(selection).getNextStartedActivity());
        // Dismissing the warning leaves both cart items in place.
        assertEquals(2, cart(token).length());

        // Closing the search brings back the full list of three and the main layout.
        selection.findViewById(R.id.close).performClick();
        rows(selection, 3);
        assertEquals(View.VISIBLE, selection.findViewById(R.id.rlmain).getVisibility());
    }

    @Test
    public void anEmptyCartIsNotOrdered() throws Exception {
        login();
        CarttListActivity cart = Robolectric.buildActivity(CarttListActivity.class).setup().get();
        // A fresh login has an empty cart, as the third test asserts. Waiting for noData makes
        // sure the empty result has loaded before the order button is tapped.
        waitFor(() -> cart.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.btnorder).performClick();
        assertEquals("Your cart is empty.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
