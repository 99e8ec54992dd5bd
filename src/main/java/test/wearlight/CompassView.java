/*
 * Draws a compass rose bitmap turned to a smoothed heading, or a fixed no-compass bitmap once
 * setSensorAvailability(false) is called. Headings passed to updateValuesMagneticField go into a
 * fixed-length queue. Each draw takes the circular mean of the queue and rotates the rose about
 * its centre inside the padded content area. Both bitmaps are loaded in the constructor and
 * rescaled to the content area whenever the view size changes.
 */
package test.wearlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixdalio.flashlight.R;

import java.util.Iterator;
import java.util.LinkedList;

public class CompassView extends View {
	private Bitmap bitmapCompass, bitmapNoCompass;
	private Paint paintBitmap;
	private boolean sensorAvailability;
	private float direction;
    /**
     * Holds the last SIZE_QUEUE headings in radians, oldest first. Its length stays at SIZE_QUEUE
     * because each update removes one entry before adding one.
     */
    LinkedList<Float> fifo;
    private final int SIZE_QUEUE = 8;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.sensorAvailability = true;
		this.direction = 0.f;
        this.fifo=new LinkedList<>();
        // Filling the queue with zeros keeps it full from the start. Until eight real readings
        // arrive, they are averaged together with these zero headings.
        for(int i=0;i<SIZE_QUEUE;i++)
        {
            fifo.add(0.f);
        }
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		this.paintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paintBitmap.setAntiAlias(true);
		this.paintBitmap.setFilterBitmap(true);
		this.paintBitmap.setDither(true);
		
		this.bitmapCompass = getBitmapAtRightSize(R.drawable.rosewood);
		this.bitmapNoCompass = getBitmapAtRightSize(R.drawable.no_compass);
	}
	
	/**
	 * Loads a resource and returns its bitmap. The resource must be a BitmapDrawable, or the cast
	 * throws. Lollipop and later use the theme-aware overload.
	 */
	private Bitmap getBitmapAtRightSize(int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return ((BitmapDrawable) getContext().getResources().getDrawable(id, getContext().getTheme())).getBitmap();
		} else {
			return ((BitmapDrawable) getContext().getResources().getDrawable(id)).getBitmap();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The scale factor comes from the bitmap's current size, so even after repeated size
		// changes the result fits the padded content area. For example, a 600x600 bitmap in a
		// 300x300 content area is scaled by 0.5.
		Matrix matrixCompass = new Matrix();
		matrixCompass.postScale((float)(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / this.bitmapCompass.getWidth(), (float)(this.getHeight() - this.getPaddingBottom() - this.getPaddingTop()) / this.bitmapCompass.getHeight());
		Matrix matrixNoCompass = new Matrix();
		matrixNoCompass.postScale((float)(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / this.bitmapNoCompass.getWidth(), (float)(this.getHeight() - this.getPaddingBottom() - this.getPaddingTop()) / this.bitmapNoCompass.getHeight());
		
		// The scaled copies replace the loaded bitmaps, and onDraw draws them at their own size.
		this.bitmapCompass = Bitmap.createBitmap(this.bitmapCompass, 0, 0, this.bitmapCompass.getWidth(), this.bitmapCompass.getHeight(), matrixCompass, false);
		this.bitmapNoCompass = Bitmap.createBitmap(this.bitmapNoCompass, 0, 0, this.bitmapNoCompass.getWidth(), this.bitmapNoCompass.getHeight(), matrixNoCompass, false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.WHITE);

		Matrix matrixTranslate = new Matrix();
		matrixTranslate.postTranslate(this.getPaddingLeft(), this.getPaddingTop());

		
		if (!this.sensorAvailability) {
			canvas.drawBitmap(this.bitmapNoCompass, matrixTranslate, this.paintBitmap);
		} else {
            // Circular mean of the queued headings
            Iterator<Float> it=this.fifo.iterator();
            // Averaging the sines and cosines avoids the wrap-around error of a plain mean. For
            // 359 and 1 degrees a plain mean gives 180, but this gives 0. The angles are negated,
            // so meanDirection is the negated mean heading in degrees.
            float meanDirectionY=0.0f,meanDirectionX=0.0f;
            while(it.hasNext())
            {
                float direction=it.next();
                meanDirectionY+=Math.sin(-direction);
                meanDirectionX+=Math.cos(-direction);
            }

            float meanDirection=(float)Math.toDegrees(Math.atan2(meanDirectionY, meanDirectionX));

			Matrix matrix = new Matrix();
			// Moves the bitmap's centre to the origin so the rotation turns it in place. The last
			// translation puts it back at the padded top-left corner. For a heading of 90 degrees,
			// meanDirection is -90 and the rose turns by -180 degrees.
			matrix.postTranslate(-this.bitmapCompass.getWidth() / 2, -this.bitmapCompass.getHeight() / 2);
			matrix.postRotate(-90 + meanDirection);
			matrix.postTranslate(this.getPaddingLeft() + (this.bitmapCompass.getWidth() / 2), this.getPaddingTop() + (this.bitmapCompass.getHeight() / 2));
			canvas.drawBitmap(this.bitmapCompass, matrix, this.paintBitmap);
		}
	}
	
	public void setSensorAvailability(boolean sensorAvailability) {
		this.sensorAvailability = sensorAvailability;
	}

	
	/**
	 * Drops the oldest heading, appends the new one and requests a redraw, so each call moves the
	 * averaging window by one reading.
	 */
	public void updateValuesMagneticField(float direction) {
        this.fifo.removeFirst();
        this.fifo.add(direction);
		this.invalidate();
	}
}
