/*
 * Runs the camera screen: it wires the on-screen controls and volume keys to a CameraView, asks
 * for camera and storage permissions on resume, and turns each captured JPEG into saved photo
 * files plus a repository record. A capture starts in takePicture, may wait for a countdown
 * dialog, sets the flash in captureImage, and ends in cameraCallback, which computes a rotation
 * and hands decoding and saving to one background thread through saveCapturedPhoto. The shutter
 * button's click listener is removed at the start of each attempt and restored by delayed
 * runnables, while cameraReady and volumeKeyReleased gate the volume-key path.
 */
package com.ixviren.hujicam.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.model.Photo;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.PictureRepository;
import com.ixviren.hujicam.camera.SoundPlayer;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The orientation field read in computeIconRotation and the updateOrientation hook overridden
 * below are inherited from OrientationActivity; this class is also the click listener for most
 * controls, dispatching on view id in onClick.
 */
public class MainActivity extends OrientationActivity implements View.OnClickListener {

    private ConstraintLayout mainLayout;
    private ImageView flashButton;
    private ImageView timerButton;
    private ImageView soundButton;
    private ImageButton photoButton;
    private ImageView cameraSwitchButton;
    private ImageView settingsButton;
    private ImageView colorFilterButton;

    private ImageView minimizeButton;
    private ImageView lightLeakButton;
    /**
     * Toggled only through the flash_bg view and read when a capture starts; onPictureTaken
     * switches the camera's flash off but leaves this flag set, so the next capture sets the flash
     * mode again.
     */
    private boolean flashOn = false;
    /**
     * Cleared only when camera permission is granted on API 23 and the activity relaunches itself;
     * after that, onResume no longer starts the preview and onDestroy skips closing the picture
     * repository for this instance.
     */
    private boolean shouldRequestCamera = true;
    /**
     * Set to false when the gallery is opened, so onDestroy leaves the picture repository open.
     */
    private boolean active = true;

    /**
     * Both sets are filled from the layout only on API 21 and above; the alternate one is applied
     * to mainLayout in onCreate.
     */
    private ConstraintSet constraintSetDefault = new ConstraintSet();
    private ConstraintSet constraintSetAlternate = new ConstraintSet();
    private CameraView cameraView;
    private SoundPlayer soundManager;
    private View colorFilterLayout4;
    private View colorFilterLayout3;
    private View colorFilterLayout2;
    private View colorFilterLayout1;
    private View colorFilterLayout0;
    /**
     * Static, so the white-icon choice and the alphas (0 to 255, where 100 is partly transparent
     * and 255 opaque) are shared by every instance; onCreate resets the white flag to false.
     */
    private static Boolean whiteFlashIcon = false;
    private static Integer whiteFlashAlpha = 100;
    private static Integer flashAlpha = 255;
    private Snackbar snackbar;

    /**
     * True between onResume and onPause; a countdown that finishes while the activity is paused
     * takes no picture.
     */
    private boolean resumed;
    /**
     * Set after the feedback dialog; checked only by the dialog chain in onCreate.
     */
    private boolean warningShown;
    private View.OnClickListener viewportClickListener;
    /**
     * Gates volume-key captures: onKeyDown clears it, and the delayed runnables after a capture, a
     * camera switch or a dismissed countdown set it back.
     */
    private boolean cameraReady = true;
    private ImageView flashBackground;

    private KujiApplication app;
    private Handler backgroundHandler;
    /**
     * Allows one capture per volume-key press; onKeyDown clears it and only onKeyUp sets it again,
     * so key repeats while the key is held are ignored.
     */
    private boolean volumeKeyReleased = true;
    /**
     * The running countdown, if any; dismissed in onPause and nulled by its own dismiss listener.
     */
    private Dialog countdownDialog;
    /**
     * Set when the activity is constructed and not changed in this class, so isKeyBlocked ignores
     * non-volume keys for the first 2000 ms.
     */
    private Date lastPressTime = new Date();
    /**
     * Window brightness before a front-camera screen flash, restored 500 ms later by captureImage.
     */
    private float savedBrightness;
    /**
     * Computed in onCreate by isInstalledFromStore; true until then.
     */
    public boolean installedFromStore = true;

