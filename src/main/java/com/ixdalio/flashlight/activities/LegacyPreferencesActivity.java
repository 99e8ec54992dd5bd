/*
 * Shows the settings screen from a preference XML resource, plus a footer with a repair button and
 * the name of the current light method. onResume rebuilds that name from a new LightFactory each
 * time the screen comes back, so a choice made in the repair selection screen opened by the button
 * shows up. onPause reschedules the alarm and writes the preferences to a file, so changes made
 * here take effect.
 */
package com.ixdalio.flashlight.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdalio.flashlight.PrefsUtils;
import com.ixdalio.flashlight.R;
import com.ixdalio.flashlight.services.AlarmReceiver;
import com.ixdalio.flashlightlibrepair.light_manager.ActivityRepairSelect;
import com.ixdalio.flashlightlibrepair.light_manager.LightFactory;

public class LegacyPreferencesActivity extends PreferenceActivity implements
        View.OnClickListener {

    private Button repair;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        addPreferencesFromResource(R.xml.prefs);

        // PreferenceActivity expects this layout to hold a list with the id android:id/list, and
        // the button and text view are looked up inside it.
        setContentView(R.layout.legacy_prefs_footer);
        repair = (Button) findViewById(R.id.pref_button_repair);
        repair.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        TextView nameCurrentMethod = (TextView) findViewById(R.id.text_current_method);
        LightFactory factory = new LightFactory(this);
        nameCurrentMethod.setText("Method: "+factory.createSelectedLight().getName());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(repair)) {
            Intent intent = new Intent(this, ActivityRepairSelect.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.updateAlarm(this);
        PrefsUtils.writePrefIntoFile(this);
    }


}
