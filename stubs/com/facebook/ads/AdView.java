/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose own dependencies are not served
 * here: only the members the app calls. A placement id loads a placeholder naming the network; an
 * empty one fails with AdError.INTERNAL_ERROR. Callbacks come on the main looper.
 */

package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#3949AB"));
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        AdRequests.load(this, placementId, adListener, new Runnable() {
            public void run() {
                setText("Audience Network test ad");
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
