/*
 * Both gesture detectors see every touch. A pinch or double tap goes through zoomBy, which clamps
 * the cumulative scale between 1 and MAX_SCALE. On the first zoom, zoomBy switches the view to a
 * matrix scale type, starting from the matrix the original scale type produced. Drags pan only
 * while zoomed, and keepInView corrects the matrix after each change. Going back to scale 1 resets
 * the matrix and restores the saved scale type.
 */
package com.almelio;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that zooms with a pinch or a double tap and pans while zoomed.
 */
public class TouchImageView extends NetworkImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Cumulative zoom of the image as first shown; 1 means not zoomed, and panning and touch
     * capture happen only above 1.
     */
    private float scale = 1f;
    /**
     * The scale type in use before the first zoom; null until zoomBy switches to MATRIX.
     */
    private ScaleType baseScaleType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: any zoom above 1 is dropped, otherwise the image doubles
                // around the tap point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the finger's movement reversed, so they are negated to
                    // move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    keepInView();
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // The clamp applies to the resulting scale. For example, at scale 3 a pinch factor of 2
        // gives 4, not 6, and the matrix is scaled by 4/3.
        float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        if (newScale == 1f) {
            resetZoom();
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            baseScaleType = getScaleType();
            // Copies the matrix the original scale type computed, so zooming starts from the image
            // exactly as shown.
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        keepInView();
        setImageMatrix(zoomMatrix);
    }

    private void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        if (baseScaleType != null) {
            setScaleType(baseScaleType);
        }
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps its edges outside.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Example: in a 1000 px wide view, an image mapped from left -100 to right 800 is 900
        // wide, so it is centred with dx = (1000 - 900) / 2 - (-100) = 150.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the pager must not take the drag as a page swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        return true;
    }
}
