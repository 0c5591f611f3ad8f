package com.miterex.agro;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the context that SharedPrefs opens its store with, and sets up
 * ImageLoader once for every screen.
 */
public class Agro extends Application {

    /**
     * Set in onCreate, so it is null only before the application exists; SharedPrefs opens its
     * store with it.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // An image that is missing or fails to load keeps showing the placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .build();
        // Runs once here, before any activity, because ImageLoader will not display an image until
        // it has been initialised.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }

    public static Context getContext() {
        return context;
    }
}
