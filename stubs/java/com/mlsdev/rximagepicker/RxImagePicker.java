/*
 * Stand-in for com.mlsdev.rximagepicker.RxImagePicker (RxImagePicker 1.x, on RxJava 1), which is not
 * served here: requestImage starts HiddenActivity (declare it in the manifest), which takes a photo
 * or lets the user pick one, and returns an Observable that emits the image's Uri and completes.
 * Nothing is emitted if the user cancels; an error is emitted if a camera permission is refused.
 */
package com.mlsdev.rximagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxImagePicker {

    private static RxImagePicker instance;

    private final Context context;
    private PublishSubject<Uri> publishSubject;

    private RxImagePicker(Context context) {
        this.context = context;
    }

    public static synchronized RxImagePicker with(Context context) {
        if (instance == null) {
            instance = new RxImagePicker(context.getApplicationContext());
        }
        return instance;
    }

    public Observable<Uri> requestImage(Sources imageSource) {
        publishSubject = PublishSubject.create();
        Intent intent = new Intent(context, HiddenActivity.class);
        intent.putExtra(HiddenActivity.IMAGE_SOURCE, imageSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return publishSubject;
    }

    void onImagePicked(Uri uri) {
        if (publishSubject != null) {
            publishSubject.onNext(uri);
            publishSubject.onCompleted();
        }
    }

    void onError(Throwable error) {
        if (publishSubject != null) {
            publishSubject.onError(error);
        }
    }
}
