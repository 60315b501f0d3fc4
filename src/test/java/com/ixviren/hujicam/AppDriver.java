package com.ixviren.hujicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.ixviren.hujicam.main.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part for Start and the tests: starts the app as Android does and follows it. */
public final class AppDriver {
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private AppDriver() {
    }

    /** KujiApplication from the manifest, the launcher SplashActivity, then what it starts. */
    public static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup());
    }

    /** Starts each activity that the one in front starts, and allows each permission that it asks for. */
    public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> front)
            throws ClassNotFoundException {
        for (Intent next; (next = shadowOf(front.get()).getNextStartedActivity()) != null; ) {
            String[] asked = next.getStringArrayExtra(NAMES);
            if (asked == null) {
                if (next.getComponent() == null) {
                    continue;
                }
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                continue;
            }
            // A permission prompt: the user allows, and the activity resumes behind it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            front.pause();
            shadowOf(front.get()).receiveResult(next, Activity.RESULT_OK,
                    new Intent().putExtra(NAMES, asked).putExtra(RESULTS, new int[asked.length]));
            front.resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }
}
