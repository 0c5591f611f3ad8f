/*
 * Loads the public product list once in onCreate with a GET that sends no token, fills a PInfo
 * list in place for ProductInfoAdapter, and opens ProductDetailActivity with the tapped product's
 * id. Five buttons are wired through open(). Three of them read the stored login flag at click
 * time and open LoginActivity instead when it is false. The empty view and progress bar are set
 * from each response or error. The request queue belongs to this screen and is stopped when it is
 * destroyed.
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
import com.miterex.agro.adapter.ProductInfoAdapter;
import com.miterex.agro.model.PInfo;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.RecyclerTouchListener;
import com.miterex.agro.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: lists the products and opens the other screens.
 */
public class HomeActivity extends AppCompatActivity {

    String TAG = "HomeActivity";
    RequestQueue queue;
    RecyclerView rec_list;
    ProgressBar pb;
    ProductInfoAdapter mAdapter;
    /**
     * Shared with mAdapter, so it is changed in place and the adapter notified.
     */
    ArrayList<PInfo> productArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        queue = Volley.newRequestQueue(this);
        pb = findViewById(R.id.pb);
        rec_list = findViewById(R.id.rec_list);
        rec_list.setLayoutManager(new LinearLayoutManager(this));
        rec_list.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ProductInfoAdapter(productArrayList);
        rec_list.setAdapter(mAdapter);
        // RecyclerTouchListener passes the row's adapter position, which indexes productArrayList
        // because the adapter shows that same list.
        rec_list.addOnItemTouchListener(new RecyclerTouchListener(this, rec_list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                startActivity(new Intent(HomeActivity.this, ProductDetailActivity.class).putExtra("id", productArrayList.get(position).getId()));
            }

            // Long presses arrive here but do nothing.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // The last argument marks screens that need a login: offers and product info open for
        // anyone, while orders, cart and dealer registration do not.
        open(R.id.btnoffer, OfferActivity.class, false);
        open(R.id.btninfo, ProductInfoActivity.class, false);
        open(R.id.btnorders, OrderListActivity.class, true);
        open(R.id.btncart, CarttListActivity.class, true);
        open(R.id.btnregister, DelarRegistrationform.class, true);
        // Runs only here, unlike the cart's reload on resume, so the list stays as first fetched
        // until the screen is created again.
        callProductList();
    }

    /**
     * Screens that send the token open login first when nobody is logged in, as adding to the
     * cart does.
     */
    private void open(int button, final Class<?> screen, final boolean needsLogin) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read on every click, so a login, or the 401 logout on the cart
                // screen, takes effect on the next tap.
                if (needsLogin && !SharedPrefs.getSharedPref().getBoolean(Constants.isLogin, false)) {
                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(HomeActivity.this, screen));
                }
            }
        });
    }

    private void callProductList() {
        StringRequest req = new StringRequest(Request.Method.GET, Constants.productlist, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Unlike the cart, the list is cleared only on status 200, so a failing reply
                    // keeps the current rows and only toasts the message.
                    if (jsonObject.getInt("status") == 200) {
                        productArrayList.clear();
                        // Here result is the array itself:
                        // {"status":200,"result":[{"id","name","short_desc","image"},...]}.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            PInfo product = new PInfo();
                            product.setId(object.getString("id"));
                            product.setName(object.getString("name"));
                            // short_desc fills desc, which ProductInfoAdapter shows as the row
                            // text.
                            product.setDesc(object.getString("short_desc"));
                            product.setImage(object.getString("image"));
                            productArrayList.add(product);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(HomeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    if (productArrayList.size() > 0) {
                        findViewById(R.id.noData).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A bad entry stops the loop; rows added before it stay and are shown.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                // An error keeps whatever list was loaded; the empty view shows only if nothing is
                // in it.
                findViewById(R.id.noData).setVisibility(productArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt times out after 5000 ms, with Volley's default retries and backoff.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    @Override
    protected void onDestroy() {
        // Halts this screen's queue threads before the activity goes.
        queue.stop();
        super.onDestroy();
    }
}
