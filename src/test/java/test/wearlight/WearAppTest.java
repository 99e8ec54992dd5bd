/*
 * Runs the Wear app's GridActivity under Robolectric. The light page's button toggles its colour
 * and the window brightness, and paging to row 0, column 1 reaches CompassView. The compass is fed
 * synthetic sensor events, or drawn with no sensor at all. compass() builds a fresh activity and
 * pages to the compass for each test that needs it.
 */
package test.wearlight;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.WindowManager;

import com.ixdalio.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Native graphics make Canvas really draw, which the pixel check in the last test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearAppTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);

    @Test
    public void theLightPageSwitchesTheScreenLightAndPagingReachesTheCompass() {
        GridActivity activity = Robolectric.buildActivity(GridActivity.class).setup().get();
        View button = activity.findViewById(R.id.text);
        idleFor(0);
        // At start the button is white and the window brightness is forced to full, 1f.
        assertEquals(Color.WHITE, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        button.performClick();
        // After a click and 1000 ms of looper time, the button must be black and the window back
        // on the system brightness. A second click brings full brightness back.
        idleFor(1000);
        assertEquals(Color.BLACK, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
        button.performClick();
        idleFor(0);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        ((GridViewPager) activity.findViewById(R.id.grid)).setCurrentItem(0, 1);
        idleFor(0);
        assertTrue(activity.findViewById(R.id.compass) instanceof CompassView);
    }

    private CompassView compass() {
        GridActivity activity = Robolectric.buildActivity(GridActivity.class).setup().get();
        ((GridViewPager) activity.findViewById(R.id.grid)).setCurrentItem(0, 1);
        idleFor(0);
        return (CompassView) activity.findViewById(R.id.compass);
    }

    @Test
    public void theRoseTurnsWithTheSensorsHeading() {
        // The permission and both sensors are in place before compass() builds the activity, so
        // anything the view registers at creation finds them.
        shadowOf(application).grantPermissions(Manifest.permission.BODY_SENSORS);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        CompassView compass = compass();

        // Lying flat, with the magnetic field pointing east of the phone's top.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {30f, 0f, -40f}).build());
        // For a flat phone with field (30,0,-40), SensorManager.getRotationMatrix gives R[1]=-1
        // and R[4]=0. getOrientation's azimuth is therefore atan2(-1, 0) = -π/2, and the newest
        // entry in the view's fifo must match it within 0.01.
        assertEquals(-Math.PI / 2, compass.fifo.getLast(), 0.01);
    }

    @Test
    public void withoutASensorTheNoCompassImageShows() {
        CompassView compass = compass();
        // No sensor was added here. The view must already be laid out, because createBitmap throws
        // for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888);
        compass.draw(new Canvas(bitmap));
        // The pixel at the horizontal centre, a fifth of the way down, must be #E53935.
        assertEquals(Color.parseColor("#E53935"), bitmap.getPixel(compass.getWidth() / 2, compass.getHeight() / 5));
    }
}
