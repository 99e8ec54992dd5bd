/*
 * Robolectric tests of the privacy gate. On a first launch, DisclosureActivity waits for the
 * privacy consent and then for an alert about identifiers, and only after both does it start
 * FlashLightActivity and finish. Once consent is stored, a later launch forwards at once. A second
 * test checks that PrivacyActivity's checkbox writes the identifiers choice on each change. Stored
 * choices are read through new PrivacyDao instances over the same context, so the assertions see
 * what was persisted.
 */
package com.ixdalio.flashlight.activities;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.flashlight.R;
import com.ixdalio.flashlight.flash_light.FlashLightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {

    @Test
    public void theFirstStartAsksThenOpensTheMainScreenAndLaterStartsGoStraightThere() {
        DisclosureActivity first = Robolectric.buildActivity(DisclosureActivity.class).setup().get();
        PrivacyDao dao = new PrivacyDao(first);
        assertFalse(first.isFinishing());
        // With no consent stored, nothing has been started yet and the activity stays up, waiting.
        assertNull(shadowOf(first).getNextStartedActivity());

        first.findViewById(R.id.privacy_button_ok).performClick();
        assertTrue(dao.getAcceptPrivacy());
        AlertDialog identifiers = ShadowAlertDialog.getLatestAlertDialog();
        // The identifiers dialog exists only after the OK click. Its positive button is the answer
        // that the Boolean.TRUE check below expects.
        identifiers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the click posted, so the choice is saved and the next activity
        // is started before the checks.
        idleFor(0);
        assertEquals(Boolean.TRUE, dao.getUseIdentifiers());
        assertEquals(FlashLightActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Preferences persist within the test, so this launch sees the consent given above and
        // forwards without any click.
        DisclosureActivity later = Robolectric.buildActivity(DisclosureActivity.class).setup().get();
        assertEquals(FlashLightActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void thePrivacyScreensCheckboxSavesTheIdentifiersChoice() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        CheckBox checkbox = (CheckBox) activity.findViewById(R.id.device_checkbox);
        checkbox.setChecked(true);
        // Unchecking must store FALSE rather than clear the entry, since the second read expects
        // Boolean.FALSE and not null.
        assertEquals(Boolean.TRUE, new PrivacyDao(activity).getUseIdentifiers());
        checkbox.setChecked(false);
        assertEquals(Boolean.FALSE, new PrivacyDao(activity).getUseIdentifiers());
    }
}
