/*
 * Tests the crop screen with bitmaps from Robolectric's media store, whose size is fixed per URI.
 * The open helper starts ActivityCropImage on a content URI and waits for the CroppingImageView to
 * get its drawable. Rotating right swaps the bitmap's sides. The crop button ends with RESULT_OK
 * and a path to a written file. A large image is scaled down with no rotation applied.
 */
package com.ixdalio.android.util;

import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.ixdalio.android.view.CroppingImageView;
import com.ixdalio.spikemoreapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ActivityCropImageTest {

    /** Opens the screen on an image of this size and waits until it shows. */
    private static Activity open(String image, int width, int height) throws Exception {
        Uri uri = Uri.parse(image);
        // Robolectric's media store hands out an empty bitmap of the size given here.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        // The image URI travels as the intent's data, where the activity reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCropImage.class).setData(uri);
        Activity activity = Robolectric.buildActivity(ActivityCropImage.class, intent).setup().get();
        final CroppingImageView view = (CroppingImageView) activity.findViewById(R.id.image_to_crop);
        // The drawable is not set during setup, so the helper waits until the view has one before
        // returning.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() != null;
            }
        });
        return activity;
    }

    @Test
    public void showsRotatesAndCropsTheImage() throws Exception {
        Activity activity = open("content://media/external/images/media/7", 200, 100);
        CroppingImageView view = (CroppingImageView) activity.findViewById(R.id.image_to_crop);
        // A 200 × 100 image is small enough to be shown at its own width.
        assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // Rotating right turns the 200 × 100 bitmap into 100 × 200.
        activity.findViewById(R.id.rotate_right).performClick();
        Bitmap rotated = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());
        // Cropping the rotated 100 × 200 bitmap yields a result 100 px tall.
        assertEquals(100, view.cropImage().getHeight());

        // Crop ends the activity with RESULT_OK and a "path" extra; a file of nonzero length shows
        // the image was written.
        activity.findViewById(R.id.button_crop).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(new File(shadow.getResultIntent().getStringExtra("path")).length() > 0);
    }

    @Test
    public void aLargeImageWithNoStoredOrientationIsOnlyScaled() throws Exception {
        Activity activity = open("content://media/external/images/media/8", 2000, 1000);
        CroppingImageView view = (CroppingImageView) activity.findViewById(R.id.image_to_crop);
        // The shorter side comes down to 256 px at this density, and nothing turns it.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // 2000 × 1000 scaled so the 1000 px side becomes 256 keeps the 2:1 ratio: 2000 × 256 /
        // 1000 = 512.
        assertEquals(512, shown.getWidth());
        assertEquals(256, shown.getHeight());
    }
}
