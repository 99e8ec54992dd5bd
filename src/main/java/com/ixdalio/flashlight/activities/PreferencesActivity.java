/*
 * Settings screen that hosts a preference fragment, shows the name of the currently selected light
 * method, and opens the repair selection screen from a button. The method name is read again on
 * every resume, so a choice made in the repair screen shows on return. The fragment picks its XML
 * by API level and recomputes the alarm each time it pauses.
 */
package com.ixdalio.flashlight.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdalio.flashlight.R;
import com.ixdalio.flashlight.services.AlarmReceiver;
import com.ixdalio.flashlightlibrepair.light_manager.ActivityRepairSelect;
import com.ixdalio.flashlightlibrepair.light_manager.LightFactory;

public class PreferencesActivity extends Activity implements View.OnClickListener {

    private Button repair;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_activity);
        this.repair = (Button) findViewById(R.id.pref_button_repair);
        this.repair.setOnClickListener(this);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            PrefsFragment fragmentPref = new PrefsFragment();

            transaction.add(R.id.pref_container, fragmentPref);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update text of current method
        TextView currentText = (TextView) findViewById(R.id.text_current_method);
        LightFactory lightFactory = new LightFactory(this);
        // A new LightFactory is built on each resume, and the selected light's name is shown after
        // a fixed prefix.
        currentText.setText("Method: " + lightFactory.createSelectedLight().getName());
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.repair)) {
            // Launch repair activity
            Intent intent = new Intent(this, ActivityRepairSelect.class);
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Load the preferences from an XML resource
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 on, the XML without notification preferences is loaded; older
                // versions get the full set.
                addPreferencesFromResource(R.xml.prefs_wo_notif);
            } else {
                addPreferencesFromResource(R.xml.prefs);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // Mise à jour de l'horaire de l'alarme
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            // Recomputes the alarm time through AlarmReceiver each time the fragment pauses, so
            // edits made on the screen are applied once it is left.
            alarmReceiver.updateAlarm(getActivity());
        }

    }
}
