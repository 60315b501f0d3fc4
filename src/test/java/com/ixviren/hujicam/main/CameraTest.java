/*
 * Tests the camera screen through the real activity. setUp starts from a fresh install, clears the
 * SoundPlayer singleton and writes a JPEG whose left half is red and right half blue. It points
 * the kujicam.camera.frame system property at that file and starts the app up to MainActivity. tap
 * clicks a view and then drains the main looper. settle lets time pass and drains the background
 * handler's looper, where capture work is done, and then the main looper again. The tests cover
 * the shutter, timer, toggles, filter and colour pickers, settings, info, sound, rotation maths
 * and date stamp digits.
 */
package com.ixviren.hujicam.main;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.ixviren.hujicam.AppDriver;
import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.SoundPlayer;
import com.ixviren.hujicam.model.Photo;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ActivityController<? extends Activity> front;
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppDriver.newInstall();
        // Static fields outlast a test, so the singleton is cleared here. The next getInstance
        // then makes a new SoundPool, and each test watches only its own pool.
        ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
        // The camera sees a frame whose left half is red and right half blue.
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (int x = 320; x < 640; x++) for (int y = 0; y < 480; y++) frame.setPixel(x, y, Color.BLUE);
        File file = AppDriver.jpeg(frame);
        System.setProperty("kujicam.camera.frame", file.getPath());
        front = AppDriver.start();
        main = (MainActivity) front.get();
    }

    @After
    public void tearDown() {
        // The property is cleared so this test's frame file does not carry over into later tests.
        System.clearProperty("kujicam.camera.frame");
    }

    /** Lets ms pass on the main thread, then waits for the background thread's work. */
    private void settle(long ms) {
        // The main clock moves first so delayed posts run. The background queue drains next, and
        // the main looper drains last for the results posted back from it.
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
        shadowOf(main.getBackgroundHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        // The tests compare the resource id each icon was made from, not its pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Bitmap decode(String path) throws Exception {
        return BitmapFactory.decodeStream(new FileInputStream(path));
    }

    private List<Photo> photos() {
        return main.pictureRepository.findAllPictures();
    }

    @Test
    public void shutterTakesDevelopedPicture() throws Exception {
        tap(R.id.color_filter);
        // The circles run in reverse order of theme, so this circle stores theme 4, which the
        // repository notes as "BW".
        tap(R.id.color_filter_layout0); // Black & White
        tap(R.id.lightleak); // off: no random leak or dust

        tap(R.id.photoButton);
        settle(2000);

        assertEquals(1, photos().size());
        Photo photo = photos().get(0);
        // Turned right: the left (red) half is now on top.
        Bitmap original = decode(photo.getOriginalPath());
        // The 640 x 480 frame is stored as 480 x 640, turned a quarter turn.
        assertEquals(480, original.getWidth());
        assertEquals(640, original.getHeight());
        // Point (240,100) lies in the upper half and must be red. Point (240,540) lies in the
        // lower half and must be blue.
        assertTrue(Color.red(original.getPixel(240, 100)) > 200 && Color.blue(original.getPixel(240, 100)) < 60);
        assertTrue(Color.blue(original.getPixel(240, 540)) > 200 && Color.red(original.getPixel(240, 540)) < 60);
        // Developed in black and white, the date stamp up the lower left edge.
        Bitmap developed = decode(photo.getImagePath());
        int grey = developed.getPixel(240, 100);
        // In grey, red and blue differ by less than 10, and the red above 30 shows the pixel is
        // not black.
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 10 && Color.red(grey) > 30);
        // On row 556, the pixel at x = 64, near the left edge, must be over 30 redder than the one
        // at the centre x = 240. That difference is where the stamp lies.
        assertTrue(Color.red(developed.getPixel(64, 556)) > Color.red(developed.getPixel(240, 556)) + 30);
        // Only the preview's height, 400 px, is checked.
        assertEquals(400, decode(photo.getPreviewPath()).getHeight());
        assertEquals("BW", main.pictureRepository.findPictureSettings(photo.getId()).getNote());
        // Auto-save copies the developed picture to the public folder.
        File pub = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "KujiCam/" + new File(photo.getImagePath()).getName());
        assertTrue(pub.isFile());
    }

    @Test
    public void selfTimerCountsDownThenShoots() {
        // Starting from off, each tap moves the timer through 3, 10 and 0 seconds and then back to
        // 3, which stays set for the shot below.
        for (int icon : new int[] {R.drawable.timer_3, R.drawable.timer_10, R.drawable.timer_0, R.drawable.timer_3}) {
            tap(R.id.timer);
            assertEquals(icon, icon(R.id.timer));
        }
        ShadowChoreographer.setPaused(true); // the clock moves only as the test says: the digits fade frame by frame
        tap(R.id.photoButton);
        Dialog countdown = ShadowDialog.getLatestDialog();
        TextView text = (TextView) ((ViewGroup) countdown.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("3", text.getText().toString());
        // One second in, the digit reads 2 and no picture exists yet.
        settle(1000);
        assertEquals("2", text.getText().toString());
        assertTrue(photos().isEmpty());
        // Three seconds in, the countdown dialog has closed. By five seconds, one picture is
        // stored.
        settle(2000);
        assertFalse(countdown.isShowing());
        settle(2000);
        assertEquals(1, photos().size());

        tap(R.id.photoButton);
        countdown = ShadowDialog.getLatestDialog();
        ((ViewGroup) countdown.findViewById(R.id.custom)).getChildAt(0).performClick();
        assertFalse(countdown.isShowing());
        settle(5000);
        assertEquals(1, photos().size());
    }

    @Test
    public void flashAndLightLeakToggles() {
        tap(R.id.flash_bg);
        assertEquals(R.drawable.flash_on, icon(R.id.flash));
        tap(R.id.flash_bg);
        assertEquals(R.drawable.flash_off, icon(R.id.flash));
        tap(R.id.lightleak);
        assertFalse(prefs.getBoolean("KEY_LIGHTLEAK_EFFECT_ENABLED", true));
        assertEquals(main.getString(R.string.lightleak_effect_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.lightleaks_off, icon(R.id.lightleak));
    }

    @Test
    public void colourFilterPickerStoresTheme() {
        int[] circles = {R.id.color_filter_layout4, R.id.color_filter_layout3, R.id.color_filter_layout2,
                R.id.color_filter_layout1, R.id.color_filter_layout0};
        for (int theme = 0; theme < 5; theme++) {
            tap(R.id.color_filter);
            // Theme t is chosen with circles[t]. That circle is visible when the picker opens and
            // hidden once it is the stored theme.
            assertEquals(View.VISIBLE, main.findViewById(circles[theme]).getVisibility());
            tap(circles[theme]);
            assertEquals(theme, prefs.getInt("KEY_FILTER_THEME_ID_V2", -1));
            assertEquals(View.INVISIBLE, main.findViewById(circles[theme]).getVisibility());
        }
    }

    @Test
    public void colourThemeOtherThanYellowNeedsPremium() {
        tap(R.id.color_theme);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.green).performClick();
        // Without premium, tapping green stores nothing (-1 is the default passed in) and opens a
        // dialog that has a buy button.
        assertEquals(-1, prefs.getInt("KEY_COLOR_THEME_INDEX", -1));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buy));
        AppPreferences.setHasExpressLicense(true);
        picker.findViewById(R.id.green).performClick();
        // With the express licence, green is stored as index 1, the picker closes, and the
        // minimize icon is tinted with SRC_IN.
        assertEquals(1, prefs.getInt("KEY_COLOR_THEME_INDEX", -1));
        assertFalse(picker.isShowing());
        assertEquals(new PorterDuffColorFilter(main.getColor(R.color.theme_color_green), PorterDuff.Mode.SRC_IN),
                ((ImageView) main.findViewById(R.id.minimize)).getColorFilter());
    }

    @Test
    public void settingsDialogStoresEachSetting() {
        tap(R.id.settings);
        Dialog settings = ShadowDialog.getLatestDialog();
        // Each row gives the spinner, the position to select, the preference key and the value
        // expected in storage. Position 1 of the year spinner is last year.
        Object[][] spinners = {{R.id.date_stamp_format, 1, "KEY_DATE_STAMP_FORMAT", "MM dd yy"},
                {R.id.date_stamp_year, 1, "KEY_DATE_STAMP_YEAR", Calendar.getInstance().get(Calendar.YEAR) - 1},
                {R.id.filter_theme, 3, "KEY_FILTER_THEME_ID_V2", 3},
                {R.id.front_camera_correction, 2, "KEY_FRONT_CAMERA_CORRECTION", -90},
                {R.id.back_camera_correction, 3, "KEY_BACK_CAMERA_CORRECTION", 180}};
        for (Object[] s : spinners) {
            ((Spinner) settings.findViewById((Integer) s[0])).setSelection((Integer) s[1]);
            shadowOf(Looper.getMainLooper()).idle();
            // getAll returns the stored object, so the value type (String or Integer) must match
            // as well as the value.
            assertEquals((String) s[2], s[3], prefs.getAll().get(s[2]));
        }
        Object[][] boxes = {{R.id.torch_flash, "KEY_TORCH_FLASH"}, {R.id.auto_save, "KEY_AUTO_SAVE_PHOTOS"},
                {R.id.date_stamp_enabled, "TIME_STAMP_ACTIVE"}, {R.id.date_stamp_movable, "KEY_DATE_STAMP_AT_BOTTOM"},
                {R.id.date_leading_zeros, "KEY_DATE_SHOW_LEADING_ZERO"}, {R.id.invert, "KEY_MIRROR_FEATURE_ENABLED"},
                {R.id.effect_lightleak, "KEY_LIGHTLEAK_EFFECT_ENABLED"}, {R.id.effect_3d, "KEY_3D_EFFECT_ENABLED"},
                {R.id.high_res, "KEY_USE_HIGH_RESOLUTION"}};
        for (Object[] b : boxes) {
            CheckBox box = settings.findViewById((Integer) b[0]);
            box.performClick();
            // The default passed in is the opposite of the box's state, so a missing key fails the
            // check.
            assertEquals((String) b[1], box.isChecked(), prefs.getBoolean((String) b[1], !box.isChecked()));
        }
        settings.findViewById(R.id.close).performClick();
        assertFalse(settings.isShowing());
    }

    @Test
    public void infoDialogAndFilmsButton() throws Exception {
        tap(R.id.info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("2.7.2", ((TextView) info.findViewById(R.id.version)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.express).getVisibility());
        info.dismiss();
        tap(R.id.films);
        // The films button finishes the main activity. follow then builds the activity it started,
        // which must be the gallery.
        assertTrue(main.isFinishing());
        assertTrue(AppDriver.follow(front).get() instanceof GalleryActivity);
    }

    @Test
    public void shutterSoundPlaysOnceLoadedAndFollowsSoundToggle() {
        // The pool is read from the singleton by reflection so its playbacks can be counted.
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(main), "soundPool");
        tap(R.id.photoButton);
        settle(2000);
        // The sound has not loaded yet, so the first shot plays nothing.
        assertTrue(shadowOf(pool).getResourcePlaybacks(R.raw.shutter_sound).isEmpty());
        shadowOf(pool).notifyResourceLoaded(R.raw.shutter_sound, true);
        tap(R.id.photoButton);
        settle(2000);
        // A volume key is a shutter too; the last sound is stopped and the shutter sounds again.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle(2000);
        // After loading, the tap and the volume key each play the sound once, which makes two
        // plays.
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.shutter_sound).size());
        tap(R.id.sound);
        assertFalse(prefs.getBoolean("KEY_SOUND_ENABLED", true));
        assertEquals(R.drawable.sound_off, icon(R.id.sound));
        tap(R.id.photoButton);
        settle(2000);
        // With sound off, a fourth shot is taken without a play, so the count stays at 2 while
        // four pictures are stored.
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.shutter_sound).size());
        assertEquals(4, photos().size());
    }

    @Test
    public void captureRotationIsNeverNegative() throws Exception {
        // The private method takes the camera rotation, a front flag and a tablet flag, and reads
        // the back correction from the preferences.
        Method rotation = MainActivity.class.getDeclaredMethod("computeCaptureRotation", int.class, boolean.class, boolean.class);
        rotation.setAccessible(true);
        // {camera rotation, front, tablet, back correction, expected}
        int[][] cases = {{0, 0, 0, 0, 90}, {0, 1, 0, 0, 270}, {90, 1, 0, 0, 180}, {0, 0, 1, 0, 270}, {0, 0, 1, -90, 180}};
        for (int[] c : cases) {
            AppPreferences.setBackCameraCorrection(c[3]);
            assertEquals(Arrays.toString(c), c[4], rotation.invoke(main, c[0], c[1] == 1, c[2] == 1));
        }
    }

    @Test
    public void nearestRotationPicksClosestEquivalentAngle() {
        // The result is the angle equal to the first argument modulo 360 that lies nearest the
        // second. For example, 90 near 370 gives 450, 0 near 270 gives 360, and 270 near 0 gives
        // -90.
        assertEquals(450, (int) ImageFiles.nearestRotation(90, 370));
        assertEquals(350, (int) ImageFiles.nearestRotation(350, 370));
        assertEquals(360, (int) ImageFiles.nearestRotation(0, 270));
        assertEquals(-90, (int) ImageFiles.nearestRotation(270, 0));
    }

    @Test
    public void dateStampDigits() {
        // The second argument chooses the digit set, using the same values getFilterMode returns
        // below.
        assertEquals(R.drawable.kuji_digit_7, FilterHelper.digitResourceId("7", 2));
        assertEquals(R.drawable.kuji_digit_apostrof, FilterHelper.digitResourceId("'", 2));
        assertEquals(R.drawable.kudak_digit_space, FilterHelper.digitResourceId(" ", 1));
        // Kudak (theme 2) stamps with its own digits, the other themes with Kuji's; no stamp when it is off.
        AppPreferences.setFilterThemeId(2);
        assertEquals(1, FilterHelper.getFilterMode());
        AppPreferences.setFilterThemeId(1);
        assertEquals(2, FilterHelper.getFilterMode());
        AppPreferences.setTimeStampActive(false);
        assertEquals(0, FilterHelper.getFilterMode());
    }
}
