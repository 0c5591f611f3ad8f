/*
 * Checks that both fields are non-empty, posts them as form parameters to the login URL, and on
 * status 200 writes the token, the profile fields and the login flag to SharedPrefs in one apply.
 * It then starts HomeActivity as a cleared task. Any other status, unreadable JSON or a network
 * error shows a toast where there is a message and keeps the screen open. Other screens read the
 * token and flag saved here to build requests and to decide when to send the user to login.
 */
package com.miterex.agro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the dealer in: stores the token and the profile under the Constants keys, then opens Home
 * as a new task.
 */
public class LoginActivity extends AppCompatActivity {

    String TAG = "LoginActivity";
    RequestQueue queue;
    ProgressBar pb;
    EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        queue = Volley.newRequestQueue(this);
        pb = findViewById(R.id.pb);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        findViewById(R.id.btnlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Short-circuits: if the username is empty, the password is not checked, so only
                // the first empty field gets an error and focus.
                if (checkEditText(username, "Enter username") && checkEditText(password, "Enter password")) {
                    Map<String, String> params = new HashMap<>();
                    // Text is sent as typed, without trimming, so a username made only of spaces
                    // passes the check.
                    params.put("username", username.getText().toString());
                    params.put("password", password.getText().toString());
                    callLogin(params);
                }
            }
        });
    }

    /**
     * Returns true for any non-empty text. For empty text it puts msg on the field as its error,
     * focuses the field and returns false.
     */
    private boolean checkEditText(EditText editText, String msg) {
        if (editText.getText().toString().length() <= 0) {
            editText.setError(msg);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    private void callLogin(final Map<String, String> params) {
        // Shown before sending. The success, server-error, bad-JSON and network-error paths below
        // each hide it again.
        pb.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        // Every field is read before apply runs, so a missing key throws into the
                        // catch and nothing is saved: the token and the flag are written together
                        // or not at all.
                        JSONObject result = jsonObject.getJSONObject("result");
                        SharedPrefs.getSharedPref().edit()
                                .putString(Constants.api_token, result.getString("api_token"))
                                .putString(Constants.id, result.getString("id"))
                                .putString(Constants.name, result.getString("name"))
                                .putString(Constants.username, result.getString("username"))
                                .putString(Constants.mobile, result.getString("mobile"))
                                .putString(Constants.email, result.getString("email"))
                                .putString(Constants.avatar, result.getString("avatar"))
                                .putString(Constants.entity_type_id, result.getString("entity_type_id"))
                                .putString(Constants.diller_id, result.getString("diller_id"))
                                .putBoolean(Constants.isLogin, true)
                                .apply();
                        // CLEAR_TASK removes this login screen and everything beneath it, so Back
                        // from Home does not come here.
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pb.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley sends this map as a form-url-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Each attempt times out after 5000 ms, with Volley's default retries and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }
}
