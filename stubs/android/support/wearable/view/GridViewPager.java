/*
 * Stand-in for the Wear UI library (com.google.android.support:wearable), which is not served
 * here: only the members the Wear app calls.
 */

package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of its adapter at a time; a horizontal fling moves to the next or previous
 * column, a vertical one to the next or previous row.
 */
public class GridViewPager extends FrameLayout {

    /**
     * This stub's listener declares only onPageSelected; the library's interface also declares
     * callbacks for scroll progress and scroll state.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int row, int column);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private final GestureDetector gestures;
    private FragmentGridPagerAdapter adapter;
    private int row;
    private int column;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) >= Math.abs(velocityY)) {
                    setCurrentItem(row, column + (velocityX < 0 ? 1 : -1));
                } else {
                    setCurrentItem(row + (velocityY < 0 ? 1 : -1), 0);
                }
                return true;
            }
        });
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        this.adapter = adapter;
        row = -1;
        setCurrentItem(0, 0);
    }

    public FragmentGridPagerAdapter getAdapter() {
        return adapter;
    }

    public Point getCurrentItem() {
        return new Point(column, row);
    }

    public void setCurrentItem(int row, int column) {
        if (adapter == null || row < 0 || row >= adapter.getRowCount() || column < 0 || column >= adapter.getColumnCount(row)
                || (row == this.row && column == this.column)) {
            return;
        }
        this.row = row;
        this.column = column;
        // In this stub a page move swaps the single fragment shown in this view and jumps there at
        // once. The library pager scrolls between pages instead.
        adapter.fragmentManager.beginTransaction().replace(getId(), adapter.getFragment(row, column)).commit();
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(row, column);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
