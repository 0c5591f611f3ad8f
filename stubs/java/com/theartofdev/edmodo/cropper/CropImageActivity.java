// Stand-in for the image cropper library (see CropImage): decodes the picked image, scales it to
// fit the requested size, writes it to the cache and returns that file's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    static final String WIDTH = "width", HEIGHT = "height";

    /**
     * This stub finishes at once with no crop screen, unlike the library's activity, which lets
     * the user choose the crop area before it returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            float scale = Math.min(1f, Math.min(getIntent().getIntExtra(WIDTH, bitmap.getWidth()) / (float) bitmap.getWidth(),
                    getIntent().getIntExtra(HEIGHT, bitmap.getHeight()) / (float) bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
