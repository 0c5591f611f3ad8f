/*
 * Fetches the logged-in dealer's cart from the server with a GET that appends the stored token to
 * the cart URL. It fills a ProductOrder list in place for ProductListOrderAdapter and sets the
 * empty view and progress bar from the outcome. The fetch runs on each resume, so the order
 * button's empty check sees the most recently loaded cart. A 401 status clears the login flag and
 * restarts at login as a fresh task. The order button refuses an empty list and otherwise starts
 * the company screen with a JSON object carrying the token.
 */
package com.miterex.agro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miterex.agro.R;
import com.miterex.agro.adapter.ProductListOrderAdapter;
import com.miterex.agro.model.ProductOrder;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cart, and hands the order JSON to CompanySelectionActivity in "data" so that it can
 * be placed for a company.
 */
public class CarttListActivity extends AppCompatActivity {

    String TAG = "CarttListActivity";
    RequestQueue queue;
    /**
     * mAdapter holds this same list, so it is cleared and refilled in place and never reassigned;
     * otherwise the rows would stop following it.
     */
    ArrayList<ProductOrder> productArrayList = new ArrayList<>();
    ProductListOrderAdapter mAdapter;
    RecyclerView rec_list;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_list);
        // One queue belongs to this screen and is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        pb = findViewById(R.id.pb);
        rec_list = findViewById(R.id.rec_list);
        rec_list.setLayoutManager(new LinearLayoutManager(this));
        rec_list.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ProductListOrderAdapter(productArrayList);
        rec_list.setAdapter(mAdapter);
        findViewById(R.id.btnorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list holds only what the last cart response returned, so this tests the
                // server's cart as last loaded.
                if (productArrayList.size() <= 0) {
                    Toast.makeText(CarttListActivity.this, "Your cart is empty.", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    // The default is used when login never saved a token.
                    data.put("api_token", SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"));
                    // The JSON travels as a string because an Intent extra cannot hold a
                    // JSONObject, so the receiving screen must parse "data" back.
                    startActivity(new Intent(CarttListActivity.this, CompanySelectionActivity.class).putExtra("data", data.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void callCartList() {
        // The token is appended to the end of Constants.cart_list, so that constant must be the
        // URL prefix the token completes.
        StringRequest req = new StringRequest(Request.Method.GET,
                Constants.cart_list + SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // After the 401 redirect, parsing goes on below: the list is cleared and,
                    // since the status is not 200, the message is also toasted.
                    if (jsonObject.getInt("status") == 401) {
                        Toast.makeText(CarttListActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        // NEW_TASK with CLEAR_TASK ends every screen in the task, so Back cannot
                        // return here.
                        startActivity(new Intent(CarttListActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    // This runs before the status check, so any non-200 reply empties the list and
                    // the empty view shows.
                    productArrayList.clear();
                    if (jsonObject.getInt("status") == 200) {
                        // Expected shape: {"status":200,"result":{"productList":[...]}}. A missing
                        // key throws into the catch with the list already cleared.
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("productList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ProductOrder product = new ProductOrder();
                            product.setProduct_id(object.getString("product_id"));
                            product.setName(object.getString("name"));
                            // Variation and quantity are joined for display: "1 kg" and "3" give
                            // "1 kg × 3".
                            product.setVariation(object.getString("variation") + " × " + object.getString("quantity"));
                            product.setShort_desc(object.getString("short_desc"));
                            product.setImage(object.getString("image"));
                            productArrayList.add(product);
                        }
                    } else {
                        Toast.makeText(CarttListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.notifyDataSetChanged();
                    if (productArrayList.size() > 0) {
                        findViewById(R.id.noData).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // The list may be partly filled if an entry lacked a field; notifying shows
                    // those rows, while the empty view keeps its earlier state.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the last loaded list stays, and the empty view
                // follows what it still holds.
                pb.setVisibility(View.GONE);
                findViewById(R.id.noData).setVisibility(productArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    /**
     * Reloads on every resume, so the cart shows what the server holds after an order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callCartList();
    }

    @Override
    protected void onDestroy() {
        // Halts this queue's dispatcher threads so they do not outlive the screen.
        queue.stop();
        super.onDestroy();
    }
}
