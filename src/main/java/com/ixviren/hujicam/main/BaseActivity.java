/*
 * Base activity that owns a single blocking progress dialog, routes the back button through an
 * optional listener, checks and requests storage permission, and imports a picked image into the
 * app's picture store. Subclasses supply the background Handler used for import work and may set
 * orientation, which the progress dialog is built with. Import decodes the image on the calling
 * thread, rotates and saves it on the background handler, and reports success with a toast posted
 * back to the UI thread.
 */
package com.ixviren.hujicam.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.PictureRepository;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Only one dialog is tracked. showProgress dismisses the previous dialog first, so none is
     * left showing without a reference.
     */
    private android.support.v7.app.AlertDialog loadingDialog;
    /**
     * Null until a subclass sets it, and passed to DialogHelper whenever a progress dialog is
     * built.
     */
    protected Integer orientation;
    public PictureRepository pictureRepository;
    /**
     * Import work is posted to this handler, so subclasses must return one attached to a running
     * thread.
     */
    protected abstract Handler getBackgroundHandler();

    protected UpdateListener backPressListener;

    public void showProgress() {
        dismissProgress();
        loadingDialog = DialogHelper.createProgressDialog(this, orientation);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissProgress() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the UI thread. The delayed dismiss closes whichever dialog is current at
     * that moment, including one shown later by another call.
     */
    public void showProgressTimed(Integer delayMillis) {
        showProgress();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog from outliving its window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean hasStoragePermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        // Request code 2 identifies this request when the result arrives in
        // onRequestPermissionsResult.
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * An empty hook that subclasses may override.
     */
    public void onStorageReady() {

    }

    @Override
    public void onBackPressed() {
        // The listener releases first and then decides through isReady. If it is ready, it
        // refreshes and the activity stays; otherwise normal back handling runs. A BaseFragment
        // that keeps the default isReady of false always lets back proceed.
        if (backPressListener != null) {
            boolean readyToRefresh;
            backPressListener.release();
            readyToRefresh = backPressListener.isReady();
            if (readyToRefresh) {
                backPressListener.refresh();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void setBackPressListener(UpdateListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * The bitmap is decoded on the calling thread. An IOException or NullPointerException during
     * decoding or EXIF reading is logged and sent to Crashlytics, and a resulting null bitmap ends
     * in an error toast.
     */
    protected void importImage(Uri imageUri) {
        Bitmap bitmap = null;
        android.media.ExifInterface exif = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            exif = ImageFiles.readExif(this, imageUri);

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
        int rotationAngle = 0;
        String dateString = null;
        Date date = null;
        if (exif != null) {
            // EXIF orientation values: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270
            int exifOrientation = exif.getAttributeInt("Orientation", android.media.ExifInterface.ORIENTATION_NORMAL);
            if (exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
            // Read only when EXIF data is present, so an image without metadata is saved with a
            // null date.
            dateString = exif.getAttribute("DateTimeOriginal");
        }

        if (dateString != null) {
            // Uses the colon-separated EXIF date layout. A string that fails to parse leaves date
            // null, and the import continues.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            try {
                date = sdf.parse(dateString);
                System.out.println("Date ->" + date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        Log.d("Import", "Image  Selected");
        Log.d("Import", "Image  Selected");

        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), R.string.picture_save_error, Toast.LENGTH_SHORT).show();
        } else {


            // These copies are needed because the anonymous Runnable may only capture effectively
            // final locals, and bitmap, rotationAngle and date are reassigned above.
            Bitmap finalBitmap = bitmap;
            int finalRotationAngle = rotationAngle;
            Date finalDate = date;
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d("Import", "Start Processing");
                    // The rotated bitmap is saved on the background handler. runOnUiThread moves
                    // the success toast to the UI thread, whichever thread saveCapturedPhoto
                    // completes on.
                    MainActivity.saveCapturedPhoto(FilterHelper.rotateBitmapJni(finalRotationAngle, finalBitmap, false), BaseActivity.this, pictureRepository, null, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            if (BaseActivity.this != null) {
                                BaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BaseActivity.this, R.string.import_successful, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    }, finalDate);
                    Log.d("Import", "End Processing");

                }
            });
        }
    }
}