    /**
     * Builds the screen in order: sound player and camera view, shared-image import, listeners,
     * constraints, camera callback, repository reconnect, campaign start, then at most one startup
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MainActivity", "onCreate Start");
        super.onCreate(savedInstanceState);
        this.app = (KujiApplication) getApplicationContext();
        installedFromStore = isInstalledFromStore(getApplicationContext());
        setContentView(R.layout.activity_main);
        soundManager = SoundPlayer.getInstance(this);
        cameraView = (CameraView) findViewById(R.id.viewport);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // pictureRepository is inherited; it must be assigned here before importImage and the
        // camera callback use it.
        pictureRepository = AppPreferences.getPictureRepository();

        // Only an ACTION_SEND intent with a MIME type imports its stream extra as an image; any
        // other launch intent is ignored here.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            importImage(imageUri);
        }

        // Tapping the preview closes the filter picker by restoring the main controls.
        viewportClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainControls();
            }
        };

        cameraView.setOnPreviewClickListener(viewportClickListener);
        findViewById(R.id.films).setOnClickListener(this);

        photoButton = (ImageButton) findViewById(R.id.photoButton);
        lightLeakButton = (ImageView)findViewById(R.id.lightleak);
        cameraSwitchButton = (ImageView) findViewById(R.id.camera_switch);
        soundButton = (ImageView) findViewById(R.id.sound);
        soundButton.setOnClickListener(this);
            timerButton = (ImageView) findViewById(R.id.timer);
        timerButton.setOnClickListener(this);


        colorFilterLayout0 = findViewById(R.id.color_filter_layout0);
        colorFilterLayout0.setOnClickListener(this);

        colorFilterLayout1 = findViewById(R.id.color_filter_layout1);
        colorFilterLayout1.setOnClickListener(this);

        colorFilterLayout2 = findViewById(R.id.color_filter_layout2);
        colorFilterLayout2.setOnClickListener(this);

        colorFilterLayout3 = findViewById(R.id.color_filter_layout3);
        colorFilterLayout3.setOnClickListener(this);

        colorFilterLayout4 = findViewById(R.id.color_filter_layout4);
        colorFilterLayout4.setOnClickListener(this);
        updateTimerIcon(AppPreferences.getTimerIndex());
        findViewById(R.id.color_theme).setOnClickListener(this);
        // The stored timer index is reset to 0 right after the icon was drawn from it, and the
        // icon is redrawn, so each launch starts with no countdown.
        AppPreferences.setTimerIndex(0);
        updateTimerIcon(0);
        settingsButton = (ImageView) findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);

        colorFilterButton = (ImageView) findViewById(R.id.color_filter);
        colorFilterButton.setOnClickListener(this);

        updateLightLeakIcon();
        updateSoundIcon();
        findViewById(R.id.info).setOnClickListener(this);
        minimizeButton = (ImageView) findViewById(R.id.minimize);
        flashBackground = (ImageView) findViewById(R.id.flash_bg);
        updateColorThemeTint();
        minimizeButton.setOnClickListener(this);
        findViewById(R.id.camera_switch).setOnClickListener(this);
        lightLeakButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        photoButton.setSoundEffectsEnabled(false);

        mainLayout = (ConstraintLayout) findViewById(R.id.main);
        // On API 21 and above both constraint sets are cloned from the layout; below that no clone
        // is made and the preview tap listener is removed, so tapping the preview does not close
        // the filter picker.
        if (Build.VERSION.SDK_INT >= 21) {

            constraintSetDefault.clone(this, R.layout.activity_main);
            constraintSetAlternate.clone(this, R.layout.activity_main);

        } else {
            cameraView.setOnPreviewClickListener(null);

        }
        constraintSetAlternate.applyTo(mainLayout);


        flashButton = (ImageView) findViewById(R.id.flash);
        // Taps on the flash background view, not on flashButton itself, toggle the flash.
        flashBackground.setOnClickListener(this);


        if (cameraView != null) {
            // Camera errors, open and close events and captured JPEG bytes all arrive through this
            // callback.
            cameraView.addCallback(cameraCallback);
        }

        // Reconnected when not open, so the dialogs and captures below can use it.
        if (!pictureRepository.isOpen()) {
            pictureRepository.reconnect();
        }
        Log.d("MainActivity", "Feedback Shown"+ AppPreferences.isFeedbackShown());
        // A discount campaign starts after at least 10 launches when the user has no premium, no
        // campaign is running, no campaign date is set and the campaign price is cheaper.
        if (AppPreferences.getLaunchCount() >= 10 &&
                !AppPreferences.hasPremium() &&
                !AppPreferences.isCampaignActive() &&
                AppPreferences.isCampaignDateUnset() &&
                AppPreferences.isPremiumCampaignCheaper()) {
            AppPreferences.startCampaign();
        }


        // The branches form a priority chain, so at most one startup dialog appears per onCreate.
        // Each branch sets the flag its own condition tests before showing its dialog.
        if (!AppPreferences.hasPremium() && AppPreferences.isCampaignActive() && !AppPreferences.isCampaignBeenShown()) {
            Log.d("MainActivity", "Purchase Dialog is Shown");
            AppPreferences.setCampaignBeenShown(true);
            final AlertDialog dialog = DialogHelper.showPremiumDialog(this);

            // The application-level callback is cleared when the dialog closes, so later calls no
            // longer reach a dismissed dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    app.setCallback((ActionCallback) null);
                }
            });
            // Registered on the application through setCallback; when called, it fills the buy
            // button with the campaign price and the banner with the discount, but only while the
            // dialog is still showing.
            final ActionCallback purchaseCallback = new ActionCallback() {
                @Override
                public void onComplete() {
                    if (dialog != null && dialog.isShowing()) {
                        String priceText = AppPreferences.getPremiumCampaignPrice();
                        Button btnBuy = (Button) dialog.findViewById(R.id.buy);
                        btnBuy.setText(getText(R.string.buy) + " " + priceText);

                        String discountText = AppPreferences.formatCampaignDiscount();
                        TextView campaignText = (TextView) dialog.findViewById(R.id.campaign_text);
                        campaignText.setText(getText(R.string.special_offer) + " " + discountText);
                    }
                }
            };
            app.setCallback(purchaseCallback);
        } else if (!warningShown && !AppPreferences.isRemoveWarningShown() && AppPreferences.getLaunchCount() >= 2) {
            AppPreferences.setRemoveWarningShown(true);
            DialogHelper.showMessageDialog(this, R.string.info, R.string.delete_varning);
        } else if (AppPreferences.hasUnseenMessage() && AppPreferences.getLaunchCount() >= 2) {
            AppPreferences.markMessageShown();
            DialogHelper.showLinkDialog(this, AppPreferences.getMessage());
        } else if (AppPreferences.getLaunchCount() >= 5 && !AppPreferences.isLocationSettingsChangeDenied()) {
            AppPreferences.setLocationSettingsChangeDenied(true);
            DialogHelper.showInviteDialog(this);
        } else if (AppPreferences.getLaunchCount() >= 7 && !AppPreferences.isFeedbackShown()) {
            AppPreferences.setFeedbackShown(true);
            DialogHelper.showFeedbackDialog(this, pictureRepository);
            warningShown = true;
        } else if (!AppPreferences.getInstagramInviteShown() && AppPreferences.getLaunchCount() >= 2) {
            AppPreferences.setInstagramInviteShown(true);
            DialogHelper.showFollowDialog(this, 0);
        }

        active = true;
        // Without a front camera the switch button is set to GONE, so it also takes no layout
        // space.
        if (!hasFrontCamera(getApplicationContext())) {
            findViewById(R.id.camera_switch).setVisibility(View.GONE);
        }
        // Reset so updateFlashIcon, first called from onResume, uses the default icons.
        whiteFlashIcon = false;
        showMainControls();
        Log.d("MainActivity", "onCreate Stop");
    }



    /**
     * Animates five control icons to the angle from computeIconRotation; the flash, sound and
     * shutter buttons are not rotated.
     */
    @Override
    protected void updateOrientation() {
        timerButton.animate().rotation(computeIconRotation()).start();
        cameraSwitchButton.animate().rotation(computeIconRotation()).start();
        lightLeakButton.animate().rotation(computeIconRotation()).start();
        settingsButton.animate().rotation(computeIconRotation()).start();
        colorFilterButton.animate().rotation(computeIconRotation()).start();

    }

