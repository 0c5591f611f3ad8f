/*
 * Shows one product, fetched by the id passed in the intent, with one radio button per variation,
 * a quantity stepper and a cart count badge. initialize wires the listeners, then calls
 * callProductDetail. Its reply fills variationArrayList and sets quantity_double and hash_sing,
 * which the plus and minus listeners read to pick the step size and the lowest quantity. addToCart
 * posts the checked variation and quantity, then calls callCartList to refresh the badge.
 * callCartList also runs on every onResume. All requests share one Volley queue, which is stopped
 * in onDestroy.
 */
package com.miterex.agro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.miterex.agro.model.Variation;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends AppCompatActivity {

    String TAG = "ProductDetailActivity";

    ProgressBar pb;
    ImageView iv_prod;

    TextView tvdesc, tv_title, quant, cartcount;
    RadioGroup rg_type;

    /**
     * Product id taken from the intent extra "id" and appended to the product detail URL.
     */
    String id;

    RequestQueue queue;

    RelativeLayout addtocart;
    TextView minus;
    TextView plus;

    /**
     * One entry per variation in the detail reply. Each radio button's id is set to the same
     * product_variation_id, so the checked button is matched to its entry by comparing id strings.
     */
    ArrayList<Variation> variationArrayList = new ArrayList<>();
    /**
     * Set from the reply. When it is 1, the start quantity is 2 and plus and minus move by 2. When
     * it is 0, they move by 1.
     */
    int quantity_double = 0;
    /**
     * Set from the reply. When it is 1, the start quantity is 20 and minus never goes below 20;
     * for example, 22 steps to 20 and 20 stays 20.
     */
    int hash_sing = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // The queue is created before initialize because callProductDetail, which initialize calls
        // last, adds to it.
        queue = Volley.newRequestQueue(this);
        initialize();
    }

    private void initialize() {

        Log.d(TAG, "onCreate: " + getIntent().getStringExtra("id"));
        id = getIntent().getStringExtra("id");

        pb = findViewById(R.id.pb);
        iv_prod = findViewById(R.id.iv_prod);
        tv_title = findViewById(R.id.tv_title);
        tvdesc = findViewById(R.id.tvdesc);
        rg_type = findViewById(R.id.rg_type);
        addtocart = findViewById(R.id.addtocart);
        minus = findViewById(R.id.minus);
        plus = findViewById(R.id.plus);

        quant = findViewById(R.id.quant);
        cartcount = findViewById(R.id.cartcount);

        addtocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No variations came back, so there is nothing to add.
                if (variationArrayList.size() <= 0) {
                    Toast.makeText(ProductDetailActivity.this, "This product is temporary unavailable.", Toast.LENGTH_SHORT).show();
                } else {
                    // inCart starts true, so if no entry matches the checked id nothing is posted
                    // and the "already in cart" toast shows. This includes getCheckedRadioButtonId
                    // returning -1 when no button is checked.
                    boolean inCart = true;
                    for (int i = 0; i < variationArrayList.size(); i++) {
                        if (variationArrayList.get(i).getProduct_variation_id().equals(String.valueOf(rg_type.getCheckedRadioButtonId()))) {
                            inCart = variationArrayList.get(i).isAddCart();
                        }
                    }

                    if (!inCart) {
                        // The checked button's id is the product_variation_id posted to the cart.
                        addToCart(String.valueOf(rg_type.getCheckedRadioButtonId()));
                    } else {
                        Toast.makeText(ProductDetailActivity.this, "This product is already in cart.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // The text is parsed with Integer.parseInt, so quant must always hold plain
                // integer text; for example, double stepping goes 2 to 4.
                if (quantity_double == 1) {
                    quant.setText((Integer.parseInt(quant.getText().toString()) + 2) + "");
                } else {
                    quant.setText((Integer.parseInt(quant.getText().toString()) + 1) + "");
                }
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Double step: it only goes down while the value is above 2, and with hash_sing it
                // also needs a value above 20. So 4 becomes 2 and 2 stays, and with hash_sing 22
                // becomes 20 and 20 stays. Single step only runs when quantity_double is 0 and the
                // value is above 1, so 2 becomes 1 and 1 stays, with the same floor of 20 when
                // hash_sing is 1.
                if (quantity_double == 1 && Integer.parseInt(quant.getText().toString()) > 2) {
                    if (hash_sing != 1 || Integer.parseInt(quant.getText().toString()) > 20) {
                        quant.setText((Integer.parseInt(quant.getText().toString()) - 2) + "");
                    }
                } else if ((hash_sing != 1 || Integer.parseInt(quant.getText().toString()) > 20)) {

                    if (quantity_double == 0 && Integer.parseInt(quant.getText().toString()) > 1) {
                        quant.setText((Integer.parseInt(quant.getText().toString()) - 1) + "");
                    }
                }

            }
        });


        // The cart icon opens the cart list screen. onResume refreshes the badge when the user
        // comes back.
        findViewById(R.id.imgCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProductDetailActivity.this, CarttListActivity.class));
            }
        });
        // Runs after the listeners are attached; the reply then fills the views they read.
        callProductDetail();
    }

    /**
     * GETs the detail URL plus the id, with the saved api_token as a query parameter ("N/A" when
     * none is saved). On status 200 it fills the title, description, flags, variation buttons and
     * image; otherwise it toasts the server message.
     */
    private void callProductDetail() {

        StringRequest myReq = new StringRequest(Request.Method.GET,
                Constants.productDetail + id + "?api_token=" + SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"),
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        // Clears the radio group before the buttons are rebuilt from this reply.
                        rg_type.removeAllViews();
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jo = new JSONObject(response);

                            // On 401 it sends the user to login in a fresh task and marks them
                            // logged out. Execution goes on, so the non-200 branch below also
                            // toasts "message".
                            if (jo.getInt("status") == 401) {
                                Toast.makeText(ProductDetailActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();

                            }

                            if (jo.getInt("status") == 200) {

                                tvdesc.setText(jo.getJSONObject("result").getString("long_desc"));
                                tv_title.setText(jo.getJSONObject("result").getString("name"));

                                // Both flags arrive as strings and are parsed to int, so the reply
                                // must send integer text for them.
                                hash_sing = Integer.parseInt(jo.getJSONObject("result").getString("hash_sing"));
                                quantity_double = Integer.parseInt(jo.getJSONObject("result").getString("quantity_double"));

                                if (quantity_double == 1) {
                                    quant.setText("2");
                                }

                                // This runs after the quantity_double check, so when both flags
                                // are 1 the start quantity is "20". Plus then moves by 2, for
                                // example 20 to 22.
                                if (hash_sing == 1) {
                                    quant.setText("20");
                                }

                                JSONArray jsonArray = jo.getJSONObject("result").getJSONArray("variation");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    RadioButton rdbtn = new RadioButton(ProductDetailActivity.this);
                                    // The button id equals product_variation_id, which the
                                    // add-to-cart listener compares against the variation entries.
                                    rdbtn.setId(object.getInt("product_variation_id"));
                                    // The label joins the variation and the price; for example, "1
                                    // kg" and "120" give "1 kg / Rs. 120".
                                    rdbtn.setText(object.getString("variation") + " / Rs. " + object.getString("price"));
                                    rg_type.addView(rdbtn);

                                    Variation variation = new Variation();
                                    variation.setProduct_id(object.getString("product_id"));
                                    variation.setProduct_variation_id(object.getString("product_variation_id"));
                                    variation.setVariation(object.getString("variation"));
                                    variation.setPrice(object.getString("price"));
                                    variation.setSelling_price(object.getString("selling_price"));
                                    variation.setAddCart(object.getBoolean("isAddCart"));

                                    variationArrayList.add(variation);
                                }

                                // Checks the first variation so that a checked id exists when add
                                // to cart is tapped.
                                if (jsonArray.length() != 0) {
                                    rg_type.check(jo.getJSONObject("result").getJSONArray("variation").getJSONObject(0).getInt("product_variation_id"));
                                }

                                // The image is loaded into iv_prod. Every listener callback is
                                // empty, so loading failures have no visible effect here.
                                ImageLoader.getInstance().displayImage(jo.getJSONObject("result").getString("image"), iv_prod, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });


                            } else {
                                Toast.makeText(ProductDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                            // The spinner is hidden on every parsed reply, and on a network error.
                            pb.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pb.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        // 5000 ms timeout, with Volley's default retry count and backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);
    }


    /**
     * Posts one variation and the current quantity to the cart. A user who is not logged in is
     * sent to login and no request is made.
     */
    private void addToCart(final String id) {
        if (!SharedPrefs.getSharedPref().getBoolean(Constants.isLogin, false)) {
            startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
            return;
        }
        pb.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.add_cart,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        pb.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jo = new JSONObject(response);

                            if (jo.getInt("status") == 401) {
                                Toast.makeText(ProductDetailActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();

                            }

                            if (jo.getInt("status") == 200) {
                                Toast.makeText(ProductDetailActivity.this, "Add to Cart successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProductDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                            pb.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pb.setVisibility(View.GONE);

                        }
                        // Refreshes the badge after any delivered reply, including one that failed
                        // to parse. It is not called on a network error.
                        callCartList();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("api_token", SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"));
                map.put("product_variation_id", id);
                map.put("quantity", quant.getText().toString());

                // the token is left out of the log
                Log.d(TAG, "getParams: product_variation_id=" + id + ", quantity=" + map.get("quantity"));
                return map;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * GETs the cart list with the token appended directly to the URL. On status 200 the badge
     * shows the number of entries in productList; on any other status it shows "0".
     */
    private void callCartList() {


        StringRequest myReq = new StringRequest(Request.Method.GET,
                Constants.cart_list + SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jo = new JSONObject(response);


                            if (jo.getInt("status") == 401) {
                                Toast.makeText(ProductDetailActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();

                            }


                            if (jo.getInt("status") == 200) {
                                JSONArray jsonArray = jo.getJSONObject("result").getJSONArray("productList");
                                cartcount.setText(jsonArray.length() + "");
                            } else {
                                cartcount.setText("0");
                            }


                            // Hides the spinner that addToCart showed, so it also disappears when
                            // the cart refresh finishes.
                            pb.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pb.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only toasts; the badge keeps its last value.
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        myReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including right after onCreate, so cart changes made on the cart
        // screen show in the badge.
        callCartList();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is destroyed, so queued requests are
        // not processed after the screen is gone.
        queue.stop();
        super.onDestroy();
    }
}
