/*
 * Drives the gallery end to end under Robolectric. Each test starts from a fresh install, takes
 * pictures through MainActivity's shutter, opens GalleryActivity with the films button, and then
 * uses the viewer dialog, selection mode, originals toggle, back navigation or imports. Every
 * helper tap idles the main looper, so a click's posted work has run before the next assertion.
 * Picture processing runs on the activity's background handler, whose looper is idled separately.
 * Results are checked through the picture repository, files on disk, started intents and the
 * latest toast or dialog.
 */
package com.ixviren.hujicam.main;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.ixviren.hujicam.AppDriver;
import com.ixviren.hujicam.R;
import com.ixviren.hujicam.main.details.PictureListFragment;
import com.ixviren.hujicam.model.Photo;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The activity in front; it is replaced through AppDriver.follow each time a tap starts a new
     * one.
     */
    private ActivityController<? extends Activity> front;

    @Before
    public void setUp() throws Exception {
        AppDriver.newInstall();
        System.clearProperty("kujicam.camera.frame"); // the camera gives its grey frame
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs what falls due.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Confirms the newest alert dialog with its positive button.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The shutter, in a new second (a picture's files are named by the second it is taken in). */
    private void shoot() throws Exception {
        MainActivity main = (MainActivity) front.get();
        // Sleeps to the next whole second (655 ms when the clock is at ...345 ms), so two shots in
        // a row never share a file name.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        tap(main.getWindow().getDecorView(), R.id.photoButton);
        // The capture is processed on the background looper; the main looper then gets 2 s for the
        // results posted back.
        shadowOf(main.getBackgroundHandler().getLooper()).idle();
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
    }

    /** Starts the app, takes the pictures and opens the gallery with the films button. */
    private GalleryActivity gallery(int pictures) throws Exception {
        // Each shot is a full shutter cycle; the films button then starts the gallery, and follow
        // brings it to the front.
        front = AppDriver.start();
        for (int i = 0; i < pictures; i++) shoot();
        tap(front.get().getWindow().getDecorView(), R.id.films);
        front = AppDriver.follow(front);
        return (GalleryActivity) front.get();
    }

    private static View item(GalleryActivity gallery, int position) {
        // getChildAt counts laid-out child views, so position indexes the visible rows.
        return ((RecyclerView) gallery.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** The stream of the share intent in the chooser the activity started. */
    private static Object shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The tests compare this value with a single Uri or with a list, depending on whether one
        // picture or a selection was shared.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getExtras().get(Intent.EXTRA_STREAM);
    }

    private static Uri provided(Photo photo) {
        // The content URI the app's file provider is expected to give for the developed image,
        // keyed by its file name.
        return Uri.parse("content://com.ixviren.hujicam.GenericFileProvider/pictures/KujiCam/" + new File(photo.getImagePath()).getName());
    }

    private static File publicCopy(Photo photo) {
        // Where saving puts a copy: a KujiCam folder under the public Pictures directory, with the
        // developed image's file name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "KujiCam/" + new File(photo.getImagePath()).getName());
    }

    private static void assertGone(Photo photo, List<Photo> photos) {
        assertFalse(photos.contains(photo));
        // All three stored files (original, developed image and preview) must be deleted too.
        for (String path : new String[] {photo.getOriginalPath(), photo.getImagePath(), photo.getPreviewPath()}) assertFalse(new File(path).exists());
    }

    /** A 40 x 20 JPEG, red left and blue right, with an EXIF orientation and date. */
    private static Uri picture(int orientation, String date) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 20 to 39 become blue, so the left half stays red.
        for (int x = 20; x < 40; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.BLUE);
        File file = AppDriver.jpeg(bitmap);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date);
        // saveAttributes rewrites the JPEG in place with the new tags.
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /** The imported picture was turned upright: 20 x 40, the colour of the picture's left side on top (or at the bottom). */
    private static void assertImported(Photo photo, boolean redOnTop) {
        // BitmapFactory ignores the EXIF orientation, so 20 x 40 proves the stored pixels
        // themselves were rotated.
        Bitmap original = BitmapFactory.decodeFile(photo.getOriginalPath());
        assertEquals(20, original.getWidth());
        assertEquals(40, original.getHeight());
        // Thresholds of 200 leave room for JPEG loss; pixel (10, 5) lies near the top and (10, 35)
        // near the bottom of the upright picture.
        assertEquals(redOnTop, Color.red(original.getPixel(10, 5)) > 200);
        assertEquals(redOnTop, Color.blue(original.getPixel(10, 35)) > 200);
        assertTrue(new File(photo.getImagePath()).exists());
        assertTrue(new File(photo.getPreviewPath()).exists());
        assertEquals("Picture imported.", ShadowToast.getTextOfLatestToast());
    }

    /** Whether the first grid thumbnail, once Glide has loaded it, shows the picture's original (a plain grey frame). */
    private static boolean showsOriginal(GalleryActivity gallery, Photo photo) throws Exception {
        ImageView thumb = item(gallery, 0).findViewById(R.id.image);
        // Polls up to 250 times at 20 ms, about 5 s of real time, since Glide loads off the main
        // thread.
        for (int i = 0; i < 250 && thumb.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // If polling times out, the drawable stays null and the test fails here.
        assertNotNull(thumb.getDrawable());
        Bitmap shown = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(shown));
        Bitmap original = BitmapFactory.decodeFile(photo.getOriginalPath());
        int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), b = original.getPixel(original.getWidth() / 2, original.getHeight() / 2);
        // Centres count as matching when the summed channel difference is under 12; the test
        // relies on the developed thumbnail differing by more.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    @Test
    public void sharedImageIsImportedRotatedWithItsDate() throws Exception {
        // EXIF orientation 6 means the stored image turns 90 degrees clockwise, so its left (red)
        // side ends up on top.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture(6, "2001:02:03 04:05:06"));
        int count = 0;
        // The same share intent reaches both activities in turn; the second import adds to the
        // first, hence the growing count.
        for (Class<? extends BaseActivity> receiver : Arrays.asList(MainActivity.class, GalleryActivity.class)) {
            ShadowToast.reset();
            BaseActivity activity = (BaseActivity) AppDriver.follow(Robolectric.buildActivity(receiver, share).setup()).get();
            // The import runs on the background looper and reports back on the main one.
            shadowOf(activity.getBackgroundHandler().getLooper()).idle();
            idle();
            List<Photo> photos = activity.pictureRepository.findAllPictures();
            assertEquals(++count, photos.size());
            // Both imports carry the same EXIF date, and it becomes the picture date.
            assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2001:02:03 04:05:06"), photos.get(0).getPictureDate());
            assertImported(photos.get(0), true);
        }
    }

    @Test
    public void viewerPagesSharesSavesAndDeletesThePictureInView() throws Exception {
        GalleryActivity gallery = gallery(2);
        List<Photo> photos = gallery.pictureRepository.findAllPictures();
        Photo newer = photos.get(0), older = photos.get(1);
        // The repository lists newest first, so the grid's first item is the second shot.
        assertTrue(newer.getCreatedAt().after(older.getCreatedAt()));
        item(gallery, 0).performClick();
        idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        View overlay = viewer.getWindow().getDecorView();
        tap(overlay, R.id.share);
        assertEquals(provided(newer), shared(gallery));
        ((ViewPager) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setCurrentItem(1);
        tap(overlay, R.id.share);
        assertEquals(provided(older), shared(gallery));
        // The copy is removed first, so the check below proves the save button made it again.
        assertTrue(publicCopy(older).delete()); // auto-save copied it at the shutter
        tap(overlay, R.id.save);
        assertTrue(publicCopy(older).exists());
        assertEquals("Picture saved to your gallery.", ShadowToast.getTextOfLatestToast());
        tap(overlay, R.id.trash);
        yes();
        assertFalse(viewer.isShowing());
        // The list fetched before the delete is expected to shrink, so it must reflect later
        // changes.
        assertEquals(1, photos.size());
        assertGone(older, photos);
        assertTrue(new File(newer.getImagePath()).exists());
        item(gallery, 0).performClick(); // the last item, without paging
        idle();
        viewer = ShadowDialog.getLatestDialog();
        tap(viewer.getWindow().getDecorView(), R.id.trash);
        yes();
        assertFalse(viewer.isShowing());
        assertGone(newer, photos);
    }

    @Test
    public void selectionDeletesSavesAndSharesTheSelectedPictures() throws Exception {
        GalleryActivity gallery = gallery(2);
        View root = gallery.getWindow().getDecorView();
        List<Photo> photos = gallery.pictureRepository.findAllPictures();
        Photo newer = photos.get(0), older = photos.get(1);
        tap(root, R.id.select);
        // Child 1 is the older picture; in selection mode a click marks it instead of opening the
        // viewer.
        item(gallery, 1).performClick();
        assertEquals(View.VISIBLE, item(gallery, 1).findViewById(R.id.selected).getVisibility());
        tap(root, R.id.trash);
        // Only the selected picture is deleted; the newer one stays.
        yes();
        assertEquals(1, photos.size());
        assertGone(older, photos);

        tap(root, R.id.select);
        tap(root, R.id.select_all);
        assertTrue(publicCopy(newer).delete());
        tap(root, R.id.save);
        // Saving a selection asks for confirmation first.
        yes();
        assertTrue(publicCopy(newer).exists());

        tap(root, R.id.select);
        // A fresh selection holds only the newer picture, so the stream is a one-item list.
        item(gallery, 0).performClick();
        tap(root, R.id.share);
        assertEquals(Collections.singletonList(provided(newer)), shared(gallery));
    }

    @Test
    public void originalsToggleNeedsPremium() throws Exception {
        GalleryActivity gallery = gallery(1);
        Photo photo = gallery.pictureRepository.findAllPictures().get(0);
        View root = gallery.getWindow().getDecorView();
        // Thumbnails start out showing the developed picture.
        assertFalse(showsOriginal(gallery, photo));
        tap(root, R.id.state);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tell_fiend)); // the invite dialog
        // Without premium the label does not change.
        assertEquals("Show originals", ((TextView) root.findViewById(R.id.state)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // With the express license set, the same button switches the grid to originals and
        // relabels itself.
        AppPreferences.setHasExpressLicense(true);
        tap(root, R.id.state);
        assertEquals("Show developed", ((TextView) root.findViewById(R.id.state)).getText().toString());
        assertTrue(showsOriginal(gallery, photo));
    }

    @Test
    public void backButtonReturnsToTheCamera() throws Exception {
        GalleryActivity gallery = gallery(0);
        tap(gallery.getWindow().getDecorView(), R.id.back);
        assertTrue(AppDriver.follow(front).get() instanceof MainActivity);
    }

    @Test
    public void backPressLeavesTheEditScreenThenTheGallery() throws Exception {
        GalleryActivity gallery = gallery(1);
        AppPreferences.setHasExpressLicense(true);
        item(gallery, 0).performClick();
        idle();
        // The manual button in the viewer replaces the picture list with the edit screen; the 1 s
        // idle lets that fragment change finish.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.manual);
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertFalse(gallery.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment_layout) instanceof PictureListFragment);
        // The first back press only returns to the list; the second finishes the activity.
        gallery.onBackPressed();
        idle();
        assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment_layout) instanceof PictureListFragment);
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pickedImageIsImportedRotatedWithItsDate() throws Exception {
        GalleryActivity gallery = gallery(0);
        View root = gallery.getWindow().getDecorView();
        tap(root, R.id.import_button); // asks to read the pictures: allowed
        // Once the permission prompt is handled, a second tap can start the picker.
        front = AppDriver.follow(front);
        tap(root, R.id.import_button);
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Orientation 8 turns the picture 90 degrees anticlockwise, which leaves its red side at
        // the bottom.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(8, "1999:12:31 23:58:07")));
        shadowOf(gallery.getBackgroundHandler().getLooper()).idle();
        idle();
        // The processing overlay must be hidden once the import is done.
        assertEquals(View.GONE, root.findViewById(R.id.processing).getVisibility());
        // The grid adapter holds just the one imported picture.
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        Photo photo = gallery.pictureRepository.findAllPictures().get(0);
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("1999:12:31 23:58:07"), photo.getPictureDate());
        assertImported(photo, false);
    }
}
