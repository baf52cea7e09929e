package ir.ralrania.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ir.ralrania.app.dialog.PicDialog;

/**
 * Lets the user take a picture or choose one from the gallery (PicDialog), copies it into a file
 * in the cache folder and hands that file to the host activity.
 */
public class ImagePickerDialog extends DialogFragment {

    /**
     * Implemented by the host activity; it receives the picked image as a file.
     */
    public interface ImagePickListener extends ListenerHolder.FileReadyListener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new PicDialog(getActivity(), new PicDialog.OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri imageUri) {
                Activity activity = getActivity();
                if (activity instanceof ListenerHolder.FileReadyListener) {
                    File file = copyToFile(activity, imageUri);
                    if (file != null) {
                        ((ListenerHolder.FileReadyListener) activity).onImagePicked(file);
                    }
                }
            }
        });
    }

    private static File copyToFile(Activity activity, Uri uri) {
        File file = new File(activity.getCacheDir(), "avatar.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
