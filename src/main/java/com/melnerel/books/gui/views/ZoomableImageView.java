/*
 * Shows an image that the user can drag with one finger and pinch-zoom with two. The current
 * transform is kept in imageMatrix and applied through setImageMatrix after every touch event.
 * Each gesture starts by copying imageMatrix into savedMatrix, and each move event resets to that
 * copy and applies the total offset or scale since the gesture began, so changes never pile up
 * across move events. onMeasure sets the size limits used by dragging and zooming, the first
 * onDraw fits the image to the view, and the matrix and orientation are carried across state
 * saves.
 */
package com.melnerel.books.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnerel.books.utils.Log;

import java.io.Serializable;

public class ZoomableImageView extends AppCompatImageView {
    private static final String TAG = ZoomableImageView.class.getSimpleName();

    /**
     * Live transform of the drawable; savedMatrix below holds its value at the start of the
     * current gesture.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * One of the MODE_ constants. DRAG is set on the first finger down, ZOOM only on a second
     * finger down with the fingers more than 10 pixels apart, and NONE when any finger lifts.
     */
    private int touchMode = MODE_NONE;

    // Initial touch point
    private PointF startPoint = new PointF();
    /**
     * Pinch centre and finger distance captured on the second finger down; every zoom step scales
     * relative to these.
     */
    private PointF midPoint = new PointF();
    private float oldDistance = 1f;

    /**
     * False until the first onDraw has fitted the image; it is restored from saved state so a
     * restored view keeps its matrix instead of refitting.
     */
    private boolean initialized = false;

    /**
     * Screen orientation when this instance was built, compared with the saved one on restore.
     */
    private final int initialOrientation;

    /**
     * Both are set in onMeasure: viewSize is the shorter view side and edgeMargin is 5% of it.
     * While viewSize is still zero, move events are ignored.
     */
    private float edgeMargin = 0;
    private int viewSize = 0;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialOrientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot taken before any movement so each move event can rebuild the matrix
                // from it.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());

                Log.d(TAG, "mode=DRAG");
                touchMode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = pointerDistance(event);
                Log.d(TAG, "oldPointersDistance=" + oldDistance);

                // Ignores a second finger that lands within 10 pixels of the first, which also
                // keeps the divisor in the later newDist / oldDistance away from zero.
                if (oldDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);

