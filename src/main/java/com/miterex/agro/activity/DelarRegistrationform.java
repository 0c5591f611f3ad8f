/*
 * Collects a company registration form, checks it and posts it to the server as form fields. The
 * radio group sets the company type and decides whether the bhagidari section is shown and
 * required. Submit runs the checks left to right and stops at the first field that fails, which
 * gets an error message and focus; when every check passes, the fields are mapped to request keys
 * and callAdd posts them. A 200 reply opens UploadDataActivity with the new company_id and closes
 * the form, and a 401 sends the user to LoginActivity and clears the saved login flag.
 */
package com.miterex.agro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miterex.agro.R;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelarRegistrationform extends AppCompatActivity
{
    String TAG="DelarRegistrationform";
    RadioGroup typeofgeneration;
    LinearLayout lin_bhagidari;
    RequestQueue queue;
    ProgressBar pb;
    /**
     * The owner_* fields feed the company keys and the maliki_* fields feed the owner and personal
     * keys, as mapped in the submit handler. The bhagidari_* fields are used only for the
     * rbbhagidari type.
     */
    EditText owner_name,owner_address,owner_office,owner_mobile,owner_email,maliki_name,maliki_address,maliki_pan,maliki_pincde,bhagidari_name,bhagidari_address,bhagidari_pan,bhagidari_pincde;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delar_registrationform);
        queue = Volley.newRequestQueue(this);
        // Must run before clicks, which attaches listeners to the views found here.
        initialization();
        clicks();
    }

    private void clicks()
    {
        typeofgeneration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                // Only the rbbhagidari choice shows the bhagidari section. Any other choice hides
                // it, and its fields are then neither checked nor sent.
                if (i==R.id.rbbhagidari)
                {
                    lin_bhagidari.setVisibility(View.VISIBLE);
                }else
                {
                    lin_bhagidari.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Because the checks are joined with &&, each one runs only if all before it
                // passed, so one error shows at a time. For example, an empty owner_name fails the
                // first check and leaves the rest unchecked.
                Map<String, String> params = new HashMap<>();
                // The length checks for PAN, pincode and mobile come after the emptiness checks.
                // The email may be left empty, and owner_office has no check at all.
                if (checkEditText(owner_name,"Enter owner name")&&checkEditText(owner_address,"Enter owner address")&&checkEditText(owner_mobile,"Enter Mobile Number")&&isValidEmail(owner_email)&&checkEditText(maliki_name,"Enter maliki name")&&checkEditText(maliki_address,"Enter amaliki address")&&checkEditText(maliki_pan,"Enter pan number")&&checkEditText(maliki_pincde,"Enter maliki pincode")&&checkNUmber(maliki_pan,"Enter correct pan number")&&checkPincode(maliki_pincde,"Enter correct pincode")&&checkNUmber(owner_mobile,"Enter correct Mobile Number"))
                {

                // For the partner type, its four fields are checked and sent with company_type_id
                // "2". If a check fails, the method returns and nothing is sent.
                if (typeofgeneration.getCheckedRadioButtonId()==R.id.rbbhagidari)
                {
                    if (checkEditText(bhagidari_name,"Enter bhagidar name")&&checkEditText(bhagidari_address,"Enter bhagidar address")&&checkEditText(bhagidari_pincde,"Enter bhagidar pincode")&&checkEditText(bhagidari_pan,"Enter bhagidar pan number")&&checkNUmber(bhagidari_pan,"Enter correct pan number")&&checkPincode(bhagidari_pincde,"Enter correct pincode"))
                    {
                        params.put("bhagidar_name",bhagidari_name.getText().toString());
                        params.put("bhagidar_address",bhagidari_address.getText().toString());
                        params.put("bhagidar_pincode",bhagidari_pincde.getText().toString());
                        params.put("bhagidar_pan_number",bhagidari_pan.getText().toString());
                        params.put("company_type_id","2");
                    } else
                    {
                        return;
                    }

                }else
                {
                    // Other types still send the bhagidar keys as empty strings, so the request
                    // always carries the same set of keys.
                    params.put("bhagidar_name","");
                    params.put("bhagidar_address","");
                    params.put("bhagidar_pincode","");
                    params.put("bhagidar_pan_number","");
                    // rbmaliki maps to type "1". Any other id maps to "3", including -1 when no
                    // button is checked.
                    if (typeofgeneration.getCheckedRadioButtonId()==R.id.rbmaliki)
                    {
                        params.put("company_type_id","1");
                    }else
                    {
                        params.put("company_type_id","3");
                    }
                }
                    params.put("api_token", SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"));
                    // The names cross over here: maliki_name is sent as owner_name, and owner_name
                    // is sent as company_name.
                    params.put("owner_name",maliki_name.getText().toString());
                    params.put("company_name",owner_name.getText().toString());
                    params.put("company_address",owner_address.getText().toString());
                    params.put("address",maliki_address.getText().toString());
                    params.put("pincode",maliki_pincde.getText().toString());
                    // office_no is sent exactly as typed and may be empty, since no check covers
                    // it.
                    params.put("office_no",owner_office.getText().toString());
                    params.put("mobile_no",owner_mobile.getText().toString());
                    params.put("email",owner_email.getText().toString());
                    params.put("pan_number",maliki_pan.getText().toString());
                    // the token stays out of the log
                    Map<String, String> logParams = new HashMap<>(params);
                    logParams.remove("api_token");
                Log.d(TAG, "onClick: "+logParams.toString());
                    callAdd(params);
                }

            }
        });
    }

    private void initialization()
    {
        typeofgeneration=findViewById(R.id.typeofgeneration);
        lin_bhagidari=findViewById(R.id.lin_bhagidari);
        owner_name=findViewById(R.id.owner_name);
        owner_address=findViewById(R.id.owner_address);
        owner_office=findViewById(R.id.owner_tel);
        owner_mobile=findViewById(R.id.owner_mobile);
        owner_email=findViewById(R.id.owner_email);
        maliki_name=findViewById(R.id.maliki_name);
        maliki_address=findViewById(R.id.maliki_address);
        maliki_pan=findViewById(R.id.maliki_pan);
        maliki_pincde=findViewById(R.id.maliki_pincode);
        bhagidari_name=findViewById(R.id.bhagidar_name);
        bhagidari_address=findViewById(R.id.bhagidar_address);
        bhagidari_pan=findViewById(R.id.bhagidar_pannumber);
        bhagidari_pincde=findViewById(R.id.bhagidar_pincode);
        pb=findViewById(R.id.pb);

    }
    /**
     * Fails only on empty text, so a field holding only spaces counts as filled.
     */
    private boolean checkEditText(EditText editText, String msg)
    {
        if (editText.getText().toString().length()<=0)
        {
            editText.setError(msg);
            editText.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Checks only the length, which must be exactly 10 characters of any kind. It is used for both
     * the mobile number and the PAN.
     */
    private boolean checkNUmber(EditText editText, String msg)
    {
        if (editText.getText().toString().length()!=10)
        {
            editText.setError(msg);
            editText.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Requires exactly 6 characters: "380001" passes and "38000" fails. The characters themselves
     * are not checked.
     */
    private boolean checkPincode(EditText editText, String msg)
    {
        if (editText.getText().toString().length()!=6)
        {
            editText.setError(msg);
            editText.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Sends params as the form body of a POST: the anonymous StringRequest below returns them from
     * getParams, and Volley encodes them.
     */
    private void callAdd(final Map<String, String> params)
    {
        pb.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.Add_User, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "onResponse: "+response);
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // A 401 is not 200, so after this branch the else below also shows the
                    // server's message.
                    if (jsonObject.getInt("status") == 401)
                    {
                        Toast.makeText(DelarRegistrationform.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(DelarRegistrationform.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    if (jsonObject.getInt("status") == 200)
                    {
                        Intent i=   new Intent(DelarRegistrationform.this,UploadDataActivity.class);
                        // The reply's result object must carry company_id. Without it a
                        // JSONException is thrown, and the catch shows the error instead of moving
                        // on.
                        i.putExtra("id",jsonObject.getJSONObject("result").getString("company_id"));
                        startActivity(i);
                        // finish removes the form, so back from the upload screen does not return
                        // to it.
                        finish();
                    } else
                    {
                        Toast.makeText(DelarRegistrationform.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    pb.setVisibility(View.GONE);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    pb.setVisibility(View.GONE);
                    // When the reply cannot be parsed, the progress bar is hidden and the
                    // exception text is shown as a toast.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                pb.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })

        {
            @SuppressLint("HardwareIds")
            @Override
            protected Map<String, String> getParams()
            {
                return params;
            }

        };
        // 5000 ms timeout with one retry at the same timeout, so about 10 s before failure. The
        // error listener then hides the progress bar and shows the error.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }
    /**
     * An empty field counts as valid, so the email is optional; otherwise Android's EMAIL_ADDRESS
     * pattern must match the whole text. The only side effect is the error and focus set on the
     * field when it fails.
     */
    public static boolean isValidEmail(EditText editText)
    {
        boolean result = false;
        if ( TextUtils.isEmpty(editText.getText().toString()))
        {
            result=true;
        } else if (Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches())
        {
            result=true;
        }else
        {
            editText.setError("Enter Correct Email");
            editText.requestFocus();
            result=false;
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        // Stops the queue created in onCreate before the activity goes away.
        queue.stop();
        super.onDestroy();
    }
}
