package com.ixviren.hujicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.ixviren.hujicam.main.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does (see README): prints the activity in front and saves a PNG of its window. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> front = Robolectric.buildActivity(SplashActivity.class).setup();
        for (Intent next; (next = shadowOf(front.get()).getNextStartedActivity()) != null; ) {
            String[] asked = next.getStringArrayExtra(NAMES);
            if (asked == null) {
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
        View window = front.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("In front: " + front.get().getClass().getName() + "\nWindow: " + png);
    }
}
