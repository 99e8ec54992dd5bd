/*
 * Concrete repair screen that builds a TestClassManagerSelect once the base views exist, restores
 * it from the saved bundle and reports the outcome, a missing camera or an undetected LED through
 * dialogs or the error text.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import android.os.Build;
import android.os.Bundle;

import com.ixdalio.flashlightlibrepair.R;

public class ActivityRepairSelect extends ActivityRepair
{

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity serves both as the Context and as the UITestManager the manager draws on.
        testManager=new TestClassManagerSelect(this,this);
        // A null bundle starts at the first test; a saved bundle resumes the stored light and test
        // indexes.
        testManager.init(savedInstanceState);
    }


    public void onCameraUnavailable()
    {
        // On Lollipop and later this method shows nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CloseMessageDialog.getCloseDialog(getString(R.string.camera_unavailable)+" "+getString(R.string.retry_when_fixed)).show(getSupportFragmentManager(),null);
    }

    public void onLEDUndetected() //when we can not detect the LED, we show the explanation
    {
        textViewErrors.setText(getString(R.string.no_led_detected));
    }


    public void signalAllTestFinished(boolean success)
    {
        if (success)
        {
            CloseMessageDialog.getCloseDialog(getString(R.string.setup_completed)+" "+getString(R.string.thank_you)).show(getSupportFragmentManager(),null);
        }
        else
        {
            // The failure text joins three strings with single spaces.
            CloseMessageDialog.getCloseDialog(getString(R.string.setup_failed)+" "+getString(R.string.retry_when_fixed)+" "+getString(R.string.thank_you)).show(getSupportFragmentManager(), null);
        }
    }

    public void onInternetUnavailable()
    {

    }
}
