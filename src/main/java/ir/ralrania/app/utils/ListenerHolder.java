package ir.ralrania.app.utils;

import java.io.File;

/**
 * Holds the callback through which a screen receives a file once it is ready.
 */
public class ListenerHolder {

    public interface FileReadyListener {
        void onImagePicked(File file);
    }
}
