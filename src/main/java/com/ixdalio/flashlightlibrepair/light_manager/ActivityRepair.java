/*
 * Hosts the light-repair test screen. onCreate binds the views from the layout and hides the
 * answer buttons, progress bar and question until the procedure asks for them. The lifecycle
 * callbacks hand control to testManager: resume continues the procedure, pause stops it, and
 * saving stores its position. The UITestManager methods below are what the test manager calls to
 * redraw the screen. A yes/no click hides the buttons and reports the answer back to the manager.
 * A subclass must assign testManager in its own onCreate, because onResume, onPause and
 * onSaveInstanceState use it without a null check.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdalio.flashlightlibrepair.R;

public abstract class ActivityRepair extends FragmentActivity implements android.view.View.OnClickListener, UITestManager
{
    /**
     * Not created here; the subclass's onCreate assigns it after calling super.onCreate, before
     * the first onResume dereferences it.
     */
    protected AbstractTestManager testManager;
    protected Button buttonLightNotWorking,buttonLightWorking;
    public LinearLayout layoutContainingButtons;
    public FrameLayout surface;
    public TextView labelMethodView,counterMethodView;
    public ImageView imageTestPositive;
    public ImageView imageTestNegative;
    public ProgressBar progressBarTest;
    public TextView textViewQuestion;
    public TextView textViewErrors; //show the detail of the possible error


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, otherwise they find no
        // views.
        setContentView(R.layout.repair_activity);

        imageTestPositive =(ImageView)findViewById(R.id.image_test_positive);
        imageTestNegative=(ImageView)findViewById(R.id.image_test_negative);
        labelMethodView=(TextView)findViewById(R.id.label_method);
        counterMethodView=(TextView)findViewById(R.id.counter_method);
        progressBarTest=(ProgressBar)findViewById(R.id.progress_bar_repair);
        textViewQuestion=(TextView)findViewById(R.id.question_light_on);
        layoutContainingButtons =(LinearLayout)findViewById(R.id.buttons_dialog);
        buttonLightNotWorking =(Button)findViewById(R.id.button_no);
        buttonLightWorking =(Button)findViewById(R.id.button_yes);
        surface=(FrameLayout)findViewById(R.id.surface_view);
        textViewErrors=(TextView)findViewById(R.id.errors_detected);


        buttonLightNotWorking.setOnClickListener(this);
        buttonLightWorking.setOnClickListener(this);

        //the test answer elements are shown only when the process requires them
        layoutContainingButtons.setVisibility(View.GONE);
        progressBarTest.setVisibility(View.GONE);
        textViewQuestion.setVisibility(View.GONE);
        // A missing LED is reported before any test runs.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) textViewErrors.setText(getString(R.string.no_led_detected));
        else textViewErrors.setText("");
    }

    public void onResume()
    {
        super.onResume();
        // continueTestProcedure returns at once if the procedure is already started, so an extra
        // resume does not initialise the light twice.
        testManager.continueTestProcedure();


    }


    public void onPause()
    {
        // The manager stops the current test and asks the light to release itself before the
        // activity finishes pausing.
        testManager.pauseTestProcedure();
        super.onPause();
    }

    public void onSaveInstanceState(Bundle savedState)
    {
        // The manager writes its light and test indexes into the same bundle; on recreation init
        // reads them back to resume at that test.
        testManager.saveState(savedState);
        super.onSaveInstanceState(savedState);
    }

    @Override
    public abstract void signalAllTestFinished(boolean success);

    @Override
    public void onClick(View v)
    {
        // Hiding the whole button row on every click blocks a second answer until updateUI shows
        // the row again after its delay.
        layoutContainingButtons.setVisibility(View.GONE);
        // Only the two answer buttons report a result; a click from any other view just hides the
        // buttons.
        if (v.equals(buttonLightNotWorking))
        {
            testManager.negativeResultNotified();
        }
        else if (v.equals(buttonLightWorking))
        {
            testManager.positiveResultNotified();
        }
    }


    /**
     * This frame is what the manager passes to the light's initAsync.
     */
    public FrameLayout getFrameLayout()
    {
        return surface;
    }

    public void setImageTestSuccess(int resource)
    {
        imageTestPositive.setImageResource(resource);
    }

    public void setImageTestFail(int resource)
    {
        imageTestNegative.setImageResource(resource);
    }


    public void updateMethodCounter(boolean isVisible, String countText,String labelText){
        counterMethodView.setText(countText);
        labelMethodView.setText(labelText);
        // The counter and the label share one visibility; GONE also frees their layout space.
        int visible=isVisible ? View.VISIBLE : View.GONE;
        counterMethodView.setVisibility(visible);
        labelMethodView.setVisibility(visible);

    }

    public void showProgress(boolean isVisible){
        progressBarTest.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void updateTextQuestion(boolean isVisible,String text){
        textViewQuestion.setText(text);
        textViewQuestion.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setInputEnabledFromUser(boolean isEnabled){
        // Input is toggled by showing or hiding the button row, not by setEnabled; updateUI passes
        // false, then true after its delay.
        layoutContainingButtons.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }


    public abstract void onInternetUnavailable();


}
