package org.java.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted inside the view's padding under a crop frame of a fixed ratio. Dragging
 * moves the frame within the image; getCroppedBitmap() cuts the framed pixels out of the bitmap.
 */
public class CropImageView extends View {

    public enum CropMode { SQUARE, RATIO_4_5 }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.RATIO_4_5;
    /** The frame in the bitmap's own pixels. */
    private final Rect frame = new Rect();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private float downX, downY;
    private int downLeft, downTop;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        // Recentres the frame, dropping any drag.
        resetFrame();
        invalidate();
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // The frame is in the old bitmap's pixels, so it is rebuilt for the new one.
        resetFrame();
        invalidate();
    }

    /** The bitmap's pixels under the frame, at the bitmap's resolution. */
    public Bitmap getCroppedBitmap() {
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    /** Sets the frame to the largest of the mode's ratio (width:height) that fits, centred. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        int rw = 1, rh = 1;
        if (cropMode == CropMode.RATIO_4_5) {
            rw = 4;
            rh = 5;
        }
        // Whole ratio units that fit both ways: 1000x1000 at 4:5 gives min(250, 200) = 200, an
        // 800x1000 frame at (100, 0).
        int units = Math.min(bitmap.getWidth() / rw, bitmap.getHeight() / rh);
        int left = (bitmap.getWidth() - units * rw) / 2;
        int top = (bitmap.getHeight() - units * rh) / 2;
        frame.set(left, top, left + units * rw, top + units * rh);
    }

    /** Where the bitmap is drawn: scaled to fit inside the padding, centred. */
    private RectF imageRect() {
        float aw = getWidth() - getPaddingLeft() - getPaddingRight();
        float ah = getHeight() - getPaddingTop() - getPaddingBottom();
        // One scale for both axes keeps the aspect: an 800x400 bitmap in 400x300 gets 0.5 and is
        // drawn 400x200, with 50 px above and below.
        float scale = Math.min(aw / bitmap.getWidth(), ah / bitmap.getHeight());
        float left = getPaddingLeft() + (aw - bitmap.getWidth() * scale) / 2;
        float top = getPaddingTop() + (ah - bitmap.getHeight() * scale) / 2;
        return new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
    }

    /** Moves the frame to the given top-left corner, kept inside the bitmap. */
    private void moveFrame(int left, int top) {
        // The upper bound is applied first, then 0, so a frame as large as the bitmap sits at 0.
        left = Math.max(0, Math.min(left, bitmap.getWidth() - frame.width()));
        top = Math.max(0, Math.min(top, bitmap.getHeight() - frame.height()));
        frame.offsetTo(left, top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Each move is measured from this touch and this frame, so rounding doesn't add up
            // over a drag.
            downLeft = frame.left;
            downTop = frame.top;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // View pixels divided by scale give bitmap pixels: at 0.5, a 10 px drag moves the
            // frame 20.
            float scale = imageRect().width() / bitmap.getWidth();
            moveFrame(downLeft + Math.round((event.getX() - downX) / scale),
                    downTop + Math.round((event.getY() - downY) / scale));
            invalidate();
        }
        // Taking ACTION_DOWN too keeps the MOVE events coming.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF image = imageRect();
        float scale = image.width() / bitmap.getWidth();
        RectF box = new RectF(image.left + frame.left * scale, image.top + frame.top * scale,
                image.left + frame.right * scale, image.top + frame.bottom * scale);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        // The top and bottom bands span the full width and the side bands fill between them, so
        // nothing is shaded twice.
        canvas.drawRect(image.left, image.top, image.right, box.top, shadePaint);
        canvas.drawRect(image.left, box.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, box.top, box.left, box.bottom, shadePaint);
        canvas.drawRect(box.right, box.top, image.right, box.bottom, shadePaint);
        canvas.drawRect(box, borderPaint);
    }
}
