/*
 * Loads one picture from a file path or a content URI into a crop view, along with its EXIF data,
 * and lets the user choose an aspect ratio, rotate, reset or cancel. On "next" it saves the crop
 * borders and rotation as an EditRecord stored under the negated picture id, writes the cropped
 * JPEG to the final path and leaves the screen. onCreateView must run first: initViews loads the
 * bitmap, calls setupCropView and then restores any saved record over that setup. The crop and
 * defaultCrop fields may point to the same record, and the onClick handler checks for that before
 * it saves. The rotation field, inherited from PictureFragment, holds the total angle, while the
 * crop view is turned step by step.
 */
package com.ixviren.hujicam.main.crop;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.ValueCallback;
import com.ixviren.hujicam.model.EditRecord;
import com.ixviren.hujicam.model.IntTriplet;
import com.ixviren.hujicam.main.BaseFragment;
import com.ixviren.hujicam.main.DialogHelper;
import com.ixviren.hujicam.main.FilterHelper;
import com.ixviren.hujicam.main.views.manual.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ImageEditIntents extends PictureFragment implements View.OnClickListener {

    /**
     * Full decoded source image. refresh recycles it, so it must not be used after leaving.
     */
    private Bitmap                                 originalBitmap;
    private View                                   resetButton;
    private ImageView                              ratioView;
    /**
     * Record being edited. It can be the very object held in defaultCrop, and the onClick handler
     * checks for that case.
     */
    private EditRecord                             crop;
    /**
     * Rectangle the crop view reported through its initial-rect listener. It is reapplied by
     * applyInitialRect.
     */
    private Rect                                   initialRect;
    /**
     * Position in FilterHelper.aspectRatios last picked in the ratio dialog. It preselects the
     * dialog's choice.
     */
    private int                                    ratioIndex     = 0;
    private CropImageView                          cropView;
    private View                                   rootView;
    /**
     * Metadata of the source picture. It is copied onto the saved JPEG.
     */
    private android.media.ExifInterface exifInterface;
    /**
     * Record stored under the positive picture id. It is used as the fallback and as the template
     * for a new crop record.
     */
    private EditRecord                             defaultCrop;

    /**
     * on Ui initialization
     *
     * @param inflater
     *            Layout Inflater
     * @param container
     *            parent container
     * @param savedInstanceState
     *            saved instance
     * @return view of ui
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_prepare, container, false);
        initViews();
        return rootView;
    }

    /**
     * initialize views
     */
    private void initViews() {
        cropView = (CropImageView) rootView.findViewById(R.id.cropImageView);
        ratioView = (ImageView) rootView.findViewById(R.id.ratio);
        ratioView.setOnClickListener(this);
        rootView.findViewById(R.id.next).setOnClickListener(this);
        rootView.findViewById(R.id.rotate_left).setOnClickListener(this);
        resetButton = rootView.findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);

        try {
            originalBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                    getPictureUrl() != null ? Uri.parse("file://" + getPictureUrl())
                            : getPictureUri());
            if (getPictureUrl() != null) {
                exifInterface = new android.media.ExifInterface(getPictureUrl());
            }
            else {
                exifInterface = ImageFiles.readExif(getContext(), getPictureUri());
            }
            cropView.setImage(originalBitmap, exifInterface);
            // Slot 0 of the shared ratio table is overwritten with the crop view's own ratio, so
            // index 0 in the dialog and on reset means this picture's ratio.
            FilterHelper.aspectRatios[0] = cropView.getAspectRatio();
        }
        catch (Exception e) {
            e.printStackTrace();
            // On any load or EXIF failure there is nothing to crop: the error is shown and the
            // screen is left.
            dismissProgress();
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    galleryActivity.onBackPressed();
                }
            });
            // Stops setup here, because the bitmap or EXIF data may be missing.
            return;
        }
        cropView.setAspectRatio(FilterHelper.aspectRatios[0].getFirst(),
                FilterHelper.aspectRatios[0].getSecond());

        // Turns on the initial selection. A saved record found below turns it off again.
        setupCropView();

        // the crop record is stored under the negated picture id
        defaultCrop = galleryActivity.pictureRepository.findPictureSettings(getPictureId());
        crop = galleryActivity.pictureRepository.findPictureSettings(-getPictureId());
        // With no record under the negated id, the record under the plain id is edited.
        if (crop == null) {
            crop = defaultCrop;
        }
        if (crop != null) {
            cropView.setCroppingBoarders(crop);
            // Undoes the initial selection enabled by setupCropView, so the saved borders stay in
            // place.
            cropView.setActiveInitialSelection(false);
            if (crop.getRotation() != null) {
                // The crop view was just loaded, so the stored total angle can be applied as one
                // rotation.
                rotation = crop.getRotation();
                cropView.rotateImage(rotation);
            }
        }
    }

    /**
     * Locks the view to the ratio in slot 0 and asks it for an initial selection. When the view
     * reports that rectangle, the listener stores it, unlocks the ratio and applies it. The
     * listener also hides reset and grays the ratio button, undoing what applyAspectRatio turned
     * on.
     */
    private void setupCropView() {
        cropView.setFixedAspectRatio(true);
        applyAspectRatio(FilterHelper.aspectRatios[0]);
        cropView.setActiveInitialSelection(true);
        cropView.setOnInitialRectListener(new ValueCallback<Rect>() {

            @Override
            public void onValue(Rect value) {
                initialRect = value;
                resetButton.setVisibility(View.GONE);
                ratioView.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(),
                        R.color.gray), PorterDuff.Mode.SRC_IN);
                cropView.setFixedAspectRatio(false);
                applyInitialRect();
            }
        });
    }

    private void applyInitialRect() {
        cropView.setCropRect(initialRect);
    }

    /**
     * Packs the arguments under the keys that PictureFragment's getters read. No URI key is set,
     * so getPictureUri gives null for instances built here and the picture is loaded from
     * originalUrl.
     */
    public static BaseFragment newInstance(String originalUrl, String cropUrl, String thumbnailUrl,
            Long pictureId, Date pictureDate, Date originalCreationDate) {
        ImageEditIntents cropFragment = new ImageEditIntents();
        Bundle args = new Bundle();
        args.putString("KEY_PICTURE_URL", originalUrl);
        args.putString("KEY_PICTURE_FINAL_URL", cropUrl);
        args.putString("KEY_PICTURE_THUMBNAIL_URL", thumbnailUrl);
        args.putLong("KEY_PICTURE_ID", pictureId);
        args.putSerializable("KEY_PICTURE_DATE", pictureDate);
        args.putSerializable("KEY_ORIGINAL_CREATION_DATE", originalCreationDate);
        cropFragment.setArguments(args);
        return cropFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Leaves without saving anything.
                refresh();
                break;
            case R.id.next:
                // All crop results are read from the view before any record is changed.
                final Rect croppedRect = cropView.getCroppedRect();
                final Bitmap croppedImage = cropView.getCroppedImage();
                final int[] actualCropRect = cropView.getActualCropRect();
                // A new record is made, copying the default when there is one, so the default
                // record is never changed. Example: picture id 42 gives a record saved under -42.
                if (crop == null || crop == defaultCrop) {
                    crop = defaultCrop == null ? new EditRecord() : new EditRecord(defaultCrop);
                    crop.setCreatedAtMillis(-getPictureId());
                    applyCropValues(croppedRect, actualCropRect);
                    galleryActivity.pictureRepository.savePictureSettings(crop);
                }
                else {
                    // A record already stored under the negated id is changed in place, inside the
                    // repository's transaction.
                    galleryActivity.pictureRepository.runInTransaction(new ActionCallback() {

                        @Override
                        public void onComplete() {
                            applyCropValues(croppedRect, actualCropRect);
                        }
                    });
                }
                // The cropped bitmap is written to the final path given in the arguments.
                File file = ImageFiles.saveJpeg(getFinalUrl(), croppedImage);
                try {
                    // If copying EXIF fails, the error is ignored and the JPEG is kept.
                    ImageFiles.copyExifAttributes(exifInterface, file);
                }
                catch (IOException e) {}
                // The cropped bitmap is freed once it has been written to disk.
                croppedImage.recycle();
                refresh();
                break;

            case R.id.ratio:
                // Shows the ratio list with the last choice selected, and applies the picked
                // entry.
                DialogHelper
                        .showSingleChoiceDialog(getContext(), ratioIndex,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        applyAspectRatio(FilterHelper.aspectRatios[which]);
                                        ratioIndex = which;
                                    }
                                });

                break;
            case R.id.reset:
                // Goes back to the initial selection. Reset is hidden and the ratio button grayed
                // after applyAspectRatio, because that call shows reset and colors the button.
                cropView.setActiveInitialSelection(true);
                cropView.setFixedAspectRatio(false);
                applyAspectRatio(FilterHelper.aspectRatios[0]);
                resetButton.setVisibility(View.GONE);
                ratioView.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(),
                        R.color.gray), PorterDuff.Mode.SRC_IN);
                break;
            case R.id.rotate_left:
                rotateBy(90);
            default:
                break;
        }
    }

    /**
     * Sets up the crop view again and then adds the step to the total angle, wrapping at 360.
     * Example: 270 plus 90 gives 360, stored as 0. The view is turned by the step only.
     */
    private void rotateBy(int degrees) {
        setupCropView();
        rotation += degrees;
        rotation %= 360;
        cropView.rotateImage(degrees);
    }

    /**
     * Copies the on-screen rectangle and, when the view supplies it, the actual crop rectangle
     * into the record, together with the current rotation. The array order is left, top, right,
     * bottom.
     */
    private void applyCropValues(Rect croppedRect, int[] actualCropRect) {
        crop.setLeft(croppedRect.left);
        crop.setTop(croppedRect.top);
        crop.setRight(croppedRect.right);
        crop.setBottom(croppedRect.bottom);

        if (actualCropRect != null) {
            crop.setCropLeftValue(actualCropRect[0]);
            crop.setCropTopValue(actualCropRect[1]);
            crop.setCropRightValue(actualCropRect[2]);
            crop.setCropBottomValue(actualCropRect[3]);
        }
        crop.setRotation(rotation);
    }

    @Override
    public void refresh() {
        originalBitmap.recycle();
        galleryActivity.onBackPressed();
    }

    /**
     * Locks the crop to the first two numbers of the entry, shows reset and tints the ratio button
     * with the accent color.
     */
    private void applyAspectRatio(IntTriplet ratio) {
        resetButton.setVisibility(View.VISIBLE);
        cropView.setFixedAspectRatio(true);
        cropView.setAspectRatio(ratio.getFirst(), ratio.getSecond());
        ratioView.setColorFilter(
                android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean isReady() {
        return false;
    }

}
