/*
 * Stand-in for the Wear UI library (com.google.android.support:wearable), which is not served
 * here: only the members the Wear app calls.
 */

package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * The pages of a GridViewPager, rows of columns, each a fragment.
 */
public abstract class FragmentGridPagerAdapter {

    final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);
}
