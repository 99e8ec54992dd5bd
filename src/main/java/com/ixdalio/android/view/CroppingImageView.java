/*
 * Keeps its own reference to the bitmap last set, so that turning and cropping work on pixels
 * rather than on the drawable. rotateImage replaces the bitmap through setImageBitmap, so
 * successive turns compound. onDraw frames the same square that cropImage cuts out.
 */
package com.ixdalio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an image that can be turned by quarter turns, framing the centred square that
 * cropImage returns.
 */
public class CroppingImageView extends ImageView {

    private final Paint framePaint = new Paint();
    private Bitmap image;

    public CroppingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke converted to pixels by the screen density.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void rotateImage(int degrees) {
        if (image == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For a quarter turn the new bitmap swaps width and height; filtering smooths the result.
        setImageBitmap(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
    }

    /**
     * @return the centred square of the image as it is turned now, or null without an image
     */
    public Bitmap cropImage() {
        if (image == null) {
            return null;
        }
        // For a 400x300 image the side is 300, the x offset is 50 and the y offset is 0.
        int side = Math.min(image.getWidth(), image.getHeight());
        return Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            int side = Math.min(image.getWidth(), image.getHeight());
            RectF frame = new RectF((image.getWidth() - side) / 2f, (image.getHeight() - side) / 2f,
                    (image.getWidth() + side) / 2f, (image.getHeight() + side) / 2f);
            // Maps the square from bitmap coordinates through the FIT_CENTER image matrix to view
            // coordinates, so the frame follows the scaled image.
            getImageMatrix().mapRect(frame);
            canvas.drawRect(frame, framePaint);
        }
    }
}
