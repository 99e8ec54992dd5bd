/*
 * Opens any activity by class name inside one JUnit run and dumps what it shows. The activity
 * system property picks the class, with the disclosure screen as the default. start() starts the
 * web services from the stubs package, builds the activity through full setup, drains the main
 * looper, then prints the decor view tree and draws it into a PNG named after the class. Because
 * it returns the activity, other tests can go on to check it.
 */
package com.ixdalio.flashlight;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner: Robolectric is this app's host here. Run it with
 * {@code mvn -q test -Dtest=Start -Dactivity=<activity class>}; it starts the web-service stand-in
 * and the activity, prints the view tree and writes target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Used when the activity property is not set, and by StartTest.
     */
    static final String DEFAULT_ACTIVITY = "com.ixdalio.flashlight.activities.DisclosureActivity";

    @Test
    public void start() throws Exception {
        start(System.getProperty("activity", DEFAULT_ACTIVITY));
    }

    /** Starts the web-service stand-in and the activity, prints its views and writes its screenshot. */
    public static Activity start(String activityClass) throws Exception {
        WebServices.start();
        // An unknown name fails here with ClassNotFoundException, and a class that is not an
        // Activity fails with ClassCastException from asSubclass.
        Class<? extends Activity> type = Class.forName(activityClass).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs the main-looper work posted during setup before the views are printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activityClass);
        print(root, "");
        // Each size is at least 1 because createBitmap rejects a zero width or height, which a
        // view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + type.getSimpleName() + ".png");
        // The result of mkdirs is ignored. If the folder cannot be made, opening the stream fails
        // instead.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screenshot: " + file.getPath());
        return activity;
    }

    /**
     * Prints one line for each view: its class, its id's resource entry name (or the raw number if
     * the id has none), quoted text for a TextView, and a mark for gone or invisible. Children are
     * printed two spaces deeper, but only under visible groups, so a hidden subtree shows as its
     * root line alone.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
