/*
 * Fills the views straight from the launching Intent's string extras with no network call. A
 * missing extra gives null, which leaves its TextView empty and lets ImageLoader show the
 * placeholder set up in Agro.
 */
package com.miterex.agro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterex.agro.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one product information entry from the extras that ProductInfoActivity puts: "name",
 * "sdesc", "desc" and "image".
 */
public class ProductinfoDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productinfo_detail);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_sdesc)).setText(getIntent().getStringExtra("sdesc"));
        ((TextView) findViewById(R.id.tvdesc)).setText(getIntent().getStringExtra("desc"));
        // The image loads asynchronously after onCreate returns.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), (ImageView) findViewById(R.id.img));
    }
}
