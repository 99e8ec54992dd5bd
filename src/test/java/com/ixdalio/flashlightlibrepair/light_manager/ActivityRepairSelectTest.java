package com.ixdalio.flashlightlibrepair.light_manager;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixdalio.flashlightlibrepair.R;
import com.ixdalio.flashlightlibrepair.lights_marshmallow.StandardLightMarshmallow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ActivityRepairSelectTest {

    private ActivityRepairSelect activity;

    @Before
    public void startWithLocalList() throws Exception {
        activity = Robolectric.buildActivity(ActivityRepairSelect.class).setup().get();
        // No repair server answers: the local list is used, StandardLightMarshmallow first.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.counterMethodView.getText().toString().equals("Method : 1/11");
            }
        });
        assertEquals("StandardMarshmallow", activity.labelMethodView.getText().toString());
    }

    private void answer(boolean yes) {
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.layoutContainingButtons.getVisibility());
        (yes ? activity.buttonLightWorking : activity.buttonLightNotWorking).performClick();
        idleFor(0);
    }

    private CloseMessageDialog closeDialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloseMessageDialog) return (CloseMessageDialog) fragment;
        }
        throw new AssertionError("no close dialog shown");
    }

    @Test
    public void threeYesSaveTheLightAndTheDialogClosesTheScreen() {
        answer(true);
        assertEquals(activity.getString(R.string.question_test_stop), activity.textViewQuestion.getText().toString());
        answer(true);
        assertEquals(activity.getString(R.string.wait_number_seconds, "5"), activity.textViewQuestion.getText().toString());
        assertEquals(View.GONE, activity.layoutContainingButtons.getVisibility());
        idleFor(5000);
        assertEquals(activity.getString(R.string.question_test_3), activity.textViewQuestion.getText().toString());
        answer(true);

        assertEquals("StandardLightMarshmallow", activity.getSharedPreferences("Lights", Context.MODE_PRIVATE).getString("class_name_light", null));
        assertTrue(new LightFactory(activity).createSelectedLight() instanceof StandardLightMarshmallow);
        CloseMessageDialog dialog = closeDialog();
        dialog.dismiss();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMovesToTheNextLightAndTheLastNoFails() {
        answer(true);
        answer(false);
        assertEquals("Method : 2/11", activity.counterMethodView.getText().toString());
        assertEquals(activity.getString(R.string.question_test_1), activity.textViewQuestion.getText().toString());
        for (int i = 2; i <= 11; i++) {
            answer(false);
        }
        assertTrue(closeDialog().getArguments().getString("message").startsWith(activity.getString(R.string.setup_failed)));
    }
}
