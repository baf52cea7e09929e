/*
 * Lets the user pick an image from the camera or the gallery in a dialog without a title, and
 * hands the chosen image's Uri to the listener given to the constructor. Both buttons go through
 * pickImage, which subscribes to an RxImagePicker request for that source. A result calls the
 * listener and then closes the dialog, while an error only closes it.
 */
package ir.ralrania.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;

import ir.ralrania.app.R;

import rx.functions.Action1;

public class PicDialog extends Dialog {

    public interface OnImagePickedListener {
        void onImagePicked(Uri imageUri);
    }

    private OnImagePickedListener listener;

    public PicDialog(Context context, OnImagePickedListener listener) {
        super(context);
        // Android requires window features to be requested before setContentView; called later, it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_dialog);
        this.listener = listener;
        // Binding comes after setContentView so the camera and gallery buttons already exist.
        ButterKnife.bind(this);
    }

    @OnClick(R.id._btn_camera)
    void _btn_cameraClicked() {
        pickImage(Sources.CAMERA);
    }

    @OnClick(R.id._btn_gallery)
    void _btn_galleryClicked() {
        pickImage(Sources.GALLERY);
    }

    void pickImage(Sources source) {
        RxImagePicker.with(getContext())
                .requestImage(source)
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        // The listener gets the Uri before dismiss, while the dialog is still
                        // showing.
                        listener.onImagePicked(uri);
                        dismiss();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On an error the dialog closes without calling the listener.
                        dismiss();
                    }
                });
    }
}
