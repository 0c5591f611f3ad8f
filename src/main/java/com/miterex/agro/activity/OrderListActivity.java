/*
 * Lists the user's orders with a live search by owner name, and opens the detail screen for a
 * tapped order. Two lists are kept: tmpArrayList holds every order from the last successful fetch,
 * and orderArrayList holds the rows currently shown, which the adapter reads. The fetch runs in
 * onResume, so it happens on first display and again each time the user returns; a 200 response
 * refills both lists. Typing in the search box rebuilds orderArrayList from tmpArrayList, and a
 * tap looks up its row in orderArrayList, so the position matches what is on screen.
 */
package com.miterex.agro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.miterex.agro.adapter.OrderListAdapter;
import com.miterex.agro.model.Order;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.RecyclerTouchListener;
import com.miterex.agro.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity {

    String TAG = "CompanyListActivity";
    RequestQueue queue;
    /**
     * This is the list the adapter shows and holds by reference. The search filter rebuilds it in
     * place from tmpArrayList.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();
    /**
     * Unfiltered copy of the last fetched orders; the search filter reads it and never changes it.
     */
    ArrayList<Order> tmpArrayList = new ArrayList<>();
    OrderListAdapter mAdapter;
    RecyclerView rec_list;
    ImageView add;
    EditText search;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        queue = Volley.newRequestQueue(this);
        search = findViewById(R.id.search);
        initialize();
        // Depends on rec_list, which initialize assigns, so these two calls must stay in this
        // order.
        recyclerClicks();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Clearing and refilling keeps the same list object the
                // adapter holds.
                orderArrayList.clear();
                // An empty query restores every fetched order.
                if (s.length() < 1) {
                    orderArrayList.addAll(tmpArrayList);

                } else {
                    for (int i = 0; i < tmpArrayList.size(); i++) {
                        // Case-insensitive substring match: the query "farm" matches owner name
                        // "Green Farms" because both sides are lowercased before comparing.
                        if (tmpArrayList.get(i).getOwner_name().toLowerCase().contains(s.toString().toLowerCase())) {
                            orderArrayList.add(tmpArrayList.get(i));
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void recyclerClicks() {
        rec_list.addOnItemTouchListener(new RecyclerTouchListener(this, rec_list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                // The payment id becomes the "id" extra that OrderDetailActivity sends as
                // payment_id.
                i.putExtra("id", orderArrayList.get(position).getPayment_id());
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Binds the adapter but fetches nothing; loading waits for onResume.
     */
    private void initialize() {

        rec_list = findViewById(R.id.rec_list);
        pb = findViewById(R.id.pb);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rec_list.setLayoutManager(mLayoutManager);
        rec_list.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new OrderListAdapter(orderArrayList);
        rec_list.setAdapter(mAdapter);

    }

    private void callOrderList() {
        // The token is appended directly after Constants.orders with no parameter name added here;
        // only page 0 with up to 50 orders is requested.
        StringRequest req = new StringRequest(Request.Method.GET,
                Constants.orders + SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A") + "&limit=50&page=0", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A 401 does not return here; the else branch below also toasts the server's
                    // "message", which must exist or a JSONException ends the handler.
                    if (jsonObject.getInt("status") == 401) {
                        Toast.makeText(OrderListActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(OrderListActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    if (jsonObject.getInt("status") == 200) {
                        // Both lists are refilled with the same Order objects, so the shown list
                        // is the full set again, whatever text is in the search box.
                        orderArrayList.clear();
                        tmpArrayList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Order order = new Order();
                            order.setPayment_id(object.getString("payment_id"));
                            order.setCompany_id(object.getString("company_id"));
                            order.setGrand_amount(object.getString("grand_amount"));
                            order.setPaid_amount(object.getString("paid_amount"));
                            order.setIs_paid(object.getString("is_paid"));
                            order.setOwner_name(object.getString("owner_name"));
                            order.setCompany_name(object.getString("company_name"));
                            order.setOwner_photo(object.getString("owner_photo"));
                            order.setRemaining_amount(object.getString("remaining_amount"));
                            order.setCreated_at(object.getString("created_at"));
                            orderArrayList.add(order);
                            tmpArrayList.add(order);
                        }

                        mAdapter.notifyDataSetChanged();


                    } else {
                        Toast.makeText(OrderListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Empty-state view: zero orders after a 200, or a non-200 on first load, shows
                    // noData; any order hides it.
                    if (orderArrayList.size() > 0) {
                        findViewById(R.id.noData).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Orders parsed before the failing item are in both lists and are shown;
                    // noData is not updated on this path.
                    mAdapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                // The empty view follows the current list size, so rows from an earlier successful
                // fetch stay visible after a later failure.
                findViewById(R.id.noData).setVisibility(orderArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again on every return, such as back from the
        // detail screen, so each return reloads the orders.
        callOrderList();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in onCreate so its dispatcher threads do not outlive the
        // activity.
        queue.stop();
        super.onDestroy();
    }
}
