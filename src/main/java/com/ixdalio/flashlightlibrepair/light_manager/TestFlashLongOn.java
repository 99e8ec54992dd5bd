package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.flashlightlibrepair.R;

/**
 * class TestFlashLongOn : keeps the light on during a countdown, then asks whether it stayed on
 */
public class TestFlashLongOn extends AbstractClassTest {

	public TestFlashLongOn(AbstractTestManager manager, Context context)
	{
		super(manager, context);
		// Countdown length in seconds, read from resources; the flash stays on for that long
		// before the question appears.
		TIME_TO_WAIT = context.getResources().getInteger(R.integer.flashtest_duration_seconds);
		handler = new Handler(Looper.getMainLooper());
	}

	private String textQuestion = "";
	private boolean questionVisible = true;
	/**
	 * Buttons stay hidden during the countdown so the user cannot answer before it ends.
	 */
	private boolean buttonsVisible = false;
	private boolean progressBarVisible = true;
	private final int TIME_TO_WAIT;
	
	@Override
	public void start()
	{
		// This method is called multiple times, however a test must not be run twice
		if (!this.isRunning())
		{
			super.start();

			buttonsVisible = false;
			manager.currentLight.startFlashAsync();
			tickCountDown(TIME_TO_WAIT);
		}

	}
	
	@Override
	public void stop()
	{
		// This method is called multiple times, however a test must not be stopped twice
		if (this.isRunning())
		{
			super.stop();
			manager.currentLight.stopFlashAsync();
		}		
	}

	@Override
	public String getFailMessage() {
		return context.getString(R.string.test_longon_message_fail);
	}
	
	@Override
	public boolean updateButtonsVisibility() {
		return buttonsVisible;
	}

	@Override
	public boolean updateProgressBarVisibility() {
		return progressBarVisible;
	}

	@Override
	public boolean updateQuestionVisibility() {
		return questionVisible;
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
		return textQuestion;
	}
	
	/**
	 * Each tick shows the remaining seconds and reschedules itself with one second less, and at
	 * zero it shows the final question and buttons. Ticks stop as soon as testRunning is false.
	 */
	private void tickCountDown(final int secondsToWait)
	{
		if (testRunning)
		{
			if (secondsToWait <= 0)
			{
				// Fin du test
				questionVisible = true;
				buttonsVisible = true;
				progressBarVisible = false;
				textQuestion = context.getString(R.string.question_test_3);									
				manager.updateUI();
			} else
			{
				textQuestion = context.getString(R.string.wait_number_seconds, Integer.toString(secondsToWait));
				manager.updateUI();
				// Ticks are 980 ms, slightly under a second; e.g. a duration of 10 gives ten ticks
				// and about 9.8 s before the question.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tickCountDown(secondsToWait-1);
					}
				}, 980);
			}
		}
	}

}
