/*
 * Lets the user edit an existing company record. On start it fetches the company's details by id
 * and fills the text fields, the type radio group and nine document images. On submit it validates
 * the form and posts the fields to the edit endpoint. Each document image is replaced on its own:
 * tapping it records the target view and a tag, checks permissions, offers camera or gallery,
 * passes the picture through a crop screen, and onActivityResult uploads the cropped bitmap to the
 * URL chosen by the tag. All requests share one Volley queue that is created in onCreate and
 * stopped in onDestroy.
 */
package com.miterex.agro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miterex.agro.R;
import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;
import com.miterex.agro.util.VolleyMultipartRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCompanyActivity extends AppCompatActivity {
    /**
     * Company-level fields. Submit sends owner_name as company_name and owner_address as
     * company_address, while owner_office, owner_mobile and owner_email go out under their own
     * keys.
     */
    EditText owner_name, owner_address, owner_office, owner_mobile, owner_email;
    /**
     * Owner fields. Submit sends maliki_name as owner_name, and maliki_address, maliki_pan and
     * maliki_pincde as address, pan_number and pincode.
     */
    EditText maliki_name, maliki_address, maliki_pan, maliki_pincde;
    /**
     * Partner fields. They are validated and sent only when the rbbhagidari button is checked, and
     * they are shown only while that button is checked.
     */
    EditText bhagidari_name, bhagidari_address, bhagidari_pan, bhagidari_pincde;
    /**
     * Company type choice. It decides the company_type_id sent on submit and, through its
     * listener, whether lin_bhagidari is visible.
     */
    RadioGroup typeofgeneration;
    LinearLayout lin_bhagidari;
    String TAG = "DelarRegistrationform";
    /**
     * Single request queue shared by the detail fetch, the submit and every image upload.
     * onDestroy stops it.
     */
    RequestQueue queue;
    /**
     * Progress bar shown while a submit or an upload is running and hidden in each response and
     * error path of those two requests.
     */
    ProgressBar pb;
    /**
     * Company id taken from the launching intent's "id" extra. It is used in the detail URL, in
     * the submit map and in every upload's parameters, so it is read before callCompanyDetail
     * runs.
     */
    String id;
    /**
     * Tappable container around ivmaliki. The owner photo is picked by tapping this layout rather
     * than the image itself.
     */
    RelativeLayout rvmaliki;
    ImageView ivaadhar, ivcheque1, ivcheque2, ivcomppaan, ivcompreg, ivpaan, ivproof, ivmaliki,ivgst;
    /**
     * Image view that the current pick and crop will fill. Its tag string selects the upload URL
     * and form field in onActivityResult, so both must be set before the camera or gallery opens.
     */
    ImageView defaultiv;
    /**
     * Path of the file the camera writes to on Android N and later, stored with a "file:" prefix
     * by createImageFile and read back when the camera result arrives.
     */
    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initialization() looks up views and before a saved
        // view id is resolved with findViewById.
        setContentView(R.layout.activity_edit_registrationform);
        // The queue is created before callCompanyDetail() because that method adds its request to
        // this field straight away.
        queue = Volley.newRequestQueue(EditCompanyActivity.this);
        id = getIntent().getStringExtra("id");
        initialization();
        // The camera and crop screens may outlive this one: the tapped image view, its tag and
        // the photo path come back from the saved state.
        if (savedInstanceState != null && savedInstanceState.containsKey("defaultiv")) {
            // The saved id is that of the image view itself; for the owner photo this is ivmaliki,
            // not the rvmaliki layout that was tapped.
            defaultiv = findViewById(savedInstanceState.getInt("defaultiv"));
            defaultiv.setTag(savedInstanceState.getString("tag"));
            mCurrentPhotoPath = savedInstanceState.getString("photo");
        }
        // Listeners are registered before the detail request is queued, so the type radio listener
        // is already in place when the response calls check() and adjusts lin_bhagidari.
        clicks();
        callCompanyDetail();
        imgclicks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (defaultiv != null) {
            // The id, tag and path are saved only when an image has been tapped, which matches the
            // containsKey("defaultiv") check on restore.
            outState.putInt("defaultiv", defaultiv.getId());
            outState.putString("tag", (String) defaultiv.getTag());
            outState.putString("photo", mCurrentPhotoPath);
        }
    }

    /**
     * Binds every document image to the shared pick flow. Each listener records which view to fill
     * and a tag string, then asks for permissions. The tag strings must match those compared in
     * onActivityResult exactly, or the cropped image is shown but never uploaded.
     */
    private void imgclicks() {
        ivaadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivaadhar;
                defaultiv.setTag("aadhar");
                givePermission();
            }
        });
        ivcheque1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivcheque1;
                defaultiv.setTag("checque1");
                givePermission();
            }
        });
        ivcheque2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivcheque2;
                defaultiv.setTag("checque2");
                givePermission();
            }
        });

        ivcomppaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivcomppaan;
                defaultiv.setTag("comppan");
                givePermission();
            }
        });

        ivcompreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivcompreg;
                defaultiv.setTag("compreg");
                givePermission();
            }
        });

        ivpaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivpaan;
                defaultiv.setTag("pan");
                givePermission();
            }
        });

        ivproof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivproof;
                defaultiv.setTag("proof");
                givePermission();
            }
        });

        rvmaliki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the rvmaliki layout, but the target is the inner ivmaliki
                // view so the cropped bitmap lands in the image.
                defaultiv = ivmaliki;
                defaultiv.setTag("maliki");
                givePermission();
            }
        });
        ivgst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultiv = ivgst;
                defaultiv.setTag("ivgst");
                givePermission();
            }
        });

    }

    /**
     * Wires the type radio group and the submit button. The radio listener shows the partner
     * section only for rbbhagidari. Submit validates, builds the form map and hands it to callAdd.
     */
    private void clicks() {
        typeofgeneration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the selection is cleared, hides the
                // partner section.
                if (checkedId == R.id.rbbhagidari) {
                    lin_bhagidari.setVisibility(View.VISIBLE);
                } else {
                    lin_bhagidari.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Form map passed unchanged to callAdd, whose getParams returns it as the POST
                // body.
                Map<String, String> map = new HashMap<>();
                // The && chain stops at the first failing check, so only that field gets the error
                // and focus. For example, an empty office number stops the chain there, and the
                // email and later fields are not checked on that tap. Empty checks run before
                // length checks, so an empty PAN shows "Enter pan number" rather than the length
                // message.
                if (checkEditText(owner_name, "Enter owner name") && checkEditText(owner_address, "Enter owner address") && checkEditText(owner_office, "Enter office number") && checkEditText(owner_mobile, "Enter Mobile Number") && checkEditText(owner_email, "Enter email") && checkEditText(maliki_name, "Enter maliki name") && checkEditText(maliki_address, "Enter amaliki address") && checkEditText(maliki_pan, "Enter pan number") && checkEditText(maliki_pincde, "Enter maliki pincode") && checkNUmber(maliki_pan, "Enter correct pan number") && checkPincode(maliki_pincde, "Enter correct pincode") && checkNUmber(owner_mobile, "Enter correct Mobile Number")) {
                    if (typeofgeneration.getCheckedRadioButtonId() == R.id.rbbhagidari) {
                        // Partner checks run only for the partner type. If any fails, the return
                        // leaves before anything is sent.
                        if (checkEditText(bhagidari_name, "Enter bhagidar name") && checkEditText(bhagidari_address, "Enter bhagidar address") && checkEditText(bhagidari_pincde, "Enter bhagidar pincode") && checkEditText(bhagidari_pan, "Enter bhagidar pan number") && checkNUmber(bhagidari_pan, "Enter correct pan number") && checkPincode(bhagidari_pincde, "Enter correct pincode")) {
                            map.put("bhagidar_name", bhagidari_name.getText().toString());
                            map.put("bhagidar_address", bhagidari_address.getText().toString());
                            map.put("bhagidar_pincode", bhagidari_pincde.getText().toString());
                            map.put("bhagidar_pan_number", bhagidari_pan.getText().toString());
                            // Type ids: partner sends "2", rbmaliki sends "1", and every other
                            // state, including no button checked, sends "3".
                            map.put("company_type_id", "2");
                        } else {
                            return;
                        }
                    } else {
                        // Non-partner types still send the four partner keys, each with an empty
                        // value.
                        map.put("bhagidar_name", "");
                        map.put("bhagidar_address", "");
                        map.put("bhagidar_pincode", "");
                        map.put("bhagidar_pan_number", "");
                        if (typeofgeneration.getCheckedRadioButtonId() == R.id.rbmaliki) {
                            map.put("company_type_id", "1");
                        } else {
                            map.put("company_type_id", "3");
                        }
                    }
                    // "N/A" is sent as the token when none is stored.
                    map.put("api_token", SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"));
                    map.put("owner_name", maliki_name.getText().toString());
                    map.put("company_id", id);
                    map.put("company_name", owner_name.getText().toString());
                    map.put("company_address", owner_address.getText().toString());
                    map.put("address", maliki_address.getText().toString());
                    map.put("pincode", maliki_pincde.getText().toString());
                    map.put("office_no", owner_office.getText().toString());
                    map.put("mobile_no", owner_mobile.getText().toString());
                    map.put("email", owner_email.getText().toString());
                    map.put("pan_number", maliki_pan.getText().toString());
                    map.put("date_of_birth", "2018-12-02");
                    // keep the token out of the log
                    Map<String, String> logged = new HashMap<>(map);
                    logged.remove("api_token");
                    Log.d(TAG, "onClick: " + logged.toString());
                    callAdd(map);
                }
            }
        });
    }

    /**
     * Looks up every view once after setContentView. The click and detail code below assume these
     * fields are non-null.
     */
    private void initialization() {
        typeofgeneration = findViewById(R.id.typeofgeneration);
        lin_bhagidari = findViewById(R.id.lin_bhagidari);
        owner_name = findViewById(R.id.owner_name);
        owner_address = findViewById(R.id.owner_address);
        owner_office = findViewById(R.id.owner_tel);
        owner_mobile = findViewById(R.id.owner_mobile);
        owner_email = findViewById(R.id.owner_email);
        maliki_name = findViewById(R.id.maliki_name);
        maliki_address = findViewById(R.id.maliki_address);
        maliki_pan = findViewById(R.id.maliki_pan);
        maliki_pincde = findViewById(R.id.maliki_pincode);
        bhagidari_name = findViewById(R.id.bhagidar_name);
        bhagidari_address = findViewById(R.id.bhagidar_address);
        bhagidari_pan = findViewById(R.id.bhagidar_pannumber);
        bhagidari_pincde = findViewById(R.id.bhagidar_pincode);
        pb = findViewById(R.id.pb);
        rvmaliki = findViewById(R.id.rvmaliki);
        ivmaliki = findViewById(R.id.ivmaliki);
        ivcheque1 = findViewById(R.id.ivcheque1);
        ivcheque2 = findViewById(R.id.ivcheque2);
        ivcomppaan = findViewById(R.id.ivcomppaan);
        ivcompreg = findViewById(R.id.ivcompreg);
        ivproof = findViewById(R.id.ivproof);
        ivpaan = findViewById(R.id.ivpaan);
        ivaadhar = findViewById(R.id.ivaadhar);
        ivgst = findViewById(R.id.ivgst);
    }

    /**
     * Passes any non-empty text; whitespace alone counts as filled. On failure it sets the error
     * and moves focus to that field.
     */
    private boolean checkEditText(EditText editText, String name) {
        if (editText.getText().toString().length() <= 0) {
            editText.setError(name);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks length only: exactly 10 characters of any kind pass. "ABCDE1234F" passes, and a
     * 9-character entry fails. Used for both the PAN fields and the mobile number.
     */
    private boolean checkNUmber(EditText editText, String name) {
        if (editText.getText().toString().length() != 10) {
            editText.setError(name);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Passes exactly 6 characters, for example "380001". Digits are not enforced.
     */
    private boolean checkPincode(EditText editText, String name) {
        if (editText.getText().toString().length() != 6) {
            editText.setError(name);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Posts the edit form and reacts to the status field in the JSON reply. 200 closes the screen;
     * any other status shows the server's message.
     */
    private void callAdd(final Map<String, String> jsonParams) {
        pb.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.edit_User, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On 401 the login screen is started in a cleared task and the login flag is
                    // reset. The status is then compared with 200 again, so the else branch also
                    // shows the server message.
                    if (jsonObject.getInt("status") == 401) {
                        Toast.makeText(EditCompanyActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(EditCompanyActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    if (jsonObject.getInt("status") == 200) {
                        finish();
                    } else {
                        Toast.makeText(EditCompanyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pb.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            @SuppressLint("HardwareIds")
            protected Map<String, String> getParams() {
                // The body is the map built on submit, including the token and company_id.
                return jsonParams;
            }
        };
        // 5-second initial timeout with Volley's default retry count and backoff multiplier. The
        // same policy is used for the detail fetch and for uploads.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Fetches one company by id, with the token in the query string, and fills the form from the
     * "result" object. Values are read with getString, so a missing key throws JSONException. That
     * skips every field and image after the missing key, as well as the later branches.
     */
    private void callCompanyDetail() {
        StringRequest sr = new StringRequest(Request.Method.GET, Constants.companyDetail + id + "?api_token=" + SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"), new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 401) {
                        Toast.makeText(EditCompanyActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(EditCompanyActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                    }
                    // The PAN is read from "pan_no", while submit sends it back under
                    // "pan_number".
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        maliki_name.setText(resultObj.getString("owner_name"));
                        maliki_address.setText(resultObj.getString("address"));
                        owner_office.setText(resultObj.getString("office_no"));
                        owner_mobile.setText(resultObj.getString("mobile_no"));
                        owner_email.setText(resultObj.getString("email"));
                        maliki_pincde.setText(resultObj.getString("pincode"));
                        maliki_pan.setText(resultObj.getString("pan_no"));
                        owner_name.setText(resultObj.getString("company_name"));
                        owner_address.setText(resultObj.getString("company_address"));
                        // The type name is matched against four fixed names, case-insensitively. A
                        // name that matches none leaves the radio group as the layout set it.
                        if (resultObj.getString("company_type_name").equalsIgnoreCase("ભાગીદારી")) {
                            // check() below also fires the radio listener, which sets this same
                            // visibility. For the other three types, the listener hides the
                            // partner section.
                            lin_bhagidari.setVisibility(View.VISIBLE);
                            bhagidari_name.setText(resultObj.getString("bhagidar_name"));
                            bhagidari_address.setText(resultObj.getString("bhagidar_address"));
                            bhagidari_pincde.setText(resultObj.getString("bhagidar_pincode"));
                            bhagidari_pan.setText(resultObj.getString("bhagidar_pan_number"));
                            typeofgeneration.check(R.id.rbbhagidari);
                        } else if (resultObj.getString("company_type_name").equalsIgnoreCase("માલિકી")) {
                            typeofgeneration.check(R.id.rbmaliki);
                        } else if (resultObj.getString("company_type_name").equalsIgnoreCase("પબ્લિક લિમિટેડ")) {
                            typeofgeneration.check(R.id.rbpublic);
                        } else if (resultObj.getString("company_type_name").equalsIgnoreCase("સરકારી સંસ્થા")) {
                            typeofgeneration.check(R.id.rbmaryadit);
                        }
                        // Each document's stored image URL is loaded into its view through the
                        // ImageLoader singleton, which must already be configured before this
                        // screen runs. The listener callbacks are empty, so a failed load leaves
                        // the view as it was, without any message.
                        ImageLoader.getInstance().displayImage(resultObj.getString("owner_photo"), ivmaliki, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("gst_certificate"), ivgst, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("pan_aadhar_card"), ivaadhar, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("pan_card_company"), ivcomppaan, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("security_cheque_1"), ivcheque1, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("security_cheque_2"), ivcheque2, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("pan_card"), ivpaan, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("identity_card"), ivproof, new ImageLoadingListener() {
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
                        ImageLoader.getInstance().displayImage(resultObj.getString("company_registration"), ivcompreg, new ImageLoadingListener() {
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
                    } else {
                        Toast.makeText(EditCompanyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Hides the spinner on both the 200 and the non-200 path.
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pb.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only show a toast, and the form stays as the layout left it.
                Toast.makeText(EditCompanyActivity.this.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    // ask for camera and storage permissions before picking an image
    public void givePermission() {
        // Runtime checks apply from Android M up. Below M, permissions are granted at install, so
        // the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(EditCompanyActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(EditCompanyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The picker opens only when both the camera and the storage permissions are
                // already held.
                selectimage();
            } else {
                // Requests both permissions at once with request code 123. Nothing in this method
                // opens the picker after the request, so this tap ends here.
                ActivityCompat.requestPermissions(EditCompanyActivity.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 123);
            }
        } else {
            selectimage();
        }
    }

    /**
     * Shows a three-item chooser. Index 0 starts the camera and index 1 the gallery. "Cancel", and
     * any other dismissal, does nothing, leaving defaultiv and its tag set for the next attempt.
     */
    public void selectimage() {
        final CharSequence[] items = {"Take photo", "Choose from Gallary",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    doTakePhoto();

                } else if (item == 1) {
                    doTakeGallery();

                }

            }

        });

        AlertDialog alert = builder.create();

        alert.show();

    }// end of selectimage()

    //camera
    public void doTakePhoto() {
        // Fixed file in the external storage root. It is used as the capture target only below
        // Android N, and onActivityResult rebuilds the same path to read it back.
        File sdImageFile = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                File image = createImageFile();
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri mUri = FileProvider.getUriForFile(EditCompanyActivity.this, "com.miterex.agro.provider", image);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Request code 0 routes the result to the camera branch of onActivityResult.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdImageFile));
            startActivityForResult(intent, 0);
        }
    }

    //gallary
    private void doTakeGallery() {
        // ACTION_PICK with the image directory type lists images. The chosen item's URI returns
        // under request code 1.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("vnd.android.cursor.dir/image");
        startActivityForResult(i, 1);
    }

    /**
     * Creates a uniquely named empty file in DCIM/Camera on external storage to receive the camera
     * image. For example, the name becomes "JPEG_<yyyyMMdd_HHmmss>_" plus random digits plus
     * ".jpg". createTempFile throws IOException when the file cannot be created there.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
        // Storing the path here, before the camera starts, is what lets onActivityResult and a
        // restored state find the capture.
        mCurrentPhotoPath = "file:" + imageF.getAbsolutePath();
        return imageF;
    }

    /**
     * Handles three request codes. 0 (camera) and 1 (gallery) feed the picture to the crop screen.
     * The crop code then decodes the cropped file, shows it in defaultiv and uploads it. Results
     * other than RESULT_OK are ignored, so backing out of any step leaves the image and server
     * copy unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The crop library returns a URI for its output file. Its path is decoded
                    // directly into a bitmap for both display and upload.
                    String url = result.getUri().getPath();
                    Bitmap bitmap = BitmapFactory.decodeFile(url);
                    defaultiv.setImageBitmap(bitmap);
                    // The tag set when the image was tapped picks both the endpoint constant and
                    // the multipart field name. For example, "pan" posts to Constants.pan_card
                    // under field "pan_card". A tag matching none of these only updates the view.
                    if (defaultiv.getTag().equals("aadhar")) {
                        uploadBitmap(bitmap, Constants.pan_aadhar_card, "pan_aadhar_card");
                    } else if (defaultiv.getTag().equals("checque1")) {
                        uploadBitmap(bitmap, Constants.security_cheque_1, "security_cheque_1");
                    } else if (defaultiv.getTag().equals("checque2")) {
                        uploadBitmap(bitmap, Constants.security_cheque_2, "security_cheque_2");
                    } else if (defaultiv.getTag().equals("comppan")) {
                        uploadBitmap(bitmap, Constants.pan_card_company, "pan_card_company");
                    } else if (defaultiv.getTag().equals("compreg")) {
                        uploadBitmap(bitmap, Constants.company_registration, "company_registration");
                    } else if (defaultiv.getTag().equals("pan")) {
                        uploadBitmap(bitmap, Constants.pan_card, "pan_card");
                    } else if (defaultiv.getTag().equals("proof")) {
                        uploadBitmap(bitmap, Constants.identity_card, "identity_card");
                    } else if (defaultiv.getTag().equals("maliki")) {
                        uploadBitmap(bitmap, Constants.owner_photo, "owner_photo");
                    }else if (defaultiv.getTag().equals("ivgst")) {
                        uploadBitmap(bitmap, Constants.gst_certificate, "gst_certificate");
                    }
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    // The same SDK check is used in doTakePhoto(), so this reads the capture back
                    // from the same location it was written to. On N and later that is the path
                    // saved by createImageFile(); below N it is the fixed image.jpg file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // mCurrentPhotoPath carries a "file:" prefix, so Uri.parse gives
                        // a file URI that the crop screen can read.
                        Uri imageUri = Uri.parse(mCurrentPhotoPath);
                        performCrop(imageUri);
                    } else {
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                        Uri uri = Uri.fromFile(file);
                        performCrop(uri);
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image's URI in the intent data, which goes
                    // straight to the crop screen.
                    performCrop(data.getData());
                }
                break;
        }
    }

    /**
     * Starts the crop library's activity on the given image with guidelines shown and a requested
     * 900 by 900 output. Its result returns to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(Uri picUri) {
        try {
            CropImage.activity(picUri).setRequestedSize(900, 900).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // If no activity can handle the crop, the exception is swallowed and the pick ends
            // without an upload.
            anfe.fillInStackTrace();
        }
    }

    /**
     * Uploads one document image as a multipart POST. The token and company id go as text parts,
     * and the PNG bytes go under the field named by sendingValue. Each upload is independent of
     * the submit button; the server's message is shown whatever the status, after the 401
     * handling.
     */
    private void uploadBitmap(final Bitmap bitmap, String url, final String sendingValue) {
        pb.setVisibility(View.VISIBLE);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject obj = new JSONObject(new String(response.data));
                            if (obj.getInt("status") == 401) {
                                Toast.makeText(EditCompanyActivity.this, "You just login with other device.", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(EditCompanyActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                SharedPrefs.getSharedPref().edit().putBoolean(Constants.isLogin, false).apply();
                            }
                            // Reached for every parsed reply, including 401 and error statuses, so
                            // the server message always appears once the JSON is valid.
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            pb.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pb.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("api_token", SharedPrefs.getSharedPref().getString(Constants.api_token, "N/A"));
                params.put("company_id", EditCompanyActivity.this.id);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // File names are the current time in milliseconds plus ".png", for example
                // "<millis>.png". Two uploads in the same millisecond would share a name.
                long imagename = System.currentTimeMillis();
                // The bitmap is compressed when the request asks for its byte parts, not when
                // uploadBitmap is called.
                params.put(sendingValue, new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        //adding the request to volley
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(volleyMultipartRequest);
    }

    /**
     * Encodes the bitmap as PNG into memory. PNG is lossless, so Android ignores the quality value
     * 80, and the byte size depends only on the pixels.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatchers so queued requests are not run once the screen
        // is destroyed. It must come before super.onDestroy() only by convention; either order
        // stops the same queue.
        queue.stop();
        super.onDestroy();
    }
}
