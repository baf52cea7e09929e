/*
 * Stand-in for com.mlsdev.rximagepicker.HiddenActivity (RxImagePicker 1.x), which is not served here
 * (declare it in the manifest, with a translucent theme): an activity with no view of its own that
 * runs the camera (the photo is written to a new MediaStore image, once the camera and storage
 * permissions are granted) or the gallery picker and hands the image's Uri to RxImagePicker.
 */
package com.mlsdev.rximagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Any source but CAMERA opens the gallery picker; on API 23 and above, the camera path first
 * requests camera and storage permission if either is missing, and a refusal reaches RxImagePicker
 * as a SecurityException. The camera writes into a MediaStore row inserted beforehand, whose Uri
 * survives recreation through saved state; a non-OK result finishes without reporting.
 */
public class HiddenActivity extends Activity {

    static final String IMAGE_SOURCE = "image_source";
    private static final String CAMERA_PICTURE_URI = "camera_picture_uri";
    private static final int SELECT_PHOTO = 100;
    private static final int TAKE_PHOTO = 101;
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Uri cameraPictureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraPictureUri = savedInstanceState.getParcelable(CAMERA_PICTURE_URI);
            return;
        }
        if (getIntent().getSerializableExtra(IMAGE_SOURCE) != Sources.CAMERA) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), SELECT_PHOTO);
        } else if (Build.VERSION.SDK_INT >= 23
                && (checkSelfPermission(CAMERA_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(CAMERA_PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(CAMERA_PERMISSIONS, TAKE_PHOTO);
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cameraPictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPictureUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length == CAMERA_PERMISSIONS.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            takePhoto();
        } else {
            RxImagePicker.with(this).onError(new SecurityException("Camera or storage permission refused"));
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(CAMERA_PICTURE_URI, cameraPictureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = requestCode == TAKE_PHOTO ? cameraPictureUri : data != null ? data.getData() : null;
            if (uri != null) {
                RxImagePicker.with(this).onImagePicked(uri);
            }
        }
        finish();
    }
}
