/*
 * Stand-in for the Wear UI library (com.google.android.support:wearable), which is not served
 * here: only the members the Wear app calls.
 */

package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot for each column of the pager's current row, the current column's in its own colour.
 */
public class DotsPageIndicator extends View implements GridViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotColor = Color.GRAY;
    private int dotColorSelected = Color.WHITE;
    private GridViewPager pager;

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setDotColorSelected(int color) {
        dotColorSelected = color;
        invalidate();
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void onPageSelected(int row, int column) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int row = Math.max(0, pager.getCurrentItem().y);
        int count = pager.getAdapter().getColumnCount(row);
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int column = 0; column < count; column++) {
            paint.setColor(column == pager.getCurrentItem().x ? dotColorSelected : dotColor);
            canvas.drawCircle(x + column * step, getHeight() / 2f, radius, paint);
        }
    }
}
