/*
 * Shows a full-screen privacy settings screen whose one checkbox both stores the identifier choice
 * through PrivacyDao and turns Analytics collection on or off to match. The checkbox is set from
 * the stored value before its listener is attached, so loading the saved state neither writes it
 * back nor toggles analytics. The up arrow and the done button both just finish the activity, and
 * the view-privacy button opens the privacy URL through an intent built by AppUtil.
 */
package com.ixdalio.flashlight.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.flashlight.R;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        // Zero means no window animation, so the screen appears and disappears without a
        // transition.
        getWindow().setWindowAnimations(0);

        setContentView(R.layout.activity_privacy);
        setTitle(R.string.privacy_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final PrivacyDao privacyDao = new PrivacyDao(this);

        final CheckBox deviceCheckbox = (CheckBox) findViewById(R.id.device_checkbox);
        // A null stored value means no choice has been saved yet, and the checkbox then keeps the
        // checked state the layout gives it.
        if (privacyDao.getUseIdentifiers() != null) {
            deviceCheckbox.setChecked(privacyDao.getUseIdentifiers());
        }
        deviceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                privacyDao.setUseIdentifiers(checked);
                Analytics.setAnalyticsCollectionEnabled(checked);
            }
        });

        final String appName = getString(R.string.app_name);

        // The app name fills the format argument of both the intro and device strings.
        final TextView introText = (TextView) findViewById(R.id.intro);
        introText.setText(getString(R.string.privacy_config_intro, appName));

        final TextView deviceText = (TextView) findViewById(R.id.device_text);
        deviceText.setText(getString(R.string.privacy_config_device_text, appName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickOnDone(View view) {
        finish();
    }

    public void onClickOnViewPrivacy(View view) {
        startActivity(AppUtil.getUrlIntent(getString(R.string.privacy_url)));
    }

}
