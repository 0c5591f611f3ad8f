/*
 * Shows one order: header fields for company, owner, totals and owner photo, plus the products in
 * that order, loaded once when the screen is created. The order key arrives as the "id" intent
 * extra and is sent with the stored api token as the payment_id query parameter. initialize binds
 * the RecyclerView to productArrayList and starts callOrderDetail. Its response handler writes the
 * header views directly and appends parsed products to that shared list before notifying the
 * adapter. A 401 status sends the user to the login screen on a fresh task and clears the login
 * flag.
 */
package com.miterex.agro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity {

    String TAG = "CompanyListActivity";
    RequestQueue queue;
    ArrayList<ProductOrder> productArrayList = new ArrayList<>();
    ProductListOrderAdapter mAdapter;
    RecyclerView rec_list;
    String id;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        queue = Volley.newRequestQueue(this);
        // If the extra is absent this is null, and string concatenation then puts the text "null"
        // into the request URL.
        id = getIntent().getStringExtra("id");
        initialize();
        recyclerClicks();

    }

    private void initialize() {
        rec_list = findViewById(R.id.rec_list);
        pb = findViewById(R.id.pb);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rec_list.setLayoutManager(mLayoutManager);
        rec_list.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ProductListOrderAdapter(productArrayList);
        rec_list.setAdapter(mAdapter);
        callOrderDetail();
    }

    private void callOrderDetail() {
        Log.d(TAG, "callOrderDetail: " +
                Constants.detail + "&id=" + id);
        // The token falls back to "N/A" when none is stored, so the request is still sent and the
        // returned status decides what happens.
        StringRequest req = new StringRequest(Request.Method.GET,
                Constants.detail + "api_token=" + SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A") + "&payment_id=" + id, new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // There is no else branch here, unlike the list screens, so a status other
                    // than 200 shows no message and just hides the progress bar, leaving empty
                    // header views and list.
                    if (jsonObject.getInt("status") == 401) {
                        Toast.makeText(OrderDetailActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    // Each header field re-reads the "result" object; a missing key throws and
                    // skips every later step, including the product rows. Amounts are shown as
                    // received with a "Rs. " prefix, e.g. grand_amount "1500" displays as "Rs.
                    // 1500".
                    if (jsonObject.getInt("status") == 200) {
                        ((TextView) findViewById(R.id.companyname)).setText(jsonObject.getJSONObject("result").getString("company_name"));
                        ((TextView) findViewById(R.id.ownername)).setText(jsonObject.getJSONObject("result").getString("owner_name"));
                        ((TextView) findViewById(R.id.total)).setText("Rs. " + jsonObject.getJSONObject("result").getString("grand_amount"));
                        ((TextView) findViewById(R.id.paidammount)).setText("Rs. " + jsonObject.getJSONObject("result").getString("paid_amount"));
                        ((TextView) findViewById(R.id.remain_ammount)).setText("Rs. " + jsonObject.getJSONObject("result").getString("remaining_amount"));
                        // Loads the owner photo asynchronously into R.id.img; every listener
                        // callback is empty, so nothing extra happens on start, failure,
                        // completion or cancel.
                        ImageLoader.getInstance().displayImage(jsonObject.getJSONObject("result").getString("owner_photo"), (ImageView) findViewById(R.id.img), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        // Products are appended without clearing first; the list starts empty and
                        // this request is made once per activity instance, from initialize.
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("product_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ProductOrder productOrder = new ProductOrder();
                            productOrder.setVariation(jsonArray.getJSONObject(i).getString("variation"));
                            productOrder.setName(jsonArray.getJSONObject(i).getString("name"));
                            productOrder.setShort_desc(jsonArray.getJSONObject(i).getString("short_desc"));
                            productOrder.setImage(jsonArray.getJSONObject(i).getString("image"));
                            productOrder.setProduct_id(jsonArray.getJSONObject(i).getString("product_id"));
                            productArrayList.add(productOrder);
                        }
                    }
                    // Called for every status that parses, not only 200, so the list view matches
                    // productArrayList.
                    mAdapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Products added before the throwing item stay in the list and are displayed.
                    mAdapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the progress bar and a toast change; header
                // views keep their layout defaults.
                pb.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    private void recyclerClicks() {
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in onCreate so its dispatcher threads do not outlive the
        // activity.
        queue.stop();
        super.onDestroy();
    }

}