    /**
     * On devices of type 2, whose natural orientation is landscape, the inherited orientation is
     * shifted by 90 degrees: 270 gives (270 + 90) % 360 = 0. Other devices use the orientation
     * unchanged.
     */
    private float computeIconRotation() {
        float compensation = 0;
        if (getDeviceType() == 2) {
            Log.d("MainActivity", "Tablet!!");
            compensation = (orientation + 90) % 360;
        } else {
            compensation = orientation;
        }
        return compensation;
    }


    /**
     * Maps timer index 0, 1 and 2 to their icons; any other value leaves the current icon, and a
     * null index throws NullPointerException when the switch unboxes it.
     */
    private void updateTimerIcon(Integer timerIndex) {
        switch (timerIndex) {
            case 0:
                timerButton.setImageResource(R.drawable.timer_0);
                break;
            case 1:
                timerButton.setImageResource(R.drawable.timer_3);
                break;
            case 2:
                timerButton.setImageResource(R.drawable.timer_10);
                break;
        }
    }

    /**
     * When sound is enabled the player is not silent, and when it is disabled the player is silent.
     */
    private void updateSoundIcon() {
        // The preference is read on every call, so after toggleSound this brings both the icon and
        // the player's silent flag in line with it.
        if (AppPreferences.getSoundEnabled()) {
            soundButton.setImageResource(R.drawable.sound_on);
            soundManager.getInstance(getApplicationContext()).setSilent(false);
        } else {
            soundButton.setImageResource(R.drawable.sound_off);
            soundManager.getInstance(getApplicationContext()).setSilent(true);
        }
    }

