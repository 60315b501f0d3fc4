package com.ixviren.hujicam.main.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixviren.hujicam.AppDriver;
import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.PictureRepository;
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.main.details.PictureListFragment;
import com.ixviren.hujicam.main.views.indicalotSeekBar.IndicatorSeekBar;
import com.ixviren.hujicam.main.views.manual.CropImageView;
import com.ixviren.hujicam.model.Adjustment;
import com.ixviren.hujicam.model.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    private FragmentActivity gallery;
    private Photo photo;

    /**
     * Takes a picture (light leaks off, so nothing random is drawn on it) of a red and a blue half with green
     * bands at two edges, opens it in the gallery's viewer and taps its manual button.
     */
    private PictureProcessingFragment openEditor() throws Exception {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) frame.setPixel(x, y, y < 60 || y >= 420 ? Color.GREEN : x < 320 ? Color.RED : Color.BLUE);
        }
        File file = AppDriver.jpeg(frame);
        System.setProperty("kujicam.camera.frame", file.getPath());
        AppDriver.newInstall();
        ActivityController<? extends Activity> main = AppDriver.start();
        main.get().findViewById(R.id.lightleak).performClick();
        main.get().findViewById(R.id.photoButton).performClick();
        final PictureRepository repository = AppPreferences.getPictureRepository();
        until(() -> !repository.findAllPictures().isEmpty());
        System.clearProperty("kujicam.camera.frame");
        photo = repository.findAllPictures().get(0);
        main.get().findViewById(R.id.films).performClick();
        gallery = (FragmentActivity) AppDriver.follow(main).get();
        return edit(true);
    }

    /** Opens the viewer on the picture and taps its manual button; without premium the prompt shows first. */
    private PictureProcessingFragment edit(boolean gate) throws Exception {
        ((RecyclerView) gallery.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        idle();
        View viewer = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        if (gate) {
            tap(viewer, R.id.manual);
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tell_fiend));
            assertTrue(fragment() instanceof PictureListFragment);
            AppPreferences.setHasExpressLicense(true);
        }
        tap(viewer, R.id.manual);
        return (PictureProcessingFragment) fragment();
    }

    private Fragment fragment() {
        return gallery.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment_layout);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) idle();
    }

    private static void tap(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        idle();
    }

    private static void tapItem(View root, int list, int position) throws InterruptedException {
        RecyclerView view = root.findViewById(list);
        view.scrollToPosition(position);
        idle();
        tap(view.findViewHolderForAdapterPosition(position).itemView, R.id.image);
    }

    private static void chooseRatio(View crop, int index) throws InterruptedException {
        tap(crop, R.id.ratio);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        idle();
    }

    static void drag(IndicatorSeekBar slider, float fraction) throws InterruptedException {
        float x = slider.getPaddingLeft() + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.getHeight() / 2f, 0));
        }
        idle();
    }

    private static Bitmap preview(PictureProcessingFragment editor) {
        return ((BitmapDrawable) ((ImageView) editor.getView().findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private static int pixel(Bitmap bitmap, float x, float y) {
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    /** The first colour is clearly redder and less blue than the second. */
    private static void assertRedThenBlue(int red, int blue) {
        assertTrue(Color.red(red) > Color.red(blue) + 50 && Color.blue(blue) > Color.blue(red) + 50);
    }

    private interface Step {
        void run() throws Exception;
    }

    private static void assertChanges(PictureProcessingFragment editor, Step step) throws Exception {
        Bitmap before = preview(editor).copy(Bitmap.Config.ARGB_8888, false);
        step.run();
        assertFalse(before.sameAs(preview(editor)));
    }

    @Test
    public void editsChangeThePreview() throws Exception {
        PictureProcessingFragment editor = openEditor();
        final View root = editor.getView(), tabs = root.findViewById(R.id.tabs);
        final IndicatorSeekBar slider = root.findViewById(R.id.slider);
        Bitmap shown = preview(editor);
        // the picture stands upright in the preview: the red half on top
        assertTrue(shown.getHeight() > shown.getWidth());
        assertRedThenBlue(pixel(shown, .5f, .3f), pixel(shown, .5f, .7f));
        tap(tabs, R.id.effecr_3d);
        assertChanges(editor, () -> drag(slider, .9f));
        tap(tabs, R.id.filters);
        assertChanges(editor, () -> tapItem(root, R.id.filters, 19));
        tap(tabs, R.id.lightleak);
        assertChanges(editor, () -> tapItem(root, R.id.lightleaks, 1));
        tap(tabs, R.id.grain);
        assertChanges(editor, () -> tapItem(root, R.id.grain, 1));
        tap(tabs, R.id.color_filters);
        assertChanges(editor, () -> tapItem(root, R.id.color_filters, 1));
        tap(tabs, R.id.date_stamp);
        assertChanges(editor, () -> tap(root.findViewById(R.id.date_stamp_layout), R.id.datestamp_switch));
        tap(tabs, R.id.adjust);
        for (int position = 2; position < 9; position++) {
            tapItem(root, R.id.adjust, position);
            assertChanges(editor, () -> drag(slider, .9f));
            tap(root, R.id.done);
        }
    }

    @Test
    public void cropAndSaveAreLoadedByTheNextEdit() throws Exception {
        PictureProcessingFragment editor = openEditor();
        tap(editor.getView(), R.id.crop);
        View crop = fragment().getView();
        chooseRatio(crop, 1);
        tap(crop, R.id.reset);
        assertEquals(new Rect(0, 0, 480, 640), ((CropImageView) crop.findViewById(R.id.cropImageView)).getCroppedRect());
        tap(crop, R.id.rotate_left);
        chooseRatio(crop, 9); // 16:9 of the turned picture: 640 x 360
        tap(crop, R.id.next);
        assertEquals(editor, fragment());
        Bitmap shown = preview(editor);
        assertEquals(16 * shown.getHeight(), 9 * shown.getWidth(), 16);
        assertRedThenBlue(pixel(shown, .75f, .5f), pixel(shown, .25f, .5f));
        View root = editor.getView();
        tapItem(root, R.id.filters, 19);
        tap(root.findViewById(R.id.tabs), R.id.adjust);
        tapItem(root, R.id.adjust, 2);
        drag((IndicatorSeekBar) root.findViewById(R.id.slider), .9f);
        tap(root, R.id.done);

        File image = new File(photo.getImagePath());
        long developed = image.lastModified();
        tap(root, R.id.save);
        assertEquals(editor, fragment());
        assertEquals(developed, image.lastModified());
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(gallery.getPackageName(), "com.android.vending");
        tap(root, R.id.save);
        until(() -> fragment() instanceof PictureListFragment);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(image));
        assertEquals(640, saved.getWidth());
        assertEquals(360, saved.getHeight());
        assertTrue(Color.green(pixel(saved, .25f, .05f)) < 200);
        assertEquals(400, BitmapFactory.decodeStream(new FileInputStream(photo.getPreviewPath())).getWidth());

        Adjustment.resetAll();
        editor = edit(false);
        assertEquals(80, (int) Adjustment.Brightness.getProgress());
        assertEquals(16 * editor.scaledBitmap.getHeight(), 9 * editor.scaledBitmap.getWidth(), 16);
        assertRedThenBlue(pixel(editor.scaledBitmap, .75f, .5f), pixel(editor.scaledBitmap, .25f, .5f));
        RecyclerView filters = editor.getView().findViewById(R.id.filters);
        assertEquals(View.VISIBLE, filters.findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void backWithUnsavedEditsAsksBeforeDiscarding() throws Exception {
        PictureProcessingFragment editor = openEditor();
        tapItem(editor.getView(), R.id.filters, 4);
        gallery.onBackPressed();
        idle();
        assertEquals(editor, fragment());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fragment() instanceof PictureListFragment);
    }

    @Test
    public void aPictureWithoutSavedSettingsIsEditedAndSaved() throws Exception {
        openEditor();
        gallery.onBackPressed();
        idle();
        final PictureRepository repository = AppPreferences.getPictureRepository();
        repository.runInTransaction(() -> repository.findPictureSettings(photo.getId()).deleteFromRealm());
        PictureProcessingFragment editor = edit(false);
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(gallery.getPackageName(), "com.android.vending");
        tap(editor.getView(), R.id.save);
        until(() -> fragment() instanceof PictureListFragment);
        assertTrue(fragment() instanceof PictureListFragment);
        assertNotNull(repository.findPictureSettings(photo.getId()));
    }

    @Test
    public void aPictureThatCannotBeReadIsReportedAndTheScreensAreLeft() throws Exception {
        PictureProcessingFragment editor = openEditor();
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(gallery.getPackageName(), "com.android.vending");
        String error = gallery.getString(R.string.error);
        assertTrue(new File(photo.getOriginalPath()).delete());
        tap(editor.getView(), R.id.save);
        until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(editor, fragment());
        ShadowToast.reset();
        // the crop screen cannot load it and goes back; the editor, built again, cannot either
        tap(editor.getView(), R.id.crop);
        until(() -> fragment() instanceof PictureListFragment);
        assertTrue(fragment() instanceof PictureListFragment);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void sliderReportsDrags() throws Exception {
        IndicatorSeekBar slider = new IndicatorSeekBar(RuntimeEnvironment.getApplication(), null);
        slider.setMin(-100f);
        slider.setMax(100f);
        slider.layout(0, 0, 200 + slider.getPaddingLeft() + slider.getPaddingRight(), 48);
        final StringBuilder heard = new StringBuilder();
        slider.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            public void onSeeking(IndicatorSeekBar seekBar, int progress) {
                heard.append("seeking ").append(progress);
            }

            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                heard.append(", stop ").append(seekBar.getProgress());
            }

            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
            }

            public void onProgressTextChanged(IndicatorSeekBar seekBar, int progress, String text, boolean fromUser) {
            }
        });
        slider.setProgress(10f);
        drag(slider, .75f);
        assertEquals("seeking 50, stop 50", heard.toString());
    }
}
