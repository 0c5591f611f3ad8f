/*
 * Lists companies fetched from the server and places an order against the one the user taps.
 * onResume reloads the list through callCompanyList into two shared lists: companyArrayList, which
 * the adapter shows, and tmpArrayList, the full copy that the search box filters from. Tapping a
 * company whose documents are uploaded asks for confirmation, adds its company_id to the JSON
 * passed in the "data" extra, and posts it through placeOrder. Both network calls go through the
 * one Volley queue built in onCreate and stopped in onDestroy, and a status of 401 from either
 * sends the user to LoginActivity and clears the saved login flag.
 */
package com.miterex.agro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miterex.agro.R;
import com.miterex.agro.adapter.CompanySelectionListAdapter;
import com.miterex.agro.model.Company;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.RecyclerTouchListener;
import com.miterex.agro.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySelectionActivity extends AppCompatActivity
{
    String TAG = "CompanyListActivity";
    /**
     * Built in initialize around the companyArrayList object itself, so that list is changed in
     * place and then followed by notifyDataSetChanged; assigning a new list to the field would
     * leave the adapter showing the old one.
     */
    CompanySelectionListAdapter mAdapter;
    RecyclerView rec_list;
    /**
     * companyArrayList is what the adapter displays; tmpArrayList keeps the full server list so
     * the search can filter from it and closing the search can restore it. Both lists hold the
     * same Company instances.
     */
    ArrayList<Company> companyArrayList = new ArrayList<>(), tmpArrayList = new ArrayList<>();
    ImageView close, search;
    ProgressBar pb;
    RelativeLayout rlmain, rlsearch;
    EditText etsearch;
    /**
     * Created in onCreate, which runs before onResume's first callCompanyList needs it, and
     * stopped in onDestroy.
     */
    RequestQueue queue;
    int pos = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_company_list);
        queue = Volley.newRequestQueue(this);
        // initialize must run first because recyclerClicks and clicks attach listeners to the
        // views and adapter it sets up.
        initialize();
        recyclerClicks();
        clicks();
    }

    private void recyclerClicks()
    {
        // Long presses reach onLongClick below, which does nothing, so only a plain tap acts on a
        // company.
        rec_list.addOnItemTouchListener(new RecyclerTouchListener(CompanySelectionActivity.this, rec_list, new RecyclerTouchListener.ClickListener()
        {
            @Override
            public void onClick(View view, final int position)
            {
                // position indexes companyArrayList, which may be the filtered list, so the
                // company picked is the one currently on screen.
                if (companyArrayList.get(position).isIs_document_uploaded())
                {
                    try {
                        // The extra must hold a JSON object as text, and put replaces any
                        // company_id already in it. If parsing fails, the catch below runs and no
                        // dialog appears.
                        JSONObject jsonObject=new JSONObject(getIntent().getStringExtra("data"));
                        jsonObject.put("company_id",companyArrayList.get(position).getCompany_id());
                        // The dialog is not cancelable, so the user must pick one of its two
                        // buttons before anything else happens.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompanySelectionActivity.this);
                        builder.setTitle("ચેતવણી");
                        builder.setMessage("શું તમે ખરેખર આ ઓર્ડર કરવા માંગો છો?");
                        builder.setCancelable(false);
                        // This button only closes the dialog, and no request is sent.
                        builder.setNegativeButton("ના",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton("ઠીક છે", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                Log.d(TAG, "onClick: "+jsonObject.toString());
                                // The order goes out only after this confirmation, as the JSON
                                // built above.
                                placeOrder(jsonObject);
                            }
                        });
                        builder.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else
                {
                    // A company without uploaded documents only gets a dialog with a single button
                    // that closes it, and no request is made.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CompanySelectionActivity.this);
                    builder.setTitle("ચેતવણી");
                    builder.setMessage("મહેરબાની કરીને કંપની ની બધી વિગત નાખો");
                    builder.setCancelable(false);
                    builder.setPositiveButton("ઓકે", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            }

            @Override
            public void onLongClick(View view, int position)
            {
            }
        }));
    }

    private void clicks()
    {
        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Swaps the header for the search bar. The list itself is unchanged until text is
                // typed.
                rlsearch.setVisibility(View.VISIBLE);
                rlmain.setVisibility(View.GONE);
            }
        });

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                rlsearch.setVisibility(View.GONE);
                rlmain.setVisibility(View.VISIBLE);
                // Undoes any filter by copying the full server list from tmpArrayList back into
                // the list the adapter shows.
                companyArrayList.clear();
                companyArrayList.addAll(tmpArrayList);
                mAdapter.notifyDataSetChanged();
            }
        });
        etsearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Filtering starts at two characters and matches the company name as a
                // case-insensitive substring. Typing "ag" keeps "Agro Traders" and drops "Seed
                // House"; going back to one character or none leaves the last filtered result in
                // place.
                if (s.length() > 1)
                {
                    companyArrayList.clear();
                    Log.d(TAG, "onTextChanged: " + s);
                    for (int i = 0; i < tmpArrayList.size(); i++)
                    {
                        if (tmpArrayList.get(i).getCompany_name().toLowerCase().contains(s.toString().toLowerCase()))
                        {
                            companyArrayList.add(tmpArrayList.get(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * Posts the order JSON; because a request body is given, Volley's JsonObjectRequest sends it
     * as a POST. The progress bar stays visible until one of the two listeners runs.
     */
    private void placeOrder(JSONObject jsonObject)
    {
        pb.setVisibility(View.VISIBLE);
        JsonObjectRequest strReq = new JsonObjectRequest(Constants.company_makePayment,jsonObject, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response) {
                pb.setVisibility(View.GONE);
                // Shown for every reply. optString gives empty text when the message key is
                // missing.
                Toast.makeText(CompanySelectionActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                try
                {

                    if (response.getInt("status") == 401)
                    {
                        Toast.makeText(CompanySelectionActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        // The new-task and clear-task flags remove this activity and the rest of
                        // the back stack, so back cannot return here after the session ends.
                        startActivity(new Intent(CompanySelectionActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    // getString also accepts a numeric status and returns its text, so a 200 sent
                    // as a number still matches. A missing status throws JSONException, which ends
                    // the handling after the toast.
                    if (response.getString("status").equalsIgnoreCase("200"))
                    {
                       // Clears the back stack so that back cannot return to the finished order
                       // flow.
                       startActivity(new Intent(CompanySelectionActivity.this, HomeActivity.class ) .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }

                } catch (JSONException e)
                {
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                pb.setVisibility(View.GONE);
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt waits 5000 ms, with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    private void initialize()
    {
        rec_list = findViewById(R.id.rec_list);
        pb = findViewById(R.id.pb);
        rlmain = findViewById(R.id.rlmain);
        rlsearch = findViewById(R.id.rlsearch);
        search = findViewById(R.id.search);
        close = findViewById(R.id.close);
        etsearch = findViewById(R.id.etsearch);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rec_list.setLayoutManager(mLayoutManager);
        rec_list.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new CompanySelectionListAdapter(companyArrayList);
        rec_list.setAdapter(mAdapter);
    }

    private void callCompanyList()
    {
        // The token is appended directly after Constants.companylist, or "N/A" when none is
        // stored. Limit 10000 with page 0 asks for the whole list in one page, and the local
        // search depends on that because it filters only what tmpArrayList holds.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Constants.companylist + SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A")+"&limit=10000&page=0",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, "onResponse: " + response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // The 401 and 200 checks are separate ifs, so a 401 reply also reaches
                            // the else below and shows the server's message.
                            if (jsonObject.getInt("status") == 401)
                            {
                                Toast.makeText(CompanySelectionActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(CompanySelectionActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                            }
                            if (jsonObject.getInt("status") == 200)
                            {
                                // Both lists are emptied before refilling, so each reload in
                                // onResume replaces the previous result instead of adding to it.
                                companyArrayList.clear();
                                tmpArrayList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // An empty result array runs no iterations, leaves both lists
                                // empty and makes the noData view visible below.
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Company company = new Company();
                                    company.setCompany_id(object.getString("company_id"));
                                    company.setImage(object.getString("image"));
                                    company.setCompany_name(object.getString("company_name"));
                                    company.setCompany_type_name(object.getString("company_type_name"));
                                    company.setOwner_name(object.getString("owner_name"));
                                    // A missing field here throws JSONException and stops the
                                    // loop. The lists then hold only the entries parsed so far,
                                    // which the catch below shows.
                                    company.setIs_document_uploaded(object.getBoolean("is_document_uploaded"));

                                    companyArrayList.add(company);
                                    // The same Company object goes into both lists, so filtering
                                    // copies references and never duplicates company data.
                                    tmpArrayList.add(company);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else
                            {
                                Toast.makeText(CompanySelectionActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            // noData follows companyArrayList. On a non-200 status the lists keep
                            // their previous contents, so the earlier result decides it.
                            if (companyArrayList.size() > 0)
                            {
                                findViewById(R.id.noData).setVisibility(View.GONE);
                            } else
                            {
                                findViewById(R.id.noData).setVisibility(View.VISIBLE);
                            }
                            pb.setVisibility(View.GONE);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            mAdapter.notifyDataSetChanged();
                            pb.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                pb.setVisibility(View.GONE);
                // A network failure keeps whatever list was loaded before, so the empty-state view
                // depends on that earlier result.
                findViewById(R.id.noData).setVisibility(companyArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, so the is_document_uploaded flag
        // checked on a tap reflects the latest server reply.
        callCompanyList();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down, so they do not keep
        // running for a destroyed screen.
        queue.stop();
        super.onDestroy();
    }
}
