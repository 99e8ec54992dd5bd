package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base for native ad views laid out as a RelativeLayout. It holds the listener and leaves destroy,
 * pause and resume to subclasses.
 */
public abstract class NativeAdView extends RelativeLayout implements Ad {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

	protected AdListener listener;

    @Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

    /**
     * Sets the color of the ad's texts; does nothing by default
     */
    public void setTextColor(int textColor) {}

	/**
	 * The SDK will try to get rid of this ad
	 */
    @Override
	abstract public void destroy();

    /**
     * The SDK will try to pause the timers
     */
    @Override
    abstract public void pause();

    /**
     * The SDK will try to resume the paused timers
     */
    @Override
    abstract public void resume();
    
}
