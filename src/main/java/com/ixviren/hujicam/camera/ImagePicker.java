/*
 * Lets a fragment import a photo through a gallery picker: a permission check, an ACTION_PICK
 * launch, then decoding of the returned URI into a Bitmap plus its EXIF data for the import
 * callback. pickImage runs the permission step, which launches the picker only when read access is
 * already held. The host must forward its onActivityResult here, or the picked image never reaches
 * the callback.
 */
package com.ixviren.hujicam.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.main.BaseFragment;

import java.io.IOException;

public class ImagePicker {
    private final Context context;
    protected String mimeType;
    private final ImageImportCallback callback;
    private final BaseFragment host;

    public ImagePicker(Context context, BaseFragment host, ImageImportCallback callback) {
        this.context = context;
        this.host = host;
        this.callback = callback;
    }

    public void requestPermission(int requestCode, String permission, final ActionCallback action) {
        // Below API 23, permissions are granted at install time, so the action runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasPermission = ContextCompat.checkSelfPermission(context, permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, neither a request nor the action happens.
                // After a request the action is not run here either, so the host must start the
                // pick again once the grant arrives.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(host.getActivity(), permission)) {
                    host.requestPermissions(new String[]{permission}, requestCode);
                }
            }
            else {
                action.onComplete();
            }
        }
        else {
            action.onComplete();
        }
    }

    public void launchPicker(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(mimeType);
        // Request code 10002 is the only one onActivityResult handles.
        host.startActivityForResult(intent, 10002);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 10002:
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        if(data != null) {
                            Uri uri = data.getData();
                            try {
                                // Loads the full-size image, then opens the URI a second time to
                                // read EXIF; a failure in either step shows the import-failed
                                // toast and skips the callback.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                        host.getActivity().getContentResolver(), uri);

                                ExifInterface exif = ImageFiles.readExif(context, uri);

                                callback.onImageLoaded(bitmap, exif);

                            } catch (IOException e) {
                                e.printStackTrace();

                                Toast.makeText(host.getContext(), R.string.failed_to_import_photo,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                }
        }
    }

    protected void pickImageWithPermission(final String mimeType) {
        requestPermission(10003, Manifest.permission.READ_EXTERNAL_STORAGE,
                new ActionCallback() {

            @Override
            public void onComplete() {
                setMimeType(mimeType);
                launchPicker(mimeType);
            }
        });
    }

    public void pickImage() {
        pickImageWithPermission("image/*");
    }
}
