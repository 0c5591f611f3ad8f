package com.miterex.agro.util;

import com.miterex.agro.Agro;

import java.io.File;

public class BitmapUtils {

    /**
     * The app's cache folder, ending in a separator so that a file name can be appended.
     */
    public static String getTempFolderPath() {
        return Agro.getContext().getCacheDir().getPath() + File.separator;
    }
}
