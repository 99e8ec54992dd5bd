/*
 * Drives four older screens through what a user does: the screen light's drag and off button, two
 * web pages whose client sends special links to other activities, and a share launcher that
 * reports a result for only one target. Each test builds its activity with setup(), acts on views
 * or calls the WebView client directly, then reads started intents, result codes and finishing
 * state from the shadows. The other-apps test follows the launcher's result on to a dialog and
 * then to a post intent.
 */
package com.ixdalio.flashlight;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OldVersionPagesTest {

    @Test
    public void theScreenLightTakesItsColourFromADragAndTheOffButtonClosesIt() throws Exception {
        Device.playSounds();
        // The "col" extra sets the starting colour, and GREEN is the value the drag must move the
        // background away from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenLightActivity.class).putExtra("col", Color.GREEN);
        ScreenLightActivity activity = Robolectric.buildActivity(ScreenLightActivity.class, intent).setup().visible().get();
        long down = SystemClock.uptimeMillis();
        // Every event shares one down time, so together they form a single gesture that starts at
        // (300, 50).
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 50, 0));
        // Real time passes between the down and the first move, on top of the 400 ms gap written
        // into the event times.
        Thread.sleep(350);
        // The moves go down and to the left, to (200, 200) and then (100, 300). The test only
        // checks that the background is no longer green, not which colour it became.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, 200, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 450, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertNotEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.LayoutScreenLight).getBackground()).getColor());
        activity.findViewById(R.id.ivBtonOffScreen).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMoreAppsPageLoadsAndOpensExternalLinksOutside() {
        ListApps activity = Robolectric.buildActivity(ListApps.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Only the start of the loaded address is compared, so parameters after the language can
        // change without breaking the test.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://apppages.example/multipage?p0=android-moreapps&lang=en"));
        // The link goes straight to the client instead of being loaded. The activity must drop the
        // extlink prefix, open the market address in another app and finish.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mogo:extlink:market://details?id=com.ixdalio.horoscope");
        assertEquals("market://details?id=com.ixdalio.horoscope", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOtherAppsPagePostsThroughTheSignInOnceFacebookIsChosen() {
        OthersApps activity = Robolectric.buildActivity(OthersApps.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://apppages.example/multipage?p0=android-flashlight-header"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://apppages.example/facebook");
        // Choosing the Facebook link does not post at once. It starts Launcher, and the rest of
        // the flow waits for that activity's result.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), chooser.getComponent().getClassName());

        // The user picked Facebook in the launcher: signed in, the post dialog comes.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // idleFor(0) runs the main-looper work already due, so the dialog shown in response to the
        // result exists before it is read.
        idleFor(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.post_fb), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", post.getPackage());
        assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://market.android.com/details?id=com.ixdalio.flashlight"));
    }

    @Test
    public void theLauncherListsTheSendTargetsAndReturnsOkForFacebook() {
        // With two send targets registered, the list must have exactly two rows, in this order.
        Device.addSendTarget("com.example.mail", "com.example.mail.Compose");
        Device.addSendTarget("com.facebook.katana", "com.facebook.composer.Share");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Launcher.class).putExtra("title", "Flashlight").putExtra("text", "Try it");

        Launcher mail = Robolectric.buildActivity(Launcher.class, start).setup().get();
        assertEquals(2, mail.getListView().getAdapter().getCount());
        shadowOf(mail.getListView()).performItemClick(0);
        Intent sent = shadowOf(mail).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals("Try it", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Sending to the mail row passes the text on but leaves the result at RESULT_CANCELED.
        // Only the Facebook row returns RESULT_OK and finishes, as the second instance checks.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mail).getResultCode());

        Launcher facebook = Robolectric.buildActivity(Launcher.class, start).setup().get();
        shadowOf(facebook.getListView()).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
        assertTrue(facebook.isFinishing());
    }
}
