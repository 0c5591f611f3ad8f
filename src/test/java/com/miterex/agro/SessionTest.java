/*
 * These tests check login and the session it leaves in SharedPrefs: the stored flag, name, dealer
 * id and token, and that home opens in a new task. They also check the errors for empty fields and
 * a wrong password. Another test logs in a second time straight to the server, as another device
 * would, and then checks that a screen using the old token sends the dealer back to login.
 */
package com.miterex.agro;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.miterex.agro.activity.*;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends ShopServer {

    /**
     * These two flags together make the new screen the only one in a fresh task, so back cannot
     * return to the login screen.
     */
    private static final int NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Test
    public void loginKeepsTheSessionAndOpensHomeAsANewTask() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, "dealer");
        type(login, R.id.password, "dealer123");
        login.findViewById(R.id.btnlogin).performClick();
        Intent home = started(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking ignores any other flags and checks only that both of these flags are set.
        assertEquals(NEW_TASK, home.getFlags() & NEW_TASK);
        assertTrue(SharedPrefs.getSharedPref().getBoolean(Constants.isLogin, false));
        assertEquals("Ramesh Patel", SharedPrefs.getSharedPref().getString(Constants.name, null));
        assertEquals("7", SharedPrefs.getSharedPref().getString(Constants.diller_id, null));
        String token = SharedPrefs.getSharedPref().getString(Constants.api_token, null);
        // A status of 200 from the cart list shows the stored token is accepted by the server.
        assertEquals(200, call("api/v1/add-cart/list?api_token=" + token).getInt("status"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheDealerOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals("Enter username", login.<android.widget.EditText>findViewById(R.id.username).getError().toString());
        type(login, R.id.username, "dealer");
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals("Enter password", login.<android.widget.EditText>findViewById(R.id.password).getError().toString());

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.btnlogin).performClick();
        waitFor(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric gives each test fresh preferences, so a null token here means the failed
        // login stored none.
        assertNull(SharedPrefs.getSharedPref().getString(Constants.api_token, null));
        assertFalse(SharedPrefs.getSharedPref().getBoolean(Constants.isLogin, false));
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoginOnAnotherDeviceEndsTheSessionOnEveryScreen() throws Exception {
        Class<?>[] screens = {OrderListActivity.class, EditCompanyActivity.class};
        for (Class<?> screen : screens) {
            login();
            // This second login goes straight to the server, and the test expects it to make the
            // token stored by login() stale.
            call("api/v1/login", "username", "dealer", "password", "dealer123");
            ShadowToast.reset();
            Activity activity = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    new Intent().putExtra("id", "1")).setup().get();
            // The screen itself must start the login screen once the server rejects its token.
            Intent next = started(activity);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(NEW_TASK, next.getFlags() & NEW_TASK);
            assertTrue(ShadowToast.showedToast("You just login with other device."));
            // The default is true, so this passes only once the flag has been written as false,
            // not merely when the key is missing.
            waitFor(() -> !SharedPrefs.getSharedPref().getBoolean(Constants.isLogin, true));
        }
    }
}
