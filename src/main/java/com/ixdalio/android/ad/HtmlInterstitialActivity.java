/*
 * Shows an HTML string full screen, without a title bar, in a transparent WebView centered in the
 * window. On a fresh launch the markup, plus refresh and scale strings, come from the launching
 * intent's extras. After re-creation they come from the bundle, and onSaveInstanceState writes the
 * same three keys back so the content survives recreation. The WebView is paused, resumed and
 * destroyed along with the activity.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class HtmlInterstitialActivity extends Activity {

    private WebView webview;
    private String htmlString = null;
    private String refresh = null;
    private String scale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content is set, which is why setContentView
        // comes last in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams winAttr = getWindow().getAttributes();
        winAttr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(winAttr);

        // A null bundle means a fresh launch, so the extras are read. Otherwise the intent is
        // ignored and the values saved by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            if (AdFactory.LOG) Log.e(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: new instance");
            Intent intent = getIntent();
            // A missing intent or extra leaves the corresponding field null.
            if (intent != null) {
                htmlString = intent.getStringExtra("htmlstring");
                refresh = intent.getStringExtra("refresh");
                scale = intent.getStringExtra("scale");
            }
        } else {
            if (AdFactory.LOG) Log.e(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: re-creation");
            htmlString = savedInstanceState.getString("htmlstring");
            refresh = savedInstanceState.getString("refresh");
            scale = savedInstanceState.getString("scale");
        }

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // WRAP_CONTENT with CENTER_IN_PARENT sizes the WebView to the page and centers it, and the
        // transparent background lets the window show through around and under the markup.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (AdFactory.LOG) Log.d(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: htmlString=" + htmlString);

        webview = new WebView(this);
        webview.setLayoutParams(layoutParams);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // The markup is loaded as data without a base URL, so relative links inside it have
        // nothing to resolve against.
        webview.loadData(htmlString, "text/html", "UTF-8");

        layout.addView(webview);

        setContentView(layout);
    }

    @Override
    protected void onPause() {
        if (webview != null) {
            // The WebView is paused together with the activity and resumed with it in onResume, so
            // the page does not keep running while the activity is hidden.
            webview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webview != null) {
            webview.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView goes with its activity, also when the activity is re-created.
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (AdFactory.LOG) Log.d(AdFactory.TAG, "HtmlInterstitialActivity.onSaveInstanceState: htmlString=" + htmlString);
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        outState.putString("htmlstring", htmlString);
        outState.putString("refresh", refresh);
        outState.putString("scale", scale);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already loaded the page from the same bundle, so reassigning the
        // fields here does not reload anything.
        htmlString = savedInstanceState.getString("htmlstring");
        refresh = savedInstanceState.getString("refresh");
        scale = savedInstanceState.getString("scale");
        if (AdFactory.LOG) Log.d(AdFactory.TAG, "HtmlInterstitialActivity.onRestoreInstanceState: htmlString=" + htmlString);
    }

}
