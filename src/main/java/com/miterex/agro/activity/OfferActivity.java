/*
 * Shows a scrolling list of offers fetched from the server once, when the screen is created.
 * onCreate builds the Volley queue, then initialize binds the RecyclerView to offerArrayList and
 * starts callOfferList. The response handler fills that same list in place and notifies the
 * adapter, so the adapter and the handler share one list object. A 401 status sends the user to
 * the login screen on a fresh task and clears the login flag, a 200 status replaces the list, and
 * any other status shows the server's message. The queue is stopped when the activity is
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
import com.miterex.agro.adapter.OfferListAdapter;
import com.miterex.agro.model.Offer;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferActivity extends AppCompatActivity {

    String TAG = "ProductListActivity";
    RequestQueue queue;
    /**
     * The adapter holds this list by reference; it is cleared and refilled in place, never
     * replaced, so notifyDataSetChanged picks up the new rows.
     */
    ArrayList<Offer> offerArrayList = new ArrayList<>();
    OfferListAdapter mAdapter;
    RecyclerView rec_list;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        // Must exist before initialize runs, because initialize immediately calls callOfferList,
        // which adds a request to this queue.
        queue = Volley.newRequestQueue(this);
        initialize();

    }

    private void initialize() {
        rec_list = findViewById(R.id.rec_list);
        pb = findViewById(R.id.pb);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rec_list.setLayoutManager(mLayoutManager);
        rec_list.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new OfferListAdapter(offerArrayList);
        rec_list.setAdapter(mAdapter);
        callOfferList();
    }

    private void callOfferList() {
        StringRequest req = new StringRequest(Request.Method.GET,
                Constants.offerlist, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A 401 does not return here. The status is read again below, so the else
                    // branch also toasts the server's "message", and that key must be present or a
                    // JSONException ends the handler.
                    if (jsonObject.getInt("status") == 401) {
                        Toast.makeText(OfferActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(OfferActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        // The stored login flag is set false only after the login screen has been
                        // started.
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    if (jsonObject.getInt("status") == 200) {
                        // Cleared only once a 200 arrives, so an error or a non-200 response
                        // leaves whatever rows were already shown.
                        offerArrayList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Offer offer = new Offer();
                            // Every field is required. One missing key throws, leaving the list
                            // partly filled, which the catch below shows.
                            offer.setId(object.getString("id"));
                            offer.setImage(object.getString("image"));
                            offer.setName(object.getString("name"));
                            offer.setOffer(object.getString("offer"));
                            offerArrayList.add(offer);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(OfferActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Empty-state view: a 200 with an empty result array leaves zero offers, so
                    // noData is shown; any offer hides it.
                    if (offerArrayList.size() > 0) {
                        findViewById(R.id.noData).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows parsed before the failing item stay and are shown; noData visibility is
                    // not updated on this path.
                    mAdapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                // The empty view follows the current list size; on the first and only load the
                // list is still empty, so noData shows.
                findViewById(R.id.noData).setVisibility(offerArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in onCreate so its dispatcher threads do not outlive the
        // activity.
        queue.stop();
        super.onDestroy();
    }
}
