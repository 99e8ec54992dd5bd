package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;
import android.os.Bundle;

import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

import java.util.ArrayList;

/**
* Used to determine the light used on the current device.
* First, it will designate a list of classes to try to determine which one is working for the following steps.
*/
public class TestClassManagerSelect extends AbstractTestManager implements AbstractLight.LightCallback, RequestServerManager.CallbackServer {

	private final String ERROR_INTERNET = "Repair works better with an Internet connection";	
	public TestClassManagerSelect(Context context, UITestManager uiTestManager) {
		super(context, uiTestManager);
	}

	/**
	 * When number_lights is positive, light names are read from args as "light0" to "lightN-1".
	 * Otherwise the list is requested from the server and filled in later by onLightsFetched.
	 */
	@Override
	public void init(Bundle args) {		
		super.init(args);				
		// The listener must be set before fetchLightClasses so the result reaches onLightsFetched.
		serverCommunication.setListener(this);
		LightFactory factory = new LightFactory(context);
		if (args != null && args.containsKey("number_lights") && args.getInt("number_lights") > 0)
		{
			int numberLight = args.getInt("number_lights");
			ArrayList<String> names = new ArrayList<String>(0);
			for(int i = 0; i < numberLight; i++)
			{
				names.add(args.getString("light"+Integer.toString(i)));
			}
			lightsToTest = factory.createLightArrayFromNames(names.iterator());
			currentLight = lightsToTest.get(indexLightToTest);
		} else { // Request from the server an array of light classes
			serverCommunication.fetchLightClasses();
		}
	}

	/**
	 * Falls back to the local package classes when the server list is null or empty. If the test
	 * started while the list was loading, the first light is initialised and the current test
	 * started here.
	 */
	@Override
	public void onLightsFetched(ArrayList<AbstractLight> lights) {
		if (lights != null && lights.size() > 0)
		{
			lightsToTest = lights;
			currentLight = lightsToTest.get(indexLightToTest);
		} else { // If something went wrong with the server, use the local list
			lightsToTest = new LightFactory(context).getLocalClassesFromPackage();
			if (lightsToTest != null && lightsToTest.size() > 0)
				currentLight = lightsToTest.get(indexLightToTest);
		}
		if (hasTestStarted && currentLight != null)
		{
			currentLight.initAsync(uiTestManager.getFrameLayout(), context, this);	
			currentTest.start();			
		}
		updateUI();		
	}

	private void startFirstTest()
	{
		if (currentLight != null)
		{
			currentLight.initAsync(uiTestManager.getFrameLayout(), context, this);
			indexCurrentTest = 0;
			currentTest = tests.get(indexCurrentTest);
			currentTest.start();
			updateUI();
		}
	}

	@Override
	public void onCameraUnavailable() {
		uiTestManager.onCameraUnavailable();		
	}

	@Override
	public void onLEDUndetected() {
		uiTestManager.onLEDUndetected();		
	}

	/**
	 * On failure the server gets the class name and the test's fail message. The next light is
	 * then tried from the first test, and when no light is left all tests end negatively.
	 */
	@Override
	public void negativeResultNotified() {
		if (currentLight != null)
		{
			currentTest.stop();
			currentLight.releaseAsync();
			// Echec du test : On informe le serveur
			serverCommunication.sendLightClassInfo(currentLight.getClass().getSimpleName(), currentTest.getFailMessage());
			if (nextLight())
				startFirstTest();
			else
			{
				uiTestManager.signalAllTestFinished(false);						
			}																		
		}
	}

	/**
	 * Advances through the tests for the same light; only after the last one passes is the class
	 * reported as "yes" and stored as the selected light.
	 */
	@Override
	public void positiveResultNotified() {
		if (currentLight != null)
		{		
			currentTest.stop();
			if (nextTest())
			{
				// Suite des tests
				currentTest.start();
				updateUI();						
			} else
			{														
				// Fin de tous les tests
				currentLight.releaseAsync();
				serverCommunication.sendLightClassInfo(currentLight.getClass().getSimpleName(), "yes");
				LightFactory factory = new LightFactory(context);
				factory.setSelectedLight(currentLight.getClass().getSimpleName());
				uiTestManager.signalAllTestFinished(true);
			}
		}								
	}

	@Override
	public void onInternetUnavailable() {
		uiTestManager.onInternetUnavailable();		
	}

	@Override
	public void onRequestSuccess() {
		// Nothing to do here
	}
}
