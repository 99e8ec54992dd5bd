package com.ixdalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a more-apps page; the pager fades and hides it as the pages scroll.
 */
public class ScalableLinearLayout extends LinearLayout {

    public ScalableLinearLayout(Context context) {
        super(context);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
