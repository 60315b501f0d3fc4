/*
 * Starts the app through AppDriver, which follows each started activity and grants each permission
 * request. It then draws the front activity's decor view into an ARGB bitmap, saves it as a PNG
 * and prints where it went.
 */
package com.ixviren.hujicam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does (see README): prints the activity in front and saves a PNG of its window. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> front = AppDriver.start();
        View window = front.get().getWindow().getDecorView();
        // Bitmap.createBitmap throws when the width or height is zero, so this line relies on
        // setup having laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute, so the printed location
        // can be opened as it stands.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, and Android ignores the quality argument for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("In front: " + front.get().getClass().getName() + "\nWindow: " + png);
    }
}
