package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.flashlightlibrepair.R;

/**
 class TestFlashFlicker : makes the flash blink to determine whether the light works
 */
public class TestFlashFlicker extends AbstractClassTest {
	//Constructeur
	public TestFlashFlicker(AbstractTestManager manager, Context context)
	{
		super(manager, context);
	}
	
	/**
	 * Bound to the main looper so each toggle and each scheduled tick run on the UI thread.
	 */
	private Handler handler;
	private boolean testGoingOn = true;
	private boolean flashOn = false;
	{
		handler = new Handler(Looper.getMainLooper()); 
	}
	
	@Override
	public void start()
	{
		super.start();
		// A tick still pending from an earlier run would start a second toggle chain.
		handler.removeCallbacksAndMessages(null);
		testGoingOn = true;
		startToFlicker();
	}
	
	@Override
	public void stop()
	{
		super.stop();
		LogC.d("On arrete de faire flicker la LED");
		// Clearing the flag keeps any pending tick from rescheduling, and the flash is switched
		// off in case it was left on.
		testGoingOn = false;
		manager.currentLight.stopFlashAsync();
	}

	@Override
	public String updateQuestionText() {
		return context.getString(R.string.question_test_2 ); 
	}

	@Override
	public boolean updateQuestionVisibility() {
		return true;
	}

	@Override
	public boolean updateButtonsVisibility() {
		return true;
	}

	@Override
	public boolean updateProgressBarVisibility() {
		return false;
	}

	@Override
	public int getResourceImageViewTestSuccess() {
		return R.drawable.blinking_button;
	}

	@Override
	public int getResourceImageViewTestFail() {
		return R.drawable.light_off;
	}
	
	/**
	 * Toggles the flash every 500 ms as long as the test goes on
	 */
	private void startToFlicker()
	{
		// Each call toggles once and schedules the next call 500 ms later, so the flash blinks
		// with a 1 s period while testGoingOn stays true.
		if(testGoingOn) {
			if (flashOn)
			{
				manager.currentLight.stopFlashAsync();
			} else
			{
				LogC.d("On flick la LED");				
				manager.currentLight.startFlashAsync();
			}
			flashOn = !flashOn;
			handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Checked again at run time because stop() may clear the flag after this callback
				// was posted.
				if(testGoingOn)
					startToFlicker();
			}
			}, 500);
		}
	}

	@Override
	public String getFailMessage() {
		return "false_positive_flicker";		
	}
}
