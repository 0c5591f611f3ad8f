/*
 * Starts HomeActivity the way a launcher would, rendering with native graphics, and waits until
 * the product list has rows and a further second has passed. It then prints the launched class and
 * the server base URL, the screen title, each laid-out row's title and text, and the labels of
 * five buttons. Last, it draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.miterex.agro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.agro.activity.HomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: plays Android's part and launches the app as the launcher would,
 * against the shop's stand-in, then prints what Home shows and saves it as target/home.png.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends ShopServer {

    @Test
    public void start() throws Exception {
        // The package manager returns the launcher intent declared in the manifest, and its
        // component is printed further down.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is given explicitly, so the launch intent serves only as the starting
        // intent.
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        RecyclerView list = home.findViewById(R.id.rec_list);
        // Both counts must be nonzero, because the printing loop walks the laid-out child views,
        // not the adapter's items.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        long end = System.currentTimeMillis() + 1000;
        // waitFor is used here as a plain one-second delay, since end is fixed before the loop
        // starts.
        waitFor(() -> System.currentTimeMillis() > end); // lets the product images arrive

        System.out.println("Started " + launch.getComponent().getClassName() + " against " + System.getProperty("agro.baseurl"));
        System.out.println("== " + home.getTitle() + " ==");
        // Only rows that have been laid out as child views get printed, which may be fewer than
        // the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + " - " + ((TextView) row.findViewById(R.id.text)).getText());
        }
        StringBuilder buttons = new StringBuilder("Buttons:");
        for (int id : new int[]{R.id.btnoffer, R.id.btnorders, R.id.btncart, R.id.btninfo, R.id.btnregister}) {
            buttons.append(" [").append(((Button) home.findViewById(id)).getText()).append(']');
        }
        System.out.println(buttons);

        View screen = home.getWindow().getDecorView();
        // The bitmap takes its size from the decor view as it was laid out during setup.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if compressing fails.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so Android ignores the quality value of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