                    touchMode = MODE_ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting either finger ends the gesture; a finger left down does nothing until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = MODE_NONE;
                Log.d(TAG, "mode=NONE");
                break;
            case MotionEvent.ACTION_MOVE:
                Drawable drawable = getDrawable();
                // Moves are ignored until there is a drawable and onMeasure has set viewSize.
                if (drawable != null && viewSize > 0) {
                    if (touchMode == MODE_DRAG) {
                        // Restarting from the snapshot makes dx and dy the total offset since
                        // ACTION_DOWN rather than a per-event step.
                        imageMatrix.set(savedMatrix);

                        float[] matrixValues = new float[9];
                        imageMatrix.getValues(matrixValues);

                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;

                        // Clamps dx so at least edgeMargin of the image stays inside the view
                        // horizontally: the right edge may not pass left of edgeMargin, and the
                        // left edge may not pass right of the width minus edgeMargin. With
                        // edgeMargin 54, the image's left edge at 100 and width 500, a dx of -600
                        // would put the right edge at 0, so dx becomes (54 - 100) - 500 = -546 and
                        // the right edge stops at 54.
                        if (edgeMargin != 0) {
                            float width = drawable.getIntrinsicWidth() * matrixValues[0];
                            if ((matrixValues[2] + width) + dx < edgeMargin) {
                                dx = (edgeMargin - matrixValues[2]) - width;
                            } else if (matrixValues[2] + dx > (getWidth() - edgeMargin)) {
                                dx = (getWidth() - edgeMargin) - matrixValues[2];
                            }
                        }

                        // Same clamp on the vertical axis, using the Y translation and Y scale
                        // entries.
                        if (edgeMargin > 0) {
                            float height = drawable.getIntrinsicHeight() * matrixValues[4];
                            if ((matrixValues[5] + height) + dy < edgeMargin) {
                                dy = (edgeMargin - matrixValues[5]) - height;
                            } else if (matrixValues[5] + dy > (getHeight() - edgeMargin)) {
                                dy = (getHeight() - edgeMargin) - matrixValues[5];
                            }
                        }

                        imageMatrix.postTranslate(dx, dy);
                    } else if (touchMode == MODE_ZOOM) {
                        // Compute how the image size changed
                        // as we move finger

                        float newDist = pointerDistance(event);

                        // The longer intrinsic side, so the zoom limits below apply to the image's
                        // larger dimension.
                        int mtScale = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        Log.d(TAG, "newDist=" + newDist);

                        if (newDist > 10f) {
                            imageMatrix.set(savedMatrix);

                            float[] matrixValues = new float[9];
                            imageMatrix.getValues(matrixValues);

                            float scaleFactor = newDist / oldDistance;

                            // Predicted on-screen length of the longer side. The X scale stands
                            // for both axes because postScale always scales them equally. The
                            // length is kept between 0.1 and 10 times viewSize by solving for
                            // scaleFactor. With viewSize 1080, a 2000 pixel side at scale 0.5
                            // (1000 on screen) pinched by 0.05 would give 50, under 108, so the
                            // factor becomes 108 / 1000 = 0.108.
                            float sizeMetric = scaleFactor * matrixValues[Matrix.MSCALE_X] * mtScale;
                            if (sizeMetric < viewSize * 0.1f) {
                                scaleFactor = viewSize * 0.1f / (matrixValues[Matrix.MSCALE_X] * mtScale);
                            } else if (sizeMetric > viewSize * 10f) {
                                scaleFactor = viewSize * 10f / (matrixValues[Matrix.MSCALE_X] * mtScale);
                            }

                            // Scales around the pinch centre captured on pointer down, not the
                            // current finger midpoint.
                            imageMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                        }
                    }
                }
                break;
            default:
                // Nothing
                break;
        }

        setImageMatrix(imageMatrix);

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first pass only computes the fit and skips drawing; later passes draw normally with
        // the stored matrix.
        if (!initialized) {
            fitImageToView();
            initialized = true;
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a 1080 by 1920 view gives viewSize 1080 and edgeMargin 54.
        viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        edgeMargin = viewSize * 0.05f;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable saveStateSuper = super.onSaveInstanceState();

        Bundle saveState = new Bundle();

        // Keys written here must match those read in onRestoreInstanceState.
        saveState.putParcelable("save_state_super", saveStateSuper);

        saveState.putInt("previous_screen_orientation", initialOrientation);

        saveState.putBoolean("is_initialized", initialized);

        float[] values = new float[9];
        imageMatrix.getValues(values);

        // The nine matrix entries are stored as a float array; restore checks their type and
        // length before using them.
        saveState.putSerializable("current_matrix_values", values);

        return saveState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            Parcelable superState = savedState.getParcelable("save_state_super");
            super.onRestoreInstanceState(superState);

            // Restoring true keeps onDraw from refitting and overwriting the restored matrix.
            initialized = savedState.getBoolean("is_initialized");

            int previousOrientation = savedState.getInt("previous_screen_orientation");

            float[] values = null;
            Serializable serializableValues = savedState.getSerializable("current_matrix_values");
            if (serializableValues instanceof float[]) {
                values = (float[]) serializableValues;
            }

            if (values != null && values.length == 9) {

                // After a rotation the translation X and Y values trade places, so an offset of
                // (30, 200) becomes (200, 30); scale entries are kept as they are.
                if (previousOrientation != initialOrientation) {
                    // Swap vertical and horizontal offsets
                    float temp = values[Matrix.MTRANS_X];

                    values[Matrix.MTRANS_X] = values[Matrix.MTRANS_Y];
                    values[Matrix.MTRANS_Y] = temp;
                }

                imageMatrix.setValues(values);

                setImageMatrix(imageMatrix);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    @Nullable
    public Drawable getDrawable() {
        return super.getDrawable();
    }

    /**
     * Scales and centres the drawable to fit the view while keeping its aspect ratio. It does
     * nothing until the view has a size and a drawable, and it applies the result only when
     * setRectToRect reports success.
     */
    private void fitImageToView() {
        if (getWidth() > 0 && getHeight() > 0) {
            if (getDrawable() != null) {
                imageMatrix.set(getImageMatrix());

                RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
                RectF dst = new RectF(0, 0, getWidth(), getHeight());

                if (imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)) {
                    setImageMatrix(imageMatrix);
                }
            }
        }
    }

    /**
     * Builds one debug line per touch event, only when logging is on, in the form onTouchEvent:
     * event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=100,200;#1(pid 1)=300,400].
     */
    private void logTouchEvent(MotionEvent event) {
        if (Log.isEnabled()) {
            String[] eventNames = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};

            StringBuilder sb = new StringBuilder();

            sb.append("onTouchEvent: ");

            int action = event.getAction();

            int actionCode = action & MotionEvent.ACTION_MASK;
            sb.append("event ACTION_").append(eventNames[actionCode]);
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
                sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT).append(")");
            }

            sb.append("[");
            for (int i = 0; i < event.getPointerCount(); i++) {
                sb.append("#").append(i).append("(pid ").append(event.getPointerId(i));
                sb.append(")=").append((int) event.getX(i)).append(",").append((int) event.getY(i));
                if (i + 1 < event.getPointerCount()) {
                    sb.append(";");
                }
            }
            sb.append("]");

            Log.d(TAG, sb.toString());
        }
    }
    /**
     * Straight-line distance between pointers 0 and 1; it is only called when a second finger is
     * down.
     */
    private float pointerDistance(@NonNull MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into result, reusing the caller's PointF.
     */
    private void computeMidPoint(@NonNull PointF result, @NonNull MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        result.set(x, y);
    }
}
