package com.ixviren.hujicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.main.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part for Start and the tests: starts the app as Android does and follows it. */
public final class AppDriver {
    /**
     * The platform puts NAMES on the intent behind a permission request, so its presence marks a
     * prompt. RESULTS carries the answers back.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private AppDriver() {
    }

    /**
     * A new process on the preferences as they stand (empty in a new test: a fresh install). Robolectric keeps
     * static fields from test to test, so AppPreferences' caches and the database stand-in start empty again,
     * and KujiApplication starts again.
     */
    public static void newInstall() throws Exception {
        for (Field f : AppPreferences.class.getDeclaredFields()) {
            // Every other non-final field must accept null: any other primitive type would make
            // set throw. transientFlag gets false whatever its type.
            if (!Modifier.isFinal(f.getModifiers()) && !f.getName().equals("rewardDurationMillis")) {
                f.setAccessible(true);
                f.set(null, f.getType() == long.class ? (Object) 0L : f.getType() == boolean.class
                        || f.getName().equals("transientFlag") ? (Object) false : null);
            }
        }
        // Cleared together with the preference caches, so nothing from an earlier test remains.
        Field stores = io.realm.Realm.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
        // FileProvider keeps the folders of the first test it served (each test has its own).
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // Runs after the resets, so the application starts on the emptied state.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** KujiApplication from the manifest, the launcher SplashActivity, then what it starts. */
    public static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup());
    }

    /** Starts each activity that the one in front starts, and allows each permission that it asks for. */
    public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> front)
            throws ClassNotFoundException {
        // Loops until the activity in front starts nothing more. Each new front is checked in
        // turn.
        for (Intent next; (next = shadowOf(front.get()).getNextStartedActivity()) != null; ) {
            String[] asked = next.getStringArrayExtra(NAMES);
            if (asked == null) {
                // Intents without a component, such as links, have nothing to build and are
                // skipped.
                if (next.getComponent() == null) {
                    continue;
                }
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                continue;
            }
            // A permission prompt: the user allows, and the activity resumes behind it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // The result is delivered between pause and resume, as the platform does after a
            // dialog.
            front.pause();
            shadowOf(front.get()).receiveResult(next, Activity.RESULT_OK,
                    new Intent().putExtra(NAMES, asked).putExtra(RESULTS, new int[asked.length]));
            front.resume();
        }
        // Runs the work the last activity posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    /** The picture as a JPEG file, as a camera or another app would hand it over. */
    public static File jpeg(Bitmap picture) throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
