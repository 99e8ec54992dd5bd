/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose own dependencies are not served
 * here: only the members the app calls. A placement id loads a placeholder naming the network; an
 * empty one fails with AdError.INTERNAL_ERROR. Callbacks come on the main looper.
 */

package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
