/*
 * Loads the layout and ties the dot indicator to the grid pager, with light grey dots and a dark
 * grey dot for the current page. It then gives the pager a MyGridAdapter built on the activity's
 * fragment manager.
 */
package test.wearlight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;

import com.ixdalio.flashlight.R;

public class GridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        final GridViewPager grid = (GridViewPager) findViewById(R.id.grid);
        DotsPageIndicator dotsPageIndicator = (DotsPageIndicator)findViewById(R.id.dots);
        dotsPageIndicator.setDotColor(Color.LTGRAY);
        dotsPageIndicator.setDotColorSelected(Color.DKGRAY);
        dotsPageIndicator.setPager(grid);
        grid.setAdapter(new MyGridAdapter(getFragmentManager()));
    }


}
