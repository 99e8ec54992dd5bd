/*
 * Supplies the pages of a grid with one row and two columns: the light page in column 0 and the
 * compass page in column 1.
 */
package test.wearlight;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

public class MyGridAdapter extends FragmentGridPagerAdapter {
    public MyGridAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getFragment(int row, int column) {
        // Creates a new fragment on each call. The counts below report only columns 0 and 1.
        if(column==0) return new FragmentLight();
        if(column==1) return new FragmentCompass();
        return null;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 2;
    }
}
