package com.ixdalio.bugreport;

import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ActivityReportTest {

    private ActivityReport activity;
    private EditText email;
    private View send;

    @Before
    public void start() {
        // Robolectric binds no service by itself: hand it the real one, as Android would.
        Application application = RuntimeEnvironment.getApplication();
        ServiceSendRequest service = Robolectric.setupService(ServiceSendRequest.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ServiceSendRequest.class), service.onBind(null));
        activity = Robolectric.buildActivity(ActivityReport.class).setup().get();
        email = (EditText) activity.findViewById(R.id.email);
        send = activity.findViewById(R.id.button_send);
    }

    @Test
    public void anInvalidEmailHidesSend() {
        email.setText("not an address");
        assertEquals(View.INVISIBLE, send.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_invalid).getVisibility());
        email.setText("someone@mail.example");
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.email_invalid).getVisibility());
        email.setText("");
        assertEquals(View.VISIBLE, send.getVisibility());
    }

    @Test
    public void sendWithNoServerShowsTheErrorDialog() throws Exception {
        send.performClick();
        assertEquals(View.GONE, send.getVisibility());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_failed") instanceof ActivityReport.ErrorDialogFragment;
            }
        });
        assertEquals(View.VISIBLE, send.getVisibility());
    }
}
