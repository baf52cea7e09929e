/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper 2.x), which is not
 * served here. The app uses only its option enums; the stand-in's CropImageActivity has no crop view.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** The crop window's shape. As upstream, the result is rectangular all the same. */
    public enum CropShape {
        OVAL
    }

    /** When the crop window's guidelines show. */
    public enum Guidelines {
        ON_TOUCH, ON
    }
}
