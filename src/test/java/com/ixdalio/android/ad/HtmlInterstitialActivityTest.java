/*
 * Checks with Robolectric that HtmlInterstitialActivity loads the HTML passed in its "htmlstring"
 * extra into a WebView, and that re-creating the activity destroys that WebView. findWebView
 * locates the view by walking the decor view tree, so the test needs no view id from the layout.
 */
package com.ixdalio.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HtmlInterstitialActivityTest {

    /**
     * Depth-first search: returns the first WebView met, checking a group's children in index
     * order, or null if the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheHtmlItIsStartedWith() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlInterstitialActivity.class)
                .putExtra("htmlstring", "<html><body><h1>Sale</h1></body></html>");
        ActivityController<HtmlInterstitialActivity> controller = Robolectric.buildActivity(HtmlInterstitialActivity.class, intent).setup();
        WebView webView = findWebView(controller.get().getWindow().getDecorView());
        // The shadow records the data of the last load, so the exact extra string must reach the
        // WebView unchanged.
        assertEquals("<html><body><h1>Sale</h1></body></html>", shadowOf(webView).getLastLoadData().data);

        // Re-created, as on rotation, it lets its old WebView go.
        controller.recreate();
        // webView still refers to the view of the first instance, so this checks that the old
        // view, not the new one, was destroyed.
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
