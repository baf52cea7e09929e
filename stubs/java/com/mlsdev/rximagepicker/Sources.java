/*
 * Stand-in for com.mlsdev.rximagepicker.Sources (RxImagePicker 1.x, on RxJava 1), which is not served
 * here: where RxImagePicker takes the image from.
 */
package com.mlsdev.rximagepicker;

public enum Sources {
    CAMERA, GALLERY
}
