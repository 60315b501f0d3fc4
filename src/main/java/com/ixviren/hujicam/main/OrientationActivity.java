/*
 * Activity base that tracks device rotation and calls updateOrientation whenever the stored angle
 * changes. The listener is created in onCreate, enabled in onResume and disabled in onPause, so no
 * callbacks arrive while the activity is paused. Each reading is snapped by
 * CameraView.snapOrientation and has 90 and 270 swapped. Once a previous angle exists, the reading
 * is passed with it to ImageFiles.nearestRotation before being stored in the inherited orientation
 * field.
 */
package com.ixviren.hujicam.main;

import android.os.Bundle;
import android.view.OrientationEventListener;

import com.ixviren.hujicam.camera.ImageFiles;
import com.google.android.cameraview.CameraView;

public abstract class OrientationActivity extends BaseActivity {

    protected OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int deviceOrientation) {
                Integer newOrientation = CameraView.snapOrientation(deviceOrientation);

                // A null snap result is ignored, as is a reading equal to the stored angle.
                if (newOrientation != null && !newOrientation.equals(orientation)) {
                    // Swaps the two side angles, so a snapped 90 becomes 270 and the reverse,
                    // while 0 and 180 pass through unchanged.
                    if (newOrientation == 90) {
                        newOrientation = 270;
                    } else if (newOrientation == 270) {
                        newOrientation = 90;
                    }
                    if (orientation != null) {
                        newOrientation = ImageFiles.nearestRotation(newOrientation, orientation);
                    }
                    orientation = newOrientation;
                    updateOrientation();
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    // Subclasses implement this to rotate views to the current device orientation
    // Use orientation variable to get device's corrected orientation angle
    protected abstract void updateOrientation();
}
