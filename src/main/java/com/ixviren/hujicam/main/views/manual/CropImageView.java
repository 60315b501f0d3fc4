package com.ixviren.hujicam.main.views.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ValueCallback;
import com.ixviren.hujicam.model.EditRecord;
import com.ixviren.hujicam.model.IntTriplet;

/**
 * Shows the picture scaled to fit with a crop rectangle over it. The rectangle is kept in the
 * pixels of the shown (rotated) picture; the user drags its sides, its corners or its inside.
 */
public class CropImageView extends ImageView {

    /**
     * Bit flags. A corner grab combines two of them, e.g. LEFT | TOP = 3. MOVE is only ever set
     * alone.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final Paint paint = new Paint();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    /**
     * Both values are used as divisors in drag and setAspectRatio, so neither may be 0.
     */
    private int aspectX = 1, aspectY = 1;
    /**
     * While active, every new rotation (and the listener itself) is told the whole picture as the
     * initial rectangle.
     */
    private boolean activeInitialSelection;
    private ValueCallback<Rect> onInitialRectListener;
    private int grabbed;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Shows the picture turned upright as its EXIF orientation says, with the whole picture
     * selected.
     */
    public void setImage(Bitmap bitmap, ExifInterface exif) {
        // rotateImage replaces this.bitmap with the turned copy. The rectangle is therefore set
        // afterwards: a 640x480 picture marked ROTATE_90 gets (0, 0, 480, 640).
        this.bitmap = bitmap;
        // Any other orientation, flips included, shows the picture as stored.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateImage(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateImage(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateImage(270);
                break;
            default:
                setImageBitmap(bitmap);
        }
        cropRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    /**
     * The picture's own ratio, labelled as the original ratio.
     */
    public IntTriplet getAspectRatio() {
        // Needs setImage first: the picture is read here with no null check.
        return new IntTriplet(R.string.aspectratio_original, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /**
     * With a fixed ratio, selects the largest rectangle of that ratio in the middle of the picture.
     */
    public void setAspectRatio(Integer aspectX, Integer aspectY) {
        // Unboxing throws if either argument is null.
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        if (fixedAspectRatio && bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            // For a 640x480 picture at 1:1, scale = min(640, 480) = 480, giving (80, 0, 560, 480).
            // At 16:9, scale = min(40, 53.3) = 40, giving 640x360 with its top at 60.
            float scale = Math.min(w / aspectX, h / aspectY);
            cropRect.set((w - aspectX * scale) / 2, (h - aspectY * scale) / 2,
                    (w + aspectX * scale) / 2, (h + aspectY * scale) / 2);
            invalidate();
        }
    }

    public void setActiveInitialSelection(boolean active) {
        activeInitialSelection = active;
        // Whichever of the two setters runs last triggers the report, so their order does not
        // matter.
        reportInitialRect();
    }

    public void setOnInitialRectListener(ValueCallback<Rect> listener) {
        onInitialRectListener = listener;
        reportInitialRect();
    }

    private void reportInitialRect() {
        if (activeInitialSelection && onInitialRectListener != null && bitmap != null)
            onInitialRectListener.onValue(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    public void setCropRect(Rect rect) {
        // The rectangle is taken as given, without clipping it to the picture.
        cropRect.set(rect);
        invalidate();
    }

    /**
     * Restores the rectangle stored with the record's bounds, in the pixels of the picture as it
     * was rotated then; a rotation restored afterwards keeps it.
     */
    public void setCroppingBoarders(EditRecord record) {
        // Without valid bounds the rectangle stays as it was. The view is redrawn either way.
        if (record.hasValidBounds())
            cropRect.set(record.getLeft(), record.getTop(), record.getRight(), record.getBottom());
        invalidate();
    }

    /**
     * Turns the picture clockwise by degrees. The rectangle is cut to the turned picture, or
     * replaced by the whole of it while the initial selection is active.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null)
            return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
        // The rectangle is only clipped, never turned with the picture. A full 640x480 selection
        // turned 90 becomes (0, 0, 480, 480). If the rectangle and the turned picture do not
        // overlap, intersect leaves the rectangle unchanged.
        cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Runs after the clipping, so an active initial selection overrides the clipped rectangle.
        reportInitialRect();
        invalidate();
    }

    public Rect getCroppedRect() {
        Rect rect = new Rect();
        cropRect.round(rect);
        return rect;
    }

    /**
     * A new bitmap of the chosen rectangle of the turned picture (the caller recycles it).
     */
    public Bitmap getCroppedImage() {
        Rect rect = getCroppedRect();
        // createBitmap can return the source itself when the rectangle covers the whole immutable
        // picture. The copy lets the caller recycle the result without recycling the shown
        // picture.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        return cropped != bitmap ? cropped : bitmap.copy(bitmap.getConfig(), false);
    }

    /**
     * {x, y, height, width} in the turned picture's pixels: the values are stored as cropLeft,
     * cropTop, cropRight, cropBottom, and PictureProcessingFragment.cropBitmap reads cropBottom as
     * the width and cropRight as the height.
     */
    public int[] getActualCropRect() {
        Rect rect = getCroppedRect();
        // For example, (10, 20, 110, 70) gives {10, 20, 50, 100}.
        return new int[]{rect.left, rect.top, rect.height(), rect.width()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        RectF shown = new RectF();
        // Mapped on every draw, so a new layout or rotation is followed without storing view
        // coordinates.
        shownMatrix().mapRect(shown, cropRect);
        canvas.drawRect(shown, paint);
    }

    /**
     * Picture pixels to view pixels, as the picture is shown scaled to fit in the middle.
     */
    private Matrix shownMatrix() {
        Matrix matrix = new Matrix();
        // CENTER keeps the picture's ratio. A 480x640 picture in a 1080x1080 view without padding
        // is scaled by 1.6875 to 810 wide, starting at x 135.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(getPaddingLeft(),
                getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        // touch point in picture pixels
        Matrix inverse = new Matrix();
        // A zero-sized view cannot be inverted. The inverse then stays the identity.
        shownMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24 dp grab margin is expressed in picture pixels. At density 3 and scale
                // 1.6875 that is 72 / 1.6875 ≈ 42.7.
                float slop = inverse.mapRadius(24 * getResources().getDisplayMetrics().density);
                boolean inX = p[0] > cropRect.left - slop && p[0] < cropRect.right + slop;
                boolean inY = p[1] > cropRect.top - slop && p[1] < cropRect.bottom + slop;
                grabbed = 0;
                // Left is tested before right, and top before bottom. On a rectangle narrower than
                // twice the margin, the left or top side wins.
                if (inY && Math.abs(p[0] - cropRect.left) < slop) grabbed |= LEFT;
                else if (inY && Math.abs(p[0] - cropRect.right) < slop) grabbed |= RIGHT;
                if (inX && Math.abs(p[1] - cropRect.top) < slop) grabbed |= TOP;
                else if (inX && Math.abs(p[1] - cropRect.bottom) < slop) grabbed |= BOTTOM;
                // The inside counts only when no side is within the margin.
                if (grabbed == 0 && cropRect.contains(p[0], p[1])) grabbed = MOVE;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(p[0] - lastX, p[1] - lastY);
                break;
        }
        // Kept after every event, so the first move steps from the down point. The values are in
        // picture pixels, so drag steps are too.
        lastX = p[0];
        lastY = p[1];
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Moves the grabbed sides, or the whole rectangle, by the finger's step. A step that would
     * leave the picture or make the rectangle too small is ignored.
     */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        RectF rect = new RectF(cropRect);
        if (grabbed == MOVE) {
            // A move is clamped at the edges rather than refused. With left at 5, a step of -20
            // moves it by -5 only. The aspect ratio is not applied to a move.
            rect.offset(Math.max(-rect.left, Math.min(dx, w - rect.right)),
                    Math.max(-rect.top, Math.min(dy, h - rect.bottom)));
        } else {
            if ((grabbed & LEFT) != 0) rect.left += dx;
            if ((grabbed & RIGHT) != 0) rect.right += dx;
            if ((grabbed & TOP) != 0) rect.top += dy;
            if ((grabbed & BOTTOM) != 0) rect.bottom += dy;
            // When a left or right side is grabbed, the width decides the size. With only top or
            // bottom grabbed, the height decides and the right side follows it.
            if (fixedAspectRatio && (grabbed & (LEFT | RIGHT)) != 0) {
                // the height follows the width, away from a grabbed top
                float height = rect.width() * aspectY / aspectX;
                if ((grabbed & TOP) != 0) rect.top = rect.bottom - height;
                else rect.bottom = rect.top + height;
            } else if (fixedAspectRatio) {
                rect.right = rect.left + rect.height() * aspectX / aspectY;
            }
        }
        // Resizes are refused whole, not clamped, so a side dragged past the edge stays where it
        // last fitted. Each side must stay at least 10 picture pixels long.
        if (rect.width() < 10 || rect.height() < 10 || rect.left < 0 || rect.top < 0 || rect.right > w || rect.bottom > h)
            return;
        cropRect.set(rect);
        invalidate();
    }
}
