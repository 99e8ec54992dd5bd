/*
 * Reads accelerometer and magnetometer events, turns the latest pair into an azimuth and passes it
 * to the CompassView in its layout. onCreateView allocates the reading buffers and looks up both
 * sensors. If either sensor is missing, the view shows its no-compass image and neither sensor
 * field is set, so registration is skipped later. onResume requests the body sensors permission
 * when it is lacking and registers both listeners, and onPause unregisters them. Each event
 * overwrites its own sensor's latest reading before the orientation is recomputed from both
 * readings.
 */
package test.wearlight;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.flashlight.R;

public class FragmentCompass extends Fragment implements SensorEventListener {
    private CompassView compassView;

    private SensorManager mSensorManager;
    private Sensor mMagneticSensor,sensorAccelerometer;
	
	/**
	 * Latest x, y and z values of each sensor. Each array is written only by its own sensor's
	 * events and is combined with whatever the other array currently holds.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	
	/**
	 * The rotation and inclination matrices are 3x3, stored as nine floats each, which is the
	 * layout SensorManager.getRotationMatrix fills. matrixValues receives azimuth, pitch and roll.
	 */
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;

	public FragmentCompass() {
		// Empty constructor required for fragment subclasses
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.valuesAccelerometer = new float[3];
		this.valuesMagneticField = new float[3];
		
		this.matrixR = new float[9];
		this.matrixI = new float[9];
		this.matrixValues = new float[3];
		View rootView = inflater.inflate(R.layout.fragment_compass, null);
		compassView = (CompassView) rootView.findViewById(R.id.compass);

		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// A heading needs both sensors, so lacking either one counts as having no compass.
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null || mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			compassView.setSensorAvailability(false);
		} else {
			compassView.setSensorAvailability(true);
			sensorAccelerometer=mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagneticSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
        // The permission request does not wait for an answer, and the listener registration below
        // runs either way. Request code 312 is the code matched in onRequestPermissionsResult.
        int permissionCheck= ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BODY_SENSORS);
        Log.d("HELLOWEAR", Integer.toString(permissionCheck));
        if (permissionCheck!= PackageManager.PERMISSION_GRANTED)
        {
            Log.d("HELLOWEAR", "FUCKING PERMISSION MISSING. manifest");
            try
            {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.BODY_SENSORS}, 312);
            }
            catch(Exception e){
                Log.d("HELLOWEAR", "cant request");
            }
        }

        Log.d("HELLOWEAR", "should we register listener ?");
        // The sensor fields are null when onCreateView found one of the sensors missing.
        if (mMagneticSensor != null && sensorAccelerometer != null) {
            Log.d("HELLOWEAR", "yes");
            mSensorManager.registerListener(this,mMagneticSensor, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this,sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
            Log.d("HELLOWEAR", "listner registered");
        }

	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            // On the answer to the request made in onResume, the same two listeners are registered
            // if the permission was granted.
            case 312: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (mMagneticSensor != null && sensorAccelerometer != null) {
                        mSensorManager.registerListener(this, mMagneticSensor, SensorManager.SENSOR_DELAY_UI);
                        mSensorManager.registerListener(this,sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
                    }

                } else {
                    Log.d("HELLOWEAR", "NO PERMISSION GRANTED");
                }
                return;
            }

        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// Removes both listeners so no events arrive while the fragment is paused.
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            mSensorManager.unregisterListener(this, sensorAccelerometer);
            mSensorManager.unregisterListener(this, mMagneticSensor);
        }
	}


	
	
	////////// Listener
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			for(int i =0; i < 3; i++){
				this.valuesAccelerometer[i] = event.values[i];
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			for(int i =0; i < 3; i++){
				this.valuesMagneticField[i] = event.values[i];
			}			
			break;
        default:
            break;
		}
		
		// Recomputed on every event from the two latest readings. When this reports failure, for
		// example when gravity reads too weak, no new heading is passed and the view keeps its
		// previous headings.
		boolean success = SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField);
		
		if (success) {
			// matrixValues[0] is the azimuth in radians, from -pi to pi, which the view averages
			// before drawing it.
			SensorManager.getOrientation(matrixR, matrixValues);
			this.compassView.updateValuesMagneticField(matrixValues[0]);
		}
    }

}
