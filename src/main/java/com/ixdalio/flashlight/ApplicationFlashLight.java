/*
 * Application class that stores the application context in a static field when created and holds
 * fixed switches for logging, strict mode and a forced advert provider.
 */
package com.ixdalio.flashlight;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.ixdalio.android.ad.common.AdvertProvider;

public class ApplicationFlashLight extends MultiDexApplication {
	
	public static final boolean LOG = false;
	public static final boolean STRICT_MODE = false;

	public static final AdvertProvider FORCE_ADVERT_PROVIDER = null;

	public static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = getApplicationContext();
	}

}
