// Stand-in for android-pdf-viewer's PDFView: a FrameLayout showing one page of a PDF file at a time,
// drawn with the platform PdfRenderer into an ImageView at the view's width. A swipe along the
// chosen axis turns the page, a double tap toggles 2x zoom. PdfRenderer cannot decrypt, so a
// protected file (with or without a password) ends in onError with pdfium's PdfPasswordException;
// any other failure to open or draw (including a platform renderer that cannot run) reaches
// onError with its cause.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.shockwave.pdfium.PdfPasswordException;

import java.io.File;
import java.io.IOException;

public class PDFView extends FrameLayout {
    private final ImageView pageView;
    private final GestureDetector gestures;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private Configurator config;
    private int page;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (config == null || !config.swipe || renderer == null) {
                    return false;
                }
                float v = config.horizontal ? vx : vy;
                int next = page + (v < 0 ? 1 : -1);
                if (next >= 0 && next < renderer.getPageCount()) {
                    showPage(next);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (config == null || !config.doubleTap) {
                    return false;
                }
                // A double tap only toggles between 1x and 2x here. The library steps through its
                // middle and maximum zoom levels before going back to the minimum, and it also
                // supports pinch zoom, which this stub does not.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    private void open(Configurator c) {
        recycle();
        config = c;
        try {
            descriptor = ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                renderer = new PdfRenderer(descriptor);
            } catch (SecurityException e) {
                throw new PdfPasswordException(e.getMessage());
            }
            if (renderer.getPageCount() == 0) {
                throw new IOException("no pages in " + c.file);
            }
            showPage(Math.min(Math.max(c.defaultPage, 0), renderer.getPageCount() - 1));
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: the platform renderer is not usable in this runtime.
            recycle();
            if (c.onError != null) {
                c.onError.onError(e);
            }
        }
    }

    private void showPage(int index) {
        try (PdfRenderer.Page p = renderer.openPage(index)) {
            int width = getWidth() > 0 ? getWidth() : p.getWidth();
            int height = Math.max(1, Math.round((float) width * p.getHeight() / p.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageView.setImageBitmap(bitmap);
            page = index;
        }
    }

    private void recycle() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException | RuntimeException ignored) {
            // Already closed.
        }
        renderer = null;
        descriptor = null;
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onError;
        private boolean swipe = true;
        private boolean horizontal;
        private boolean doubleTap = true;
        private int defaultPage;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean enable) {
            horizontal = enable;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            doubleTap = enable;
            return this;
        }

        public Configurator defaultPage(int index) {
            defaultPage = index;
            return this;
        }

        /** PdfRenderer opens no protected file, so the password cannot be used (see the header). */
        public Configurator password(String password) {
            return this;
        }

        public void load() {
            // Opening and rendering run at once on the calling thread, so a failure reaches
            // onError before load() returns. The library decodes the file in a background task and
            // reports the result later.
            open(this);
        }
    }
}
