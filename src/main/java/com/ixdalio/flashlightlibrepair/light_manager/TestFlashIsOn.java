package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;

import com.ixdalio.flashlightlibrepair.R;

/** 
 * Quick test used to determine whether the flash is turned on
 */
public class TestFlashIsOn extends AbstractClassTest {		
	//Constructeur	
	public TestFlashIsOn(AbstractTestManager manager, Context context)
	{
		super(manager, context);
	}
	
	@Override
	public void start()
	{
		// This method is called multiple times, however, a test must not be run twice
		if (!this.isRunning())
		{
			super.start();												
			// The flash stays on until stop(), while the user answers whether it lit.
			manager.currentLight.startFlashAsync();
		}
	}
	
	@Override
	public void stop()
	{
		// This method is called multiple times, however, a test must not be stopped twice
		if (this.isRunning())
		{
			// Switching off is tied to the running state, so repeated stop calls turn the flash
			// off only once.
			manager.currentLight.stopFlashAsync();
			super.stop();
		}		
	}

	@Override
	public String getFailMessage() {
		return context.getString(R.string.test_on_message_fail);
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
	public boolean updateQuestionVisibility() {
		return true;
	}

	@Override
	public int getResourceImageViewTestSuccess() {
		return R.drawable.light_on;
	}

	@Override
	public int getResourceImageViewTestFail() {
		return R.drawable.light_off;
	}

	@Override
	public String updateQuestionText() {
		return context.getString(R.string.question_test_1);
	}
}
