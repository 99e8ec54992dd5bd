/*
 * Tests the bug-report screen with ServiceSendRequest bound by hand. An invalid email hides the
 * send button; an empty email keeps it. A sent report reaches the stub server with the text,
 * email, usage JSON and package, and the activity then finishes with RESULT_OK. A failed send
 * shows the error dialog, including when the failure ends while the screen is paused. A tap on
 * send before the service is bound does nothing. start() must run before the fields are used, and
 * the dialog waits match fragments by tag.
 */
package com.ixdalio.bugreport;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixdalio.stubs.WebServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ActivityReportTest {

    /**
     * The controller is kept so tests can pause and resume the same activity.
     */
    private ActivityController<ActivityReport> controller;
    private ActivityReport activity;
    /**
     * The service instance is kept so a test can poll isRequestActive.
     */
    private ServiceSendRequest service;
    private EditText email;
    private View send;

    private void start() {
        // Robolectric binds no service by itself: hand it the real one, as Android would.
        Application application = RuntimeEnvironment.getApplication();
        // The binder from onBind is registered for the service's component, so the activity's
        // bindService receives this instance.
        service = Robolectric.setupService(ServiceSendRequest.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ServiceSendRequest.class), service.onBind(null));
        Intent intent = new Intent(application, ActivityReport.class)
                .putExtra(ActivityReport.KEY_ARGUMENTS_DEV, "{\"light\":\"on\"}");
        controller = Robolectric.buildActivity(ActivityReport.class, intent).setup();
        activity = controller.get();
        email = (EditText) activity.findViewById(R.id.email);
        send = activity.findViewById(R.id.button_send);
    }

    private void waitForDialog(final String tag) throws Exception {
        // Returns once a fragment with the given tag is in the activity's fragment manager.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
    }

    @Test
    public void anInvalidEmailHidesSend() {
        start();
        // An invalid address hides send and shows the error label; a valid one reverses both.
        email.setText("not an address");
        assertEquals(View.INVISIBLE, send.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_invalid).getVisibility());
        email.setText("someone@mail.example");
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.email_invalid).getVisibility());
        // An empty email keeps send visible, so the field may be left blank.
        email.setText("");
        assertEquals(View.VISIBLE, send.getVisibility());
    }

    @Test
    public void aSentReportReachesTheServerAndFinishesWithOk() throws Exception {
        WebServices.start();
        start();
        email.setText("someone@mail.example");
        ((EditText) activity.findViewById(R.id.comment)).setText("The light stays off.");
        send.performClick();
        waitForDialog("tag_dialog_success");

        List<JSONObject> reports = WebServices.bugReports();
        // The newest report is read because the stub server may hold reports from earlier tests.
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals("The light stays off.", report.getString("message"));
        assertEquals("someone@mail.example", report.getString("email"));
        assertEquals("{\"light\":\"on\"}", report.getString("usageInfos"));
        assertEquals(activity.getPackageName(), report.getString("bundle"));

        // After the success dialog, 3000 ms of looper time is enough for the activity to finish by
        // itself.
        idleFor(3000);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void sendWithTheServerStoppedShowsTheErrorDialog() throws Exception {
        WebServices.stop();
        start();
        send.performClick();
        // Send goes GONE while the request runs and comes back once it fails.
        assertEquals(View.GONE, send.getVisibility());
        waitForDialog("tag_dialog_failed");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_failed") instanceof ActivityReport.ErrorDialogFragment);
        assertEquals(View.VISIBLE, send.getVisibility());
    }

    @Test
    public void aFailureThatEndsWhileAwayShowsTheErrorDialogOnReturn() throws Exception {
        WebServices.stop();
        start();
        send.performClick();
        // The activity is paused while the request may still run. The wait lasts until the service
        // reports no active request, so the failure ends while the activity is away.
        controller.pause();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !service.isRequestActive();
            }
        });
        // On resume the kept failure is shown as the error dialog, and the activity stays open.
        controller.resume();
        waitForDialog("tag_dialog_failed");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_failed") instanceof ActivityReport.ErrorDialogFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendBeforeTheServiceIsBoundIsIgnored() {
        Application application = RuntimeEnvironment.getApplication();
        // The service cannot be bound, so the activity never gets it, and the tap on send leaves
        // the button visible instead of going GONE.
        shadowOf(application).declareComponentUnbindable(new ComponentName(application, ServiceSendRequest.class));
        activity = Robolectric.buildActivity(ActivityReport.class).setup().get();
        activity.findViewById(R.id.button_send).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_send).getVisibility());
    }
}
