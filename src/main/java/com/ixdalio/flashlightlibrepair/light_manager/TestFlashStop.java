/*
 * Checks that the light goes off: start asks the manager's current light to stop its flash
 * asynchronously, and the user answers whether it went dark.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;

import com.ixdalio.flashlightlibrepair.R;

/**
 * class TestFlashStop :  light does not turn off
 */
public class TestFlashStop extends AbstractClassTest {
	//Constructeur	
	public TestFlashStop(AbstractTestManager manager, Context context)
	{
		super(manager, context);
	}
	
	@Override
	public void start()
	{				
		super.start();
		// There is no isRunning guard here, so each start call sends another stop request to
		// manager.currentLight.
		manager.currentLight.stopFlashAsync();
	}

	@Override
	public String getFailMessage() {
		return context.getString(R.string.test_stop_message_fail);
	}

	@Override
	public String updateQuestionText() {
		return context.getString(R.string.question_test_stop);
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
		// The images are reversed compared with the on-tests, because a passing answer means the
		// light is dark.
		return R.drawable.light_off;
	}

	@Override
	public int getResourceImageViewTestFail() {
		return R.drawable.light_on;
	}
}
