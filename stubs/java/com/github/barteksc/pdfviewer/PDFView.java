// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer). The original is not
// served; the served fork (com.github.mhiew:android-pdf-viewer) needs AndroidX and renders with
// Pdfium's native library, and the platform's PdfRenderer does not run under Robolectric. This one
// hands the work on to Apache PDFBox (pure Java) and shows one page at a time: a swipe turns the
// page, a double tap toggles a 2x zoom. As in the original, a file that cannot be opened goes to
// the error listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFView extends RelativeLayout {

    private final ImageView pageView;
    private final GestureDetector gestures;
    private PDDocument document;
    private int currentPage;
    private boolean swipeEnabled = true;
    private boolean doubletapEnabled = true;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setAdjustViewBounds(true);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled || e1 == null) {
                    return false;
                }
                // pages follow each other downwards: swiping up (or left) goes to the next one
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                jumpTo(currentPage + ((Math.abs(dy) > Math.abs(dx) ? dy : dx) < 0 ? 1 : -1), true);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubletapEnabled) {
                    return false;
                }
                float scale = pageView.getScaleX() > 1f ? 1f : 2f;
                pageView.setScaleX(scale);
                pageView.setScaleY(scale);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows the given page (0-based), kept within the document. */
    public void jumpTo(int page, boolean withAnimation) {
        if (document == null || document.getNumberOfPages() == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, document.getNumberOfPages() - 1));
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        BufferedImage image;
        try {
            image = new PDFRenderer(document).renderImage(currentPage, width / document.getPage(currentPage).getCropBox().getWidth());
        } catch (IOException e) {
            Log.e("PDFView", "render page error", e);
            return;
        }
        int w = image.getWidth(), h = image.getHeight();
        pageView.setImageBitmap(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, document.getNumberOfPages());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        close();
    }

    private void close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener pageChangeListener;
        private boolean enableSwipe = true;
        private boolean enableDoubletap = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        /** PDFBox draws a page's annotations with the page. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Opens the document, reports its page count and shows the first page. */
        public void load() {
            close();
            swipeEnabled = enableSwipe;
            doubletapEnabled = enableDoubletap;
            onPageChangeListener = pageChangeListener;
            try {
                document = Loader.loadPDF(file);
            } catch (Throwable t) {
                // as the original's decoding task: every failure goes to the error listener
                if (onErrorListener != null) {
                    onErrorListener.onError(t);
                } else {
                    Log.e("PDFView", "load pdf error", t);
                }
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(document.getNumberOfPages());
            }
            jumpTo(0, false);
        }
    }
}
