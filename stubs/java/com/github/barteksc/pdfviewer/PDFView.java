// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer). The original is not
// served; the served fork (com.github.mhiew:android-pdf-viewer) needs AndroidX and renders with
// Pdfium's native library. This one renders one page at a time with the platform's PdfRenderer:
// a swipe turns the page, a double tap toggles a 2x zoom. As in the original, a file that cannot
// be opened goes to the error listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends RelativeLayout {

    private final ImageView pageView;
    private final GestureDetector gestures;
    private PdfRenderer renderer;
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
        if (renderer == null || renderer.getPageCount() == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, renderer.getPageCount() - 1));
        PdfRenderer.Page pdfPage = renderer.openPage(currentPage);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * pdfPage.getHeight() / pdfPage.getWidth()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        pageView.setImageBitmap(bitmap);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, renderer.getPageCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.close();
            renderer = null;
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

        /** PdfRenderer draws a page's annotations for display; it has no switch for them. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Opens the document, reports its page count and shows the first page. */
        public void load() {
            if (renderer != null) {
                renderer.close();
                renderer = null;
            }
            swipeEnabled = enableSwipe;
            doubletapEnabled = enableDoubletap;
            onPageChangeListener = pageChangeListener;
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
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
                onLoadCompleteListener.loadComplete(renderer.getPageCount());
            }
            jumpTo(0, false);
        }
    }
}
