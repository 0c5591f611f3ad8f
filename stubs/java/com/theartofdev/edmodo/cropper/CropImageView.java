// Stand-in for the image cropper library (see CropImage): only the guideline choice its callers name.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * Only ON here. The library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
