/*
 * Shows one toggle button and, while the light is on, holds the window at full brightness and
 * keeps the screen awake. The window brightness at view creation is saved. LightRunnable is posted
 * when the button layout inflates and on each toggle, and it applies either full brightness or the
 * saved value. While the light is on, it reposts itself every second. onPause switches the light
 * off and updates the button, so the next scheduled run restores the saved brightness.
 */
package test.wearlight;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ixdalio.flashlight.R;

public class FragmentLight extends Fragment {
    private ImageButton switchButton;

    /**
     * Window brightness from before the light took over; it is restored whenever the light is off.
     */
    private float oldBrightness;
    private boolean mLightOn=true;
    private Handler handler=new Handler();
    private LightRunnable lightRunnable=new LightRunnable();
	public FragmentLight() {
	}
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_light, null);
		
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WatchViewStub stub =(WatchViewStub) rootView.findViewById(R.id.watch_view_stub);

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            mLightOn=true;
            oldBrightness = lp.screenBrightness;
            // The button exists only after the stub has inflated its layout, so all button setup
            // waits for this callback.
            stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				switchButton = (ImageButton) stub.findViewById(R.id.text);


				handler.post(lightRunnable);
                // When on, the button shows the on icon on a white background; when off, the off
                // icon on black.
                switchButton.setImageResource(mLightOn?R.mipmap.bt_wear_on:R.mipmap.bt_wear_off);
                switchButton.setBackgroundColor(mLightOn ? Color.WHITE: Color.BLACK);

                switchButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						mLightOn = !mLightOn;
						handler.post(lightRunnable);
                        switchButton.setImageResource(mLightOn?R.mipmap.bt_wear_on:R.mipmap.bt_wear_off);
                        switchButton.setBackgroundColor(mLightOn ? Color.WHITE: Color.BLACK);
					}
				});
			}
		});

		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause();
		mLightOn = false;
        switchButton.setImageResource(mLightOn?R.mipmap.bt_wear_on:R.mipmap.bt_wear_off);
        switchButton.setBackgroundColor(mLightOn?Color.WHITE:Color.BLACK);

	}
    // Keeps the screen at full brightness while the light is on
    public class LightRunnable implements Runnable
    {
        @Override
        public void run() {
            if (getActivity()!=null && getActivity().getWindow()!=null && getActivity().getWindow().getAttributes()!=null) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // A value of 1 means full brightness.
                lp.screenBrightness = mLightOn ? 1f : oldBrightness;
                getActivity().getWindow().setAttributes(lp);
                if (mLightOn) {
                    // Reposting only while the light is on ends the loop on the first run after it
                    // is switched off.
                    handler.postDelayed(this, 1000);
                }
            }
        }
    }

}
