/*
 * Robolectric test of ScreenLightActivity, the full-screen colour light. The activity must open in
 * the colour of the "col" extra, change colour on a slow drag, finish with RESULT_OK from its off
 * button, save the colour as "screencol" by the time it stops, and end its clock timer thread when
 * destroyed. Timer threads are found by the "Timer-" name prefix that java.util.Timer gives its
 * threads by default. Threads alive before the activity starts are subtracted, so only the
 * activity's own timer is followed.
 */
package com.ixdalio.flashlight.flash_light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.ixdalio.flashlight.Device;
import com.ixdalio.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightActivityTest {

    /**
     * Expects the layout background to be a plain ColorDrawable; the cast fails otherwise.
     */
    private static int colourOf(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.LayoutScreenLight).getBackground()).getColor();
    }

    /**
     * Takes a snapshot of every live thread whose name starts with "Timer-".
     */
    private static Set<Thread> clockThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) threads.add(thread);
        }
        return threads;
    }

    @Test
    public void aSlowDragChangesTheColourAndTheOffButtonClosesAndSavesIt() throws Exception {
        Device.playSounds();
        Set<Thread> others = clockThreads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenLightActivity.class).putExtra("col", Color.YELLOW);
        ActivityController<ScreenLightActivity> controller = Robolectric.buildActivity(ScreenLightActivity.class, intent).setup().visible();
        ScreenLightActivity activity = controller.get();
        Set<Thread> clock = clockThreads();
        clock.removeAll(others);
        // Exactly one new timer thread belongs to this activity.
        assertEquals(1, clock.size());
        assertEquals(Color.YELLOW, colourOf(activity));

        long down = SystemClock.uptimeMillis();
        // The touch goes down at x=300, y=50, with the event time equal to the down time.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 50, 0));
        // A drag that starts within 300 ms of the touch is ignored.
        Thread.sleep(350);
        // Two moves, to (200,200) and then (100,300), form the drag. Any colour other than yellow
        // counts, since the test fixes no exact result.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, 200, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 450, MotionEvent.ACTION_MOVE, 100, 300, 0));
        int dragged = colourOf(activity);
        assertNotEquals(Color.YELLOW, dragged);

        View off = activity.findViewById(R.id.ivBtonOffScreen);
        off.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The dragged colour is checked only after stop, so it must be saved by then, not only
        // when the activity finishes.
        controller.pause().stop();
        assertEquals(dragged, PreferenceManager.getDefaultSharedPreferences(activity).getInt("screencol", 0));

        // The clock's timer ends with the screen.
        controller.destroy();
        // A timer thread can take a moment to end after the screen is destroyed, so the check
        // waits 1.5 s.
        Thread.sleep(1500);
        assertFalse(clock.iterator().next().isAlive());
    }
}
