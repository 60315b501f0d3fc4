// Stands in for com.google.android.cameraview.CameraView (Google's cameraview, the app's fork; not served; a device):
// a camera that opens and closes, and takes as its picture the JPEG file named by the system property
// kujicam.camera.frame, else a plain grey 640 x 480 frame.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean opened;
    private int facing = FACING_BACK;

    public CameraView(Context context, AttributeSet attrs) {
        // The library view reads its XML attributes here, such as facing and flash; this one
        // ignores them.
        super(context, attrs);
    }

    /** Snaps OrientationEventListener degrees to 0, 90, 180 or 270; null when unknown. */
    public static Integer snapOrientation(int degrees) {
        return degrees == OrientationEventListener.ORIENTATION_UNKNOWN ? null : (degrees + 45) / 90 % 4 * 90;
    }

    public void setOnPreviewClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        opened = true;
        for (Callback callback : callbacks) callback.onCameraOpened(this);
    }

    public void stop() {
        if (!opened) return;
        opened = false;
        for (Callback callback : callbacks) callback.onCameraClosed(this);
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void setFacing(int facing) {
        // The side is only stored here, while the library's view also restarts an open camera on
        // the new side.
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    /** No flash here. */
    public void setFlash(int flash) {
    }

    /** No lens to focus here. */
    public void setAutoFocus(boolean autoFocus) {
    }

    /** The display's rotation in degrees. */
    public int getOrientation() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
    }

    public void takePicture() {
        if (!opened) throw new IllegalStateException("Camera is not open");
        final byte[] jpeg;
        try {
            jpeg = frame();
        } catch (IOException e) {
            for (Callback callback : callbacks) callback.onCameraError(e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) callback.onPictureTaken(CameraView.this, jpeg);
            }
        });
    }

    private static byte[] frame() throws IOException {
        String path = System.getProperty("kujicam.camera.frame");
        if (path != null) return Files.readAllBytes(new File(path).toPath());
        Bitmap grey = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        public void onCameraError(Exception e) {
        }
    }
}
