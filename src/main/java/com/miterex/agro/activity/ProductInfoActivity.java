/*
 * Lists product information entries, fetched once in onCreate, and opens a detail screen for a
 * tapped entry. initialize attaches an adapter over productArrayList and starts the request. The
 * reply appends entries to that list, notifies the adapter and shows or hides the noData view. The
 * tap handler reads the entry at the tapped position and passes its fields as extras.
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

public class ProductInfoActivity extends AppCompatActivity {

    RecyclerView rec_list;
    ProductInfoAdapter mAdapter;
    ProgressBar pb;
    String TAG = "ProductListActivity";

    /**
     * Shared by the adapter and the tap handler. It is only appended to by the reply and is never
     * cleared.
     */
    ArrayList<PInfo> productArrayList = new ArrayList<>();

    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productinfo);

        queue = Volley.newRequestQueue(this);
        initialize();


        // Attached after initialize because rec_list is only assigned there.
        rec_list.addOnItemTouchListener(new RecyclerTouchListener(this,
                rec_list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes productArrayList directly, so it must stay in step with
                // what the adapter shows.
                Intent i = new Intent(ProductInfoActivity.this, ProductinfoDetailActivity.class);
                i.putExtra("name", productArrayList.get(position).getName());
                // short_desc, stored through setDesc, goes out as "sdesc"; long_desc goes out as
                // "desc".
                i.putExtra("sdesc", productArrayList.get(position).getDesc());
                i.putExtra("desc", productArrayList.get(position).getLongdesc());

                i.putExtra("image", productArrayList.get(position).getImage());
                startActivity(i);


            }

            // Long presses do nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }


    private void initialize() {
        pb = findViewById(R.id.pb);

        rec_list = findViewById(R.id.rec_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rec_list.setLayoutManager(mLayoutManager);
        rec_list.setItemAnimator(new DefaultItemAnimator());

        // The adapter is built over productArrayList; rows appear once the reply appends to it and
        // calls notifyDataSetChanged.
        mAdapter = new ProductInfoAdapter(productArrayList);
        rec_list.setAdapter(mAdapter);
        callProductList();
    }

    /**
     * GETs the info list without a token. On status 200, each element of the "result" array
     * becomes a PInfo; otherwise the server message is toasted.
     */
    private void callProductList() {
        StringRequest myReq = new StringRequest(Request.Method.GET,
                Constants.production_info,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jo = new JSONObject(response);


                            // On 401 it sends the user to login in a fresh task and marks them
                            // logged out. The non-200 branch then also toasts "message".
                            if (jo.getInt("status") == 401) {
                                Toast.makeText(ProductInfoActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(ProductInfoActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();

                            }

                            if (jo.getInt("status") == 200) {

                                JSONArray jsonArray = jo.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    PInfo product = new PInfo();
                                    product.setId(object.getString("id"));
                                    product.setDesc(object.getString("short_desc"));
                                    product.setImage(object.getString("image"));
                                    product.setLongdesc(object.getString("long_desc"));
                                    // The JSON field "title" fills the name that the tap handler
                                    // sends as "name".
                                    product.setName(object.getString("title"));

                                    productArrayList.add(product);
                                }
                            } else {
                                Toast.makeText(ProductInfoActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();

                            }


                            // The empty-state view is updated on a reply that parses and on a
                            // network error. On a JSON error it keeps its layout default.
                            pb.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            // For example, a 200 reply with an empty array leaves the list empty,
                            // so noData is shown.
                            if (productArrayList.size() > 0) {
                                findViewById(R.id.noData).setVisibility(View.GONE);

                            } else {
                                findViewById(R.id.noData).setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            // Entries appended before the failing element stay in the list and are
                            // shown by this notify.
                            e.printStackTrace();
                            mAdapter.notifyDataSetChanged();
                            pb.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb.setVisibility(View.GONE);
                        // noData follows whatever the list already holds, since a failed request
                        // appends nothing.
                        findViewById(R.id.noData).setVisibility(productArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        // 5000 ms timeout, with Volley's default retry count and backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is destroyed, so the request is not
        // processed after the screen is gone.
        queue.stop();
        super.onDestroy();
    }
}