    /**
     * Picks one of four icons from flashOn and the static whiteFlashIcon flag, with the alpha that
     * belongs to that icon set.
     */
    private void updateFlashIcon() {
        if (flashOn) {
            if (whiteFlashIcon) {
                flashButton.setImageResource(R.drawable.flash_on_white);
                flashButton.setImageAlpha(whiteFlashAlpha);
            } else {
                flashButton.setImageResource(R.drawable.flash_on);
                flashButton.setImageAlpha(flashAlpha);
            }

        } else {
            if (whiteFlashIcon) {
                flashButton.setImageResource(R.drawable.flash_off_white);
                flashButton.setImageAlpha(whiteFlashAlpha);
            } else {
                flashButton.setImageResource(R.drawable.flash_off);
                flashButton.setImageAlpha(flashAlpha);
            }


        }
    }


    /**
     * Uses the package manager's declared-feature check; onCreate calls it to hide the switch
     * button.
     */
    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Registered on cameraView in onCreate; CameraView calls these methods for errors, open and
     * close events and each captured picture.
     */
    private final CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void onCameraError(Exception e) {
            // Errors open the same retry dialog that a failed start uses.
            showCameraError(e);
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {

            MainActivity.this.cameraView.setVisibility(View.VISIBLE);

            Log.d("MainActivity", "onCameraOpened");

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {

            Log.d("MainActivity", "onCameraClosed");

        }

        @Override
        public void onPictureTaken(final CameraView cameraView, final byte[] data) {
            soundManager.stopSound();
            showProgressTimed(1500);
            Log.d("Orientation", "TYPE:" + cameraView.getOrientation());
            // The camera's flash is switched off after each shot, so captureImage must set it
            // again each time; flashOn itself is unchanged.
            MainActivity.this.cameraView.setFlash(CameraView.FLASH_OFF);

            // Rotation and facing are read here and captured as finals, so a camera switch while
            // the background task runs does not change them.
            final int rotation = cameraView.getOrientation();
            final boolean frontFacing = (cameraView.getFacing() == CameraView.FACING_FRONT ? true : false);
            final Boolean isTablet = (getDeviceType() == 2);
            // For example, the back camera at orientation 90 with no correction on a non-tablet
            // gives 90 + 90 = 180.
            final int adjustedRotation = computeCaptureRotation(rotation, frontFacing, isTablet);
            SoundPlayer.getInstance(MainActivity.this).playShutter();

            // Re-enable the shutter button after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    photoButton.setOnClickListener(MainActivity.this);
                    cameraReady = true;
                    Log.d("MainActivity", "Button released ");
                }
            }, 500);

