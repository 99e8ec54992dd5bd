/*
 * Robolectric tests of ActivityRepairSelect, which tries light methods one by one and asks the
 * user whether each works. A method passes after three "yes" answers, with a 5-second wait before
 * the third question. A "no" moves to the next method, and a "no" on the last one fails with a
 * close dialog. Without a server the local list of 11 methods is used; after WebServices.start()
 * the server supplies an order of 5 and records each answer, and a light reported working comes
 * first on the next start. The passing light's class name is saved in "Lights" and read back by
 * LightFactory.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixdalio.flashlightlibrepair.R;
import com.ixdalio.flashlightlibrepair.lights_marshmallow.StandardLightMarshmallow;
import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ActivityRepairSelectTest {

    private ActivityRepairSelect activity;

    /**
     * The counter reading "Method : 1/" means the method list has loaded and the first method is
     * under test.
     */
    private void startScreen() throws Exception {
        activity = Robolectric.buildActivity(ActivityRepairSelect.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.counterMethodView.getText().toString().startsWith("Method : 1/");
            }
        });
    }

    private void startWithLocalList() throws Exception {
        WebServices.stop();
        startScreen();
        // No repair server answers: the local list is used, StandardLightMarshmallow first.
        assertEquals("Method : 1/11", activity.counterMethodView.getText().toString());
        assertEquals("StandardMarshmallow", activity.labelMethodView.getText().toString());
    }

    /**
     * Advances the looper by 1000 ms so the answer buttons appear after the light test starts,
     * then clicks yes or no and runs the posted work.
     */
    private void answer(boolean yes) {
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.layoutContainingButtons.getVisibility());
        (yes ? activity.buttonLightWorking : activity.buttonLightNotWorking).performClick();
        idleFor(0);
    }

    /**
     * The first yes leads to question_test_stop. The second yes hides the buttons and shows a
     * 5-second countdown. After 5000 ms question_test_3 appears, and the third yes completes the
     * test.
     */
    private void answerThreeYes() {
        answer(true);
        assertEquals(activity.getString(R.string.question_test_stop), activity.textViewQuestion.getText().toString());
        answer(true);
        assertEquals(activity.getString(R.string.wait_number_seconds, "5"), activity.textViewQuestion.getText().toString());
        assertEquals(View.GONE, activity.layoutContainingButtons.getVisibility());
        idleFor(5000);
        assertEquals(activity.getString(R.string.question_test_3), activity.textViewQuestion.getText().toString());
        answer(true);
    }

    private String currentLight() {
        return activity.testManager.currentLight.getClass().getSimpleName();
    }

    /**
     * Searches the fragment manager for the close dialog and fails the test if none is shown.
     */
    private CloseMessageDialog closeDialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloseMessageDialog) return (CloseMessageDialog) fragment;
        }
        throw new AssertionError("no close dialog shown");
    }

    @Test
    public void threeYesSaveTheLightAndTheDialogClosesTheScreen() throws Exception {
        startWithLocalList();
        answerThreeYes();

        assertEquals("StandardLightMarshmallow", activity.getSharedPreferences("Lights", Context.MODE_PRIVATE).getString("class_name_light", null));
        // LightFactory reads the class name saved above and builds that light.
        assertTrue(new LightFactory(activity).createSelectedLight() instanceof StandardLightMarshmallow);
        CloseMessageDialog dialog = closeDialog();
        dialog.dismiss();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMovesToTheNextLightAndTheLastNoFails() throws Exception {
        startWithLocalList();
        answer(true);
        // A yes followed by a no still moves on, to method 2 of 11, and the questions restart at
        // question_test_1.
        answer(false);
        assertEquals("Method : 2/11", activity.counterMethodView.getText().toString());
        assertEquals(activity.getString(R.string.question_test_1), activity.textViewQuestion.getText().toString());
        // Ten more "no" answers cover methods 2 to 11, and the one on the last method fails the
        // setup.
        for (int i = 2; i <= 11; i++) {
            answer(false);
        }
        assertTrue(closeDialog().getArguments().getString("message").startsWith(activity.getString(R.string.setup_failed)));
    }

    @Test
    public void theServerOrdersTheLightsAndRecordsEachAnswer() throws Exception {
        WebServices.start();
        startScreen();
        assertEquals("Method : 1/5", activity.counterMethodView.getText().toString());
        final String failing = currentLight();
        answer(false);
        final String working = currentLight();
        answerThreeYes();
        // Answers are pushed off the main thread, so the test waits until at least two are
        // recorded and the last one names the working light.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return WebServices.pushes().size() >= 2 && WebServices.pushes().get(WebServices.pushes().size() - 1)[2].equals(working);
            }
        });
        List<String[]> pushes = WebServices.pushes();
        // Each push holds the manufacturer, model, light class name and answer: "light_not_on" for
        // the "no" and "yes" for the light that passed.
        assertArrayEquals(new String[] {Build.MANUFACTURER, Build.MODEL, failing, "light_not_on"}, pushes.get(pushes.size() - 2));
        assertArrayEquals(new String[] {Build.MANUFACTURER, Build.MODEL, working, "yes"}, pushes.get(pushes.size() - 1));

        // The device reported that light working: the server now puts it first.
        startScreen();
        assertEquals(working, currentLight());
    }
}