            // Null bytes show a toast and skip saving; the shutter button still comes back through
            // the runnable above.
            if (data == null) {
                Toast.makeText(getApplicationContext(),
                        R.string.cant_connect_camera,
                        Toast.LENGTH_SHORT).show();
            } else {
                Log.d("MainActivity", "onPictureTaken " + data.length);

                // The background handler runs its tasks one at a time on its own thread, so
                // consecutive captures are saved in order.
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The image is mirrored only for the front camera and only when the mirror
                        // preference is on.
                        Bitmap picture =
                                FilterHelper.decodeAndRotateBitmap(data, adjustedRotation, AppPreferences.getMirrorFeatureEnabled() && frontFacing);

                        // Both callbacks are empty and the date is null, so the Photo saved from
                        // this path carries no explicit date.
                        saveCapturedPhoto(picture, MainActivity.this, pictureRepository, new ActionCallback() {
                            @Override
                            public void onComplete() {

                            }
                        }, new ActionCallback() {
                            @Override
                            public void onComplete() {

                            }
                        }, null);
                    }
                });

            }


        }

    };

    /**
     * resumed is cleared first so a countdown finishing now will not capture; dismissing the
     * countdown also restores the shutter button through its dismiss listener, and the camera is
     * stopped before the superclass pauses.
     */
    @Override
    protected void onPause() {
        resumed = false;
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
        cameraView.stop();


        super.onPause();
    }

    /**
     * Resets the capture gates, refreshes the flash icon, reconnects the repository when closed,
     * starts the preview unless shouldRequestCamera was cleared, and asks for storage permission
     * under request code 2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A capture interrupted by pausing can leave cameraReady false; resetting it here lets the
        // volume keys capture again.
        cameraReady = true;
        refreshFlashState();

        if (!pictureRepository.isOpen()) {
            pictureRepository.reconnect();
            pictureRepository.reconnect();
        }
        if (shouldRequestCamera) {
            startCameraPreview();
        }
        // Only API 23 and above asks at run time; the rationale dialog is used when the user has
        // declined before, and request code 2 is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogHelper.PermissionRationaleDialog.newInstance(R.string.storage_permission_confirmation,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2, R.string.storage_permission_not_granted).
                        show(getSupportFragmentManager(), "dialog");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }

        showMainControls();
    }

    /**
     * Requests camera permission under code 1 when it is missing on API 23 and above; otherwise
     * starts the camera and turns any exception from start into the retry dialog of
     * showCameraError, whose retry calls this method again.
     */
    private void startCameraPreview() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                DialogHelper.PermissionRationaleDialog.newInstance(R.string.camera_permission_confirmation,
                        new String[]{android.Manifest.permission.CAMERA},
                        1, R.string.camera_permission_not_granted).
                        show(getSupportFragmentManager(), "dialog");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        1);
            }

        } else {
            try {
                cameraView.start();
            } catch (final Exception e) {
                showCameraError(e);

            }
        }
    }

    /**
     * Shows the exception message in a dialog whose retry action starts the preview again.
     */
    private void showCameraError(final Exception e) {
        DialogHelper.showActionDialog(this, R.string.cant_connect_camera, e.getMessage(),
                R.string.retry_action, new ActionCallback() {
                    @Override
                    public void onComplete() {
                        startCameraPreview();
                    }
                });
    }

    /**
     * Used when starting a capture throws; the snackbar's text is replaced by the exception
     * message, and its text and action colors are set to white.
     */
    private void showSnackbarError(final Exception e) {
        snackbar = Snackbar.make(findViewById(R.id.main), R.string.cant_connect_camera, Snackbar.LENGTH_LONG)
                .setText(e.getMessage());
        snackbar.setActionTextColor(Color.WHITE);
        TextView tv = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * quitSafely (API 18 and above) still runs messages already due, such as a pending save, while
     * quit drops everything queued. The handler is nulled so getBackgroundHandler would build a
     * new thread. The repository is closed only when this instance neither relaunched for
     * permission nor handed over to the gallery.
     */
    @Override
    protected void onDestroy() {
        if (backgroundHandler != null) {
            if (Build.VERSION.SDK_INT > 17) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            backgroundHandler = null;
        }

        if (shouldRequestCamera && active) {
            pictureRepository.close();
        }
        super.onDestroy();
    }

    /**
     * Code 1 is the camera request and code 2 the storage request; both expect exactly one
     * permission and one result, and any other shape is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (permissions.length == 1 && grantResults.length == 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                    } else {
                        // On API 23 exactly, a granted camera permission relaunches the activity
                        // in a cleared task; shouldRequestCamera is cleared first so this instance
                        // neither starts the camera again nor closes the repository when
                        // destroyed. On other versions nothing is done here.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                            shouldRequestCamera = false;
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case 2:
                if (permissions.length == 1 && grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.photoButton:
                takePicture();
                break;

            case R.id.timer:
                // Cycles the timer index 0, 1, 2, 0; the index also picks the delay from
                // timerDelays in takePicture.
                Integer nextIndex = (AppPreferences.getTimerIndex() + 1);
                if (nextIndex >= 3) nextIndex = 0;
                AppPreferences.setTimerIndex(nextIndex);
                updateTimerIcon(nextIndex);
                break;

            // Shutter taps are disabled while the camera switches and come back after 1000 ms,
            // which also sets cameraReady for the volume keys; autofocus is turned on for the new
            // camera.
            case R.id.camera_switch:
                if (cameraView != null) {
                    photoButton.setOnClickListener(null);
                    int facing = cameraView.getFacing();
                    cameraView.setFacing(facing == CameraView.FACING_FRONT ?
                            CameraView.FACING_BACK : CameraView.FACING_FRONT);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            photoButton.setOnClickListener(MainActivity.this);
                            cameraReady = true;
                            Log.d("MainActivity", "onCameraOpened TakePicture available");
                        }
                    }, 1000);
                    cameraView.setAutoFocus(true);
                }
                break;

            // Opens the filter picker: the main icons hide, the current choice is highlighted, and
            // the five filter views appear; showMainControls closes it again.
            case R.id.color_filter:
                settingsButton.setVisibility(View.INVISIBLE);
                timerButton.setVisibility(View.INVISIBLE);
                lightLeakButton.setVisibility(View.INVISIBLE);
                cameraSwitchButton.setVisibility(View.INVISIBLE);
                colorFilterButton.setVisibility(View.INVISIBLE);
                resetColorFilterBackgrounds();
                colorFilterLayout1.setVisibility(View.VISIBLE);
                colorFilterLayout2.setVisibility(View.VISIBLE);
                colorFilterLayout3.setVisibility(View.VISIBLE);
                colorFilterLayout4.setVisibility(View.VISIBLE);
                colorFilterLayout0.setVisibility(View.VISIBLE);
                break;

            case R.id.flash_bg:
                if (cameraView != null) {
                    // Only the flag and the icon change here; the camera's flash mode is set when
                    // a capture starts.
                    flashOn = !flashOn;
                    updateFlashIcon();
                }
                break;
            case R.id.sound:
                AppPreferences.toggleSound();
                updateSoundIcon();
                break;
            case R.id.lightleak:
                // The toast is chosen from the old value before it is flipped, so turning the
                // effect on shows the on message.
                if (!AppPreferences.getLightLeakEnabled()) {
                    Toast.makeText(getApplicationContext(),
                            R.string.lightleak_effect_on,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.lightleak_effect_off,
                            Toast.LENGTH_SHORT).show();
                }
                AppPreferences.setLightLeakEnabled(!AppPreferences.getLightLeakEnabled());
                updateLightLeakIcon();
                break;
            case R.id.settings:
                // The second callback restores the main controls when DialogHelper invokes it; the
                // first one is empty.
                DialogHelper.showSettingsDialog(this, new ActionCallback() {
                    @Override
                    public void onComplete() {
                    }
                }, new ActionCallback() {
                    @Override
                    public void onComplete() {
                        showMainControls();
                    }
                }, false, false);
                break;

            case R.id.films:
                // Leaving for the gallery clears active so onDestroy keeps the repository open,
                // stops the camera before the new activity starts, and finishes this one.
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                active = false;
                cameraView.stop();
                startActivity(intent);
                finish();
                break;


            case R.id.color_theme:
                DialogHelper.showColorThemePicker(this, new ActionCallback() {
                    @Override
                    public void onComplete() {
                        updateColorThemeTint();
                    }
                });
                break;

            case R.id.info:
                DialogHelper.showInfoDialog(this, pictureRepository);
                break;

            // Layout views map to filter ids in reverse: layoutN selects id 4 - N, so layout0 is
            // filter 4 and layout4 is filter 0. resetColorFilterBackgrounds uses the same mapping.
            case R.id.color_filter_layout0:
                setColorFilter(4);
                break;

            case R.id.color_filter_layout1:
                setColorFilter(3);
                break;

            case R.id.color_filter_layout2:
                setColorFilter(2);
                break;

            case R.id.color_filter_layout3:
                setColorFilter(1);
                break;

            case R.id.color_filter_layout4:
                setColorFilter(0);
                break;
            default:
        }
    }

    /**
     * Clears all five backgrounds, then marks the view for the stored filter id using the reverse
     * mapping from onClick; an id outside 0..4 leaves none marked.
     */
    private void resetColorFilterBackgrounds() {
        colorFilterLayout1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        colorFilterLayout2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        colorFilterLayout3.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        colorFilterLayout4.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        colorFilterLayout0.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        switch (AppPreferences.getFilterThemeId()) {
            case 0:
                colorFilterLayout4.setBackgroundResource(R.drawable.background_white_circle_selection);
                break;
            case 1:
                colorFilterLayout3.setBackgroundResource(R.drawable.background_white_circle_selection);
                break;
            case 2:
                colorFilterLayout2.setBackgroundResource(R.drawable.background_white_circle_selection);
                break;
            case 3:
                colorFilterLayout1.setBackgroundResource(R.drawable.background_white_circle_selection);
                break;
            case 4:
                colorFilterLayout0.setBackgroundResource(R.drawable.background_white_circle_selection);
                break;
        }
    }

    /**
     * Stores the choice, moves the highlight and closes the picker.
     */
    private void setColorFilter(Integer filterId) {
        AppPreferences.setFilterThemeId(filterId);
        resetColorFilterBackgrounds();
        showMainControls();
    }

    /**
     * Restores the main icons and hides the filter picker; the filter icon shows as selected for
     * any id but 0. Called on create, on resume, on preview taps and from the settings callback.
     */
    private void showMainControls() {
        if (AppPreferences.getFilterThemeId() != 0) {
            colorFilterButton.setImageResource(R.drawable.color_filter_selected);
        } else {
            colorFilterButton.setImageResource(R.drawable.color_filter_none);
        }
        settingsButton.setVisibility(View.VISIBLE);
        timerButton.setVisibility(View.VISIBLE);
        lightLeakButton.setVisibility(View.VISIBLE);
        cameraSwitchButton.setVisibility(View.VISIBLE);
        colorFilterButton.setVisibility(View.VISIBLE);
        colorFilterLayout1.setVisibility(View.INVISIBLE);
        colorFilterLayout2.setVisibility(View.INVISIBLE);
        colorFilterLayout3.setVisibility(View.INVISIBLE);
        colorFilterLayout4.setVisibility(View.INVISIBLE);
        colorFilterLayout0.setVisibility(View.INVISIBLE);
    }

    private void updateLightLeakIcon() {
        if (AppPreferences.getLightLeakEnabled()) {
            lightLeakButton.setImageResource(R.drawable.lightleaks_on);
        } else {
            lightLeakButton.setImageResource(R.drawable.lightleaks_off);
        }
    }

    /**
     * SRC_IN keeps the icon's shape from its alpha and paints it in the theme color; the stored
     * theme index must be a valid position in themeColors.
     */
    private void updateColorThemeTint() {
        minimizeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), AppPreferences.themeColors[AppPreferences.getColorThemeIndex()]), PorterDuff.Mode.SRC_IN);
    }

    /**
     * A null installer name, which the package manager returns when no installer is recorded,
     * gives false; otherwise the name must equal one of the two listed packages.
     */
    public static boolean isInstalledFromStore(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && validInstallers.contains(installer);
    }




    /**
     * The shutter listener is removed first so repeated taps cannot start a second capture. If the
     * camera is closed, the preview is started and the button re-enabled at once without
     * capturing. Any exception shows a snackbar and re-enables the button.
     */
    private void takePicture() {
        Log.d("Tag", "onCameraOpenedTakePicture");
        photoButton.setOnClickListener(null);
        if (cameraView != null) {
            if (!cameraView.isCameraOpened()) {
                startCameraPreview();
                photoButton.setOnClickListener(this);
                cameraReady = true;
            } else {
                try {
                    final Integer index = AppPreferences.getTimerIndex();
                    // A timer index other than 0 means a countdown. The index also selects the
                    // delay from timerDelays, so the index must stay within that array.
                    if (index != 0) {
                        // When the countdown completes, the picture is taken only if the activity
                        // is still resumed.
                        countdownDialog = DialogHelper.showCountdownDialog(this, new ActionCallback() {
                            @Override
                            public void onComplete() {
                                if (resumed) {
                                    captureImage();
                                }
                            }
                        }, AppPreferences.timerDelays[index]);

                        countdownDialog.show();
                        // Any dismissal, including the one from onPause, re-enables the shutter
                        // and clears the field.
                        countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                photoButton.setOnClickListener(MainActivity.this);
                                cameraReady = true;
                                if (countdownDialog != null) {
                                    countdownDialog.cancel();
                                    countdownDialog = null;
                                }
                            }
                        });
                    } else {
                        captureImage();
                    }
                } catch (Exception e) {
                    showSnackbarError(e);
                    photoButton.setOnClickListener(this);
                    cameraReady = true;
                }
            }
        }
    }

    /**
     * Sets torch or normal flash per preference when flashOn; with the front camera it shows a
     * full-screen view at brightness 1.0 for 500 ms instead. The button is re-enabled 2000 ms
     * after takePicture whether or not a picture arrives; onPictureTaken may do it sooner.
     */
    private void captureImage() {
        Handler handler = new Handler();
        if (flashOn) {
            {
                if (AppPreferences.getTorchFlash()) {
                    cameraView.setFlash(CameraView.FLASH_TORCH);
                } else {
                    cameraView.setFlash(CameraView.FLASH_ON);
                }
            }
        }

        if (cameraView.getFacing() == CameraView.FACING_FRONT && flashOn) {
            findViewById(R.id.front_flash_screen).setVisibility(View.VISIBLE);
            final Window window = getWindow();
            final WindowManager.LayoutParams params = window.getAttributes();
            // screenBrightness may hold the no-override value -1, so restoring it returns the
            // window to the system brightness.
            savedBrightness = params.screenBrightness;
            params.screenBrightness = 1.0f;
            window.setAttributes(params);

            handler.postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.front_flash_screen).setVisibility(View.GONE);
                    params.screenBrightness = savedBrightness;
                    window.setAttributes(params);
                }
            }, 500);
        }

        // The result arrives asynchronously in cameraCallback.onPictureTaken.
        cameraView.takePicture();

        handler.postDelayed(new Runnable() {
            public void run() {
                photoButton.setOnClickListener(MainActivity.this);
                cameraReady = true;
                Log.d("MainActivity", "Button released ");
            }
        }, 2000);
    }

    private void refreshFlashState() {
        updateFlashIcon();
    }

    /**
     * Lazily starts one HandlerThread and reuses it until onDestroy quits it; tasks posted here
     * run one after another off the main thread.
     */
    @Override
    protected Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread backgroundThread = new HandlerThread("background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * Reopens its own repository handle and closes it on both paths. A null bitmap shows an error
     * toast when a context is given. Otherwise it saves the original, the filtered image and a
     * thumbnail, records a Photo with their paths, optionally exports it, frees the bitmaps and
     * calls completeAction; finishAction is not called here.
     */
    public static void saveCapturedPhoto(Bitmap originalPicture, Context context, PictureRepository repository,
                                         ActionCallback finishAction, ActionCallback completeAction,
                                         Date photoDate) {
        final PictureRepository newRepository = repository.reopen();
        if (originalPicture == null) {
            if (context != null) {
                Toast.makeText(context, R.string.picture_save_error, Toast.LENGTH_SHORT).show();
            }
            newRepository.close();
        } else {
            // The id is taken before filtering because applyFilters receives it along with the
            // current time.
            final Long id = newRepository.nextPictureId();
            final String filename = ImageFiles.currentTimestamp();
            Log.d("MainActivity", "File name " + ImageFiles.currentTimestamp());
            // Original and filtered images share one timestamp filename and differ only by the
            // last flag of saveImageBitmap; the thumbnail appends _cover to that name.
            final File originalFile = ImageFiles.saveImageBitmap(context, filename, originalPicture, false);
            final Bitmap filteredPicture = FilterHelper.applyFilters(context, originalPicture, new Date(), newRepository, id);
            final File image = ImageFiles.saveImageBitmap(context, filename, filteredPicture, true);
            final File thumbnail = ImageFiles.saveImageBitmap(context, filename + "_cover",
                    FilterHelper.scaleBitmapDown(filteredPicture, 400.0F), true);
            filteredPicture.recycle();

            // photoDate is passed through as given; the camera path passes null.
            final Photo photo = new Photo(id, originalFile.getAbsolutePath(), image.getAbsolutePath(), thumbnail.getAbsolutePath(), photoDate);
            newRepository.savePicture(photo);

            // With auto-save on, the Photo's image path is also handed to saveAndNotify.
            if (AppPreferences.isAutoSavePhotos()) {
                ImageFiles.saveAndNotify(photo.getImagePath(), context, true, false);
            }

            // The repository copy opened at the top is closed here, after savePicture.
            newRepository.close();
            originalPicture.recycle();
            if (!filteredPicture.isRecycled() && filteredPicture != null) {
                filteredPicture.recycle();
            }
            Log.d("MainActivity", "onPictureTaken End ");
            Runtime.getRuntime().gc();
            // completeAction is optional and runs only after a successful save, on the calling
            // thread.
            if (completeAction != null) {
                completeAction.onComplete();
            }
        }
    }

    /**
     * Blocked up to and including 2000 ms after lastPressTime: with lastPressTime at t, a key at t
     * + 1500 or exactly t + 2000 is blocked, and at t + 2001 it is allowed.
     */
    public boolean isKeyBlocked() {
        Date now = new Date();
        return !now.after(new Date(lastPressTime.getTime() + 2000));
    }

    /**
     * Volume keys are always consumed, so they never change the volume here; they call takePicture
     * only when cameraReady and the key was released since its last press. Other keys reach the
     * superclass only outside the isKeyBlocked window and are swallowed inside it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) || !isKeyBlocked()) {
            Log.d("MainActivity", "Key Back Allowed ");

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (cameraReady) {
                    if (volumeKeyReleased) {
                        volumeKeyReleased = false;
                        cameraReady = false;
                        takePicture();
                    }
                } else {
                    // Pressing while not ready also marks the key as held, so a press that started
                    // too early cannot fire once the camera is ready; the key must be released and
                    // pressed again.
                    volumeKeyReleased = false;
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            Log.d("MainActivity", "Keys Blocked");
        }
        return true;
    }

    /**
     * Releasing a volume key re-arms volumeKeyReleased and consumes the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeKeyReleased = true;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Only delegates; no layout or camera state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    // Returns 2 when the display's natural orientation is landscape, 1 otherwise
    public int getDeviceType() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = wm.getDefaultDisplay().getRotation();

        // Rotation and configured orientation disagree only when the natural orientation is
        // landscape: rotation 0 with a landscape configuration gives 2, and so does rotation 90
        // with portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Adds the stored correction for the active camera, flips front results of 0 or 180 by 180,
     * turns tablets by 180 (added for front, subtracted for back), adds 90 and brings the result
     * into 0..359. Examples: front at 0 with no correction gives 180, then 270; back at 0 on a
     * tablet gives -180, then -90, then 270.
     */
    private int computeCaptureRotation(int cameraRotation, boolean frontFacing, boolean isTablet) {
        int rotation = cameraRotation;
        if (frontFacing) {
            rotation += AppPreferences.getFrontCameraCorrection();
            // The test is on the sum with the correction, so a correction landing on 0 or 180
            // triggers the flip; 180 becomes 360 % 360 = 0.
            if (rotation == 0 || rotation == 180) {
                rotation += 180;
                rotation = rotation % 360;
            }
            if (isTablet) {
                rotation += 180;
            }
        } else {
            rotation += AppPreferences.getBackCameraCorrection();
            if (isTablet) {
                rotation -= 180;
            }
        }
        rotation += 90;
        // Java's % keeps the sign of the left operand, so 360 is added before the second % to keep
        // the result within 0..359.
        rotation = (rotation % 360 + 360) % 360;
        return rotation;
    }

 /**
  * Only delegates to the superclass, so touch handling is unchanged.
  */
 @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }
}
