/*
 * Edits one stored picture and saves the result. The image is loaded, rotated, cropped and scaled
 * into a working bitmap, three background tasks build thumbnail strips from it, and refreshPreview
 * redraws the preview each time a UI handler changes one of the setting fields. Settings come from
 * a saved record and, if present, a working copy of it; the index, alpha, rotation and Adjustment
 * values they fill are what both the preview and the save read. Saving repeats the same
 * composition at a larger size on a background task, writes the JPEG, thumbnail and EXIF, stores
 * the settings and leaves the screen. The back-press hook isReady decides whether to close an open
 * slider, ask about discarding, or free the bitmaps before leaving.
 */
package com.ixviren.hujicam.main.crop;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.media.ExifInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.camera.ElementCallback;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.PictureRepository;
import com.ixviren.hujicam.camera.ValueCallback;
import com.ixviren.hujicam.main.BaseFragment;
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.main.ColorMatrices;
import com.ixviren.hujicam.main.DialogHelper;
import com.ixviren.hujicam.main.FilterHelper;
import com.ixviren.hujicam.main.adapters.filter.BitmapProcessor;
import com.ixviren.hujicam.main.adapters.filter.ColorFilterAdapter;
import com.ixviren.hujicam.main.adapters.filter.ProcessedFilterAdapter;
import com.ixviren.hujicam.main.views.indicalotSeekBar.IndicatorSeekBar;
import com.ixviren.hujicam.main.views.manual.ChangeStateView;
import com.ixviren.hujicam.main.views.manual.DateStampView;
import com.ixviren.hujicam.main.views.manual.TabFilterCategoriesView;
import com.ixviren.hujicam.model.Adjustment;
import com.ixviren.hujicam.model.EditRecord;
import com.ixviren.hujicam.model.FilterCategory;
import com.ixviren.hujicam.model.FilterConfig;
import com.ixviren.hujicam.model.FilterItem;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PictureProcessingFragment extends PictureFragment implements View.OnClickListener {

    private static final String TAG = "ProcessingFragment";

    /**
     * Argument keys. newInstance stores each value under one of these, and getRotationDegree reads
     * KEY_ROTATION_DEGREE back.
     */
    private static final String KEY_PICTURE_ID = "KEY_PICTURE_ID";

    private static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    private static final String KEY_PICTURE_DATE = "KEY_PICTURE_DATE";
    private static final String KEY_ORIGINAL_CREATION_DATE = "KEY_ORIGINAL_CREATION_DATE";
    private static final String KEY_ROTATION_DEGREE = "KEY_ROTATION_DEGREE";

    private static final String KEY_PICTURE_FIRST_URL = "KEY_PICTURE_FIRST_URL";

    private static final String KEY_PICTURE_FINAL_URL = "KEY_PICTURE_FINAL_URL";

    private static final String KEY_PICTURE_THUMBNAIL_URL = "KEY_PICTURE_THUMBNAIL_URL";

    private RecyclerView lightLeakList;
    private RecyclerView filterList;
    private ProcessedFilterAdapter lightLeakAdapter;
    private RecyclerView colorFilterList;
    private ChangeStateView changeStateView;
    private Calendar stampDate;
    private List<FilterItem> grainConfigs;
    private ArrayList<Object> lightLeakItems;
    private HashMap<String, FilterCategory> lightLeakMap;
    private IndicatorSeekBar slider;
    private ImageView imageView;
    private ProcessedFilterAdapter filterAdapter;
    private List<FilterItem> lightLeakThumbnails;
    private ColorFilterAdapter colorAdapter;
    private RecyclerView grainList;
    private ProcessedFilterAdapter grainAdapter;
    private RecyclerView adjustList;
    private ColorFilterAdapter adjustAdapter;
    private List<FilterItem> filterThumbnails;
    private Bitmap previewBitmap;
    private ExifInterface exif;
    private String dateStampFormat;
    private Boolean dateStampPadded;

    private View colorControls;
    /**
     * Selected item indices. They are zero-based into the matching FilterHelper arrays, and -1
     * means nothing is selected. Adapter positions are one higher because position 0 is the "none"
     * entry, so tapping position 3 gives index 2.
     */
    private Integer lightLeakIndex = -1;
    private Integer filterIndex = -1;
    private Integer colorFilterIndex = -1;
    /**
     * Strengths as percentages from 0 to 100. They are divided by 100 before drawing, so 100
     * becomes 1.0f and 50 becomes 0.5f.
     */
    private int lightLeakAlpha = 100, filterAlpha = 100, colorAmount = 50;

    /**
     * The value -1 means not set yet, and applyDefaults then picks a type from the preferences. A
     * stamp is drawn only for values above 0. effectAmount is the chromatic-aberration strength,
     * dustIndex and dustAlpha drive the dust layer, and its default alpha is 50.
     */
    private Integer dateStampType = -1;
    private Integer effectAmount = 25;
    private Integer dustIndex = -1;
    private Integer dustAlpha = 50;

    private boolean exitRequested = false;

    /**
     * Angles in degrees that advance by 90 and wrap at 360. filterRotation is the angle passed
     * when the dust layer is drawn, and dateRotation takes only the values 0 or 90.
     */
    private int lightLeakRotation = 0, filterRotation = 0;
    private int dateRotation = 0;
    /**
     * Slider value from 0 to 100. getDateScaleFactor maps it to a stamp scale from 0.5 to 1.5.
     */
    private float dateScale = 50f;
    private boolean hasShadows = false;


    private DateStampView dateStampView;
    private View saveButton;
    private View logoView;
    private boolean dateRotationSet = false;
    private View randomButton;
    EditRecord photo;
    /**
     * Remember the slider value chosen for each item index, so that selecting an item again
     * restores its strength. Items without an entry fall back to 100 for light leaks and filters,
     * and to 50 for dust and color.
     */
    private Map<Integer, Integer> lightLeakAlphaMap = new HashMap<>(), filterAlphaMap = new HashMap<>(),
            dustAlphaMap = new HashMap<>(), colorAmountMap = new HashMap<>();
    private TabFilterCategoriesView tabs;
    private View sliderLayout;
    private View cancelButton;
    private View settingsButton;
    private boolean isVisible = true;
    /**
     * Set when the screen must close while it is not visible, or when the picture failed to load.
     * onResume acts on it.
     */
    private boolean pendingExit = false;
    private boolean saveFailed = false;
    private Adjustment currentAdjustment;
    private TextView alphaTitle;

    /**
     * Tab index remembered by startCrop. When the views are rebuilt, applyDefaults reselects this
     * tab and reopens its panel.
     */
    private Integer pendingTabIndex;
    /**
     * Output path for the crop screen. While it is set and the file exists, the image is read from
     * it and cropBitmap skips the record's crop.
     */
    private String tempPath;
    /**
     * Slider value captured by showSliderMode. cancelAdjust writes it back so the setting returns
     * to where it was before the slider opened.
     */
    private int savedProgress;
    private EditRecord workingPhoto;
    private View rotateButton;
    private View rootView;
    /**
     * Copy of workingPhoto taken on the UI thread just before SaveTask starts. The background save
     * reads the crop from this copy.
     */
    private EditRecord pendingPhoto;
    /**
     * Cleared after the first preview and set by every refreshPreview. isReady uses it to decide
     * whether to ask before leaving.
     */
    private boolean hasUnsavedEdits = false;
    /**
     * Snapshot taken when the color controls open. The cancel_color button restores colorAmount
     * and colorFilterIndex from it.
     */
    private int savedColorAmount;
    private Integer savedColorFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_picture_processing, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // loadSettings must run first, because rotation, the crop record and all the selection
        // fields used below come from it.
        loadSettings();

        // A temp path whose file no longer exists is dropped. The image then loads from the
        // picture itself and the stored crop applies again.
        if ((tempPath != null) && !new File(tempPath).exists())
            tempPath = null;

        colorControls = rootView.findViewById(R.id.color_controls);
        rootView.findViewById(R.id.cancel_color).setOnClickListener(this);
        rootView.findViewById(R.id.done_color).setOnClickListener(this);

        rotateButton = rootView.findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);

        slider = (IndicatorSeekBar) rootView.findViewById(R.id.slider);
        alphaTitle = (TextView) rootView.findViewById(R.id.alpha_title);
        logoView = rootView.findViewById(R.id.logo);

        View cropView = rootView.findViewById(R.id.crop);
        cropView.setOnClickListener(this);

        randomButton = rootView.findViewById(R.id.random);
        randomButton.setOnClickListener(this);
        randomButton.setVisibility(View.INVISIBLE);

        sliderLayout = rootView.findViewById(R.id.slider_layout);
        changeStateView = (ChangeStateView) rootView.findViewById(R.id.change_layout);
        rootView.findViewById(R.id.cancel_alpha).setOnClickListener(this);
        rootView.findViewById(R.id.reset_default).setOnClickListener(this);
        rootView.findViewById(R.id.done).setOnClickListener(this);

        tabs = (TabFilterCategoriesView) rootView.findViewById(R.id.tabs);
        slider.setProgress(50f);
        // Values are taken only when the thumb is released. Tab 5 writes straight into
        // effectAmount because saveCurrentValue has no case for that tab.
        slider.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onSeeking(IndicatorSeekBar seekBar, int progress) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                if (tabs.getSelectionIndex() != 5) {
                    saveCurrentValue();
                    refreshPreview();
                } else {
                    effectAmount = slider.getProgress();
                    refreshPreview();
                }


            }

            @Override
            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float v, boolean b) {

            }

            @Override
            public void onProgressTextChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {

            }
        });

        imageView = (ImageView) rootView.findViewById(R.id.image);

        saveButton = rootView.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        settingsButton = rootView.findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);
        settingsButton.setVisibility(View.GONE);

        lightLeakList = (RecyclerView) rootView.findViewById(R.id.lightleaks);
        LinearLayoutManager lightLeakManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        lightLeakList.setLayoutManager(lightLeakManager);
        lightLeakList.setVisibility(View.GONE);
        filterList = (RecyclerView) rootView.findViewById(R.id.filters);
        LinearLayoutManager filterManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterManager);
        filterList.setVisibility(View.VISIBLE);
        grainList = (RecyclerView) rootView.findViewById(R.id.grain);
        LinearLayoutManager grainManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        grainList.setLayoutManager(grainManager);
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getImageUri());
            // The argument angle is reduced modulo 360, so 450 becomes 90.
            rotation = getRotationDegree() % 360;
            // An argument angle of 0 falls back to the working copy's stored rotation, but only
            // when no crop temp file is in use.
            if ((rotation == 0) && (workingPhoto != null) && (workingPhoto.getRotation() != null) && (tempPath == null))
                rotation = workingPhoto.getRotation();
            // Rotation comes first, so the crop rectangle is applied in rotated coordinates.
            bitmap = FilterHelper.rotateBitmapJni(rotation, bitmap, false);
            bitmap = cropBitmap(bitmap, workingPhoto);
            // EXIF is read from the file path when there is one, otherwise through the content
            // URI. It is kept so saveImage can copy it onto the saved file.
            if (getPictureUrl() != null) {
                exif = new ExifInterface(getPictureUrl());
            } else {
                exif = ImageFiles.readExif(getContext(), getPictureUri());
            }
            // From here on the preview and the thumbnail previews work from scaledBitmap.
            scaleBitmap(bitmap);

            // All three tasks receive the same bitmap. AsyncTask.execute runs tasks one at a time
            // in submission order, so FilterLoadTask runs last, and it may recycle that bitmap
            // after the other two have used it.
            new LightLeakLoadTask().execute(bitmap);
            new GrainLoadTask().execute(bitmap);
            new FilterLoadTask().execute(bitmap);
            // When the scaling step left a different bitmap in bitmapBuffer, it replaces
            // scaledBitmap and the old scaledBitmap is recycled.
            if ((bitmapBuffer != null) && (bitmapBuffer != scaledBitmap)) {
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
                scaledBitmap = bitmapBuffer;
            }
            refreshPreview();
            // refreshPreview just marked the edits as unsaved. Loading the stored settings is not
            // an edit, so the flag is cleared again.
            hasUnsavedEdits = false;


        } catch (IOException e) {
            e.printStackTrace();
            dismissProgress();
            // Without the picture there is nothing to edit: the error is shown and the screen is
            // left once it resumes.
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            pendingExit = true;
            return;
        }

        adjustList = (RecyclerView) rootView.findViewById(R.id.adjust);

        LinearLayoutManager adjustListManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        adjustList.setLayoutManager(adjustListManager);
        // Adjustment tools. Crop opens the crop screen. Color opens the color controls and
        // snapshots the color state for cancel. Any other tool loads its own range and value into
        // the slider and opens slider mode.
        adjustAdapter =
                new ColorFilterAdapter(getContext(), Arrays.asList(FilterHelper.editTools),
                        new ElementCallback<String>() {

                            @Override
                            public void onElement(final String name) {
                                currentAdjustment = Adjustment.valueOf(name);
                                if (currentAdjustment.equals(Adjustment.Crop)) {
                                    startCrop();
                                    hasUnsavedEdits = true;
                                }else if(currentAdjustment.equals(Adjustment.Color)){
                                    hideAllViews();
                                    // A null currentAdjustment marks color mode. Under tab 7, done
                                    // and cancelAdjust then return to the color controls, and
                                    // saveCurrentValue writes into colorAmount instead of an
                                    // Adjustment.
                                    currentAdjustment = null;
                                    colorControls.setVisibility(View.VISIBLE);
                                    colorFilterList.setVisibility(View.VISIBLE);
                                    tabs.setVisibility(View.INVISIBLE);
                                    colorAdapter.setSelectedIndex(colorFilterIndex);
                                    colorAdapter.notifyDataSetChanged();
                                    savedColorAmount = colorAmount;
                                    savedColorFilter = colorFilterIndex;
                                }
                                else {

                                    currentAdjustment.apply(slider, alphaTitle);
                                    adjustList.setVisibility(View.INVISIBLE);
                                    showSliderMode();

                                }
                            }
                        },false, true);
        adjustList.setAdapter(adjustAdapter);
        colorFilterList = (RecyclerView) rootView.findViewById(R.id.color_filters);
        LinearLayoutManager colorFilterManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorFilterList.setLayoutManager(colorFilterManager);
        // Tapping the selected color again opens the amount slider, except for index 0. Choosing
        // another color restores its remembered amount, or 50, and redraws at once.
        colorAdapter = new ColorFilterAdapter(getContext(), Arrays.asList(FilterHelper.colorFilters),
                new ElementCallback<String>() {
                    @Override
                    public void onElement(String element) {
                        configureSlider(false);
                        if (colorFilterIndex == Integer.valueOf(element)) {
                            if (colorFilterIndex != 0) {

                                slider.setProgress(colorAmount);
                                showSliderMode();
                                colorFilterList.setVisibility(View.INVISIBLE);
                                colorControls.setVisibility(View.INVISIBLE);
                                alphaTitle.setText(R.string.filter_color);
                            }
                        } else {

                            colorFilterIndex = Integer.valueOf(element);
                            if (colorAmountMap.get(colorFilterIndex) != null) {
                                colorAmount = colorAmountMap.get(colorFilterIndex);
                            } else
                                colorAmount = 50;

                            slider.setProgress(colorAmount);
                            refreshPreview();
                        }
                    }
                }, true, false);
        colorFilterList.setAdapter(colorAdapter);
        // The stored color selection is shown as soon as the adapter is attached.
        if (colorFilterIndex != -1)
            colorAdapter.setSelectedIndex(colorFilterIndex);
        tabs.setListener(PictureProcessingFragment.this);
        changeStateView.setListener(PictureProcessingFragment.this);
        changeStateView.applyRotation(dateRotation);
        // true maps to an angle of 0 and false maps to 90. The preview is not redrawn here.
        changeStateView.setOnChangeListener(new ValueCallback<Boolean>() {
            @Override
            public void onValue(Boolean value) {
                if (value) dateRotation = 0;
                else dateRotation = 90;
            }
        });

        dateStampView = (DateStampView) rootView.findViewById(R.id.date_stamp_layout);
        // Date stamp buttons. scale opens the slider on dateScale, rotate flips dateRotation
        // between 0 and 90 and redraws, and settings opens a dialog whose callbacks write the
        // format, padding and date fields and redraw once it completes.
        dateStampView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.scale:
                        slider.setMiddleType(true);
                        dateStampView.setVisibility(View.GONE);
                        slider.setProgress(dateScale);
                        alphaTitle.setText(R.string.date);
                        alphaTitle.setVisibility(View.VISIBLE);
                        showSliderMode();
                        break;
                    case R.id.rotate:
                        if (dateRotation == 0)
                            dateRotation = 90;
                        else
                            dateRotation = 0;
                        refreshPreview();

                        break;
                    case R.id.settings:
                        DialogHelper.showDateStampDialog(galleryActivity, dateStampFormat, new ValueCallback<String>() {
                            @Override
                            public void onValue(final String format) {
                                dateStampFormat = format;
                            }
                        }, dateStampPadded, new ValueCallback<Boolean>() {
                            @Override
                            public void onValue(final Boolean padded) {
                                dateStampPadded = padded;
                            }
                        }, stampDate, new ValueCallback<Calendar>() {
                            @Override
                            public void onValue(final Calendar date) {
                                stampDate = date;

                            }
                        }, new ActionCallback() {
                            @Override
                            public void onComplete() {
                                refreshPreview();
                            }
                        }, getPictureDate(), getOriginalCreationDate());
                        break;
                }
            }
        });
        dateStampView.setVisibility(View.GONE);
        // Must follow the view setup and the bitmap load, because applyDefaults reads
        // scaledBitmap's size and updates changeStateView and dateStampView.
        applyDefaults();
        // Picking a stamp type stores the index and redraws. Only types above 0 are drawn.
        dateStampView.setOnChangeListener(new ValueCallback<Integer>() {
            @Override
            public void onValue(Integer index) {
                dateStampType = index;
                refreshPreview();
            }
        });
    }

    private void loadSettings() {
        // photo holds the saved settings. workingPhoto holds the working copy. When no working
        // copy exists, both point at the same object, and that identity is what the cancel and
        // save paths test before deleting.
        photo = galleryActivity.pictureRepository.findPictureSettings(getPictureId());
        // Working copy of the settings, stored under the negated picture id.
        workingPhoto = galleryActivity.pictureRepository.findPictureSettings(-getPictureId());
        // Every field below is read from photo, the saved record, not from the working copy. A
        // missing value leaves the field default in place.
        if (workingPhoto == null)
            workingPhoto = photo;
        // Records with a title and an empty note take the title path. The title's group chooses
        // the filter, and the title itself is looked up as a light leak.
        if (photo != null) {
            if ((photo.getTitle() != null) && !photo.getTitle().equals("") && ((photo.getNote() == null) || photo.getNote().equals(""))) {
                String group = FilterHelper.filterGroups.get(photo.getTitle());
                filterIndex = FilterHelper.indexOfFilter(FilterHelper.lutFilters, group);
                String code = photo.getTitle();
                // The codes in this list clear the light leak. Any other title is searched in
                // lightLeakFilters under the same key.
                List<String> bridgeFilters = Arrays.asList("KD00", "KJ00", "BW1", "BW2", "BW3", "P01", "P02");
                if (bridgeFilters.contains(code)) {
                    lightLeakIndex = -1;
                } else {
                    lightLeakIndex = FilterHelper.indexOfFilter(FilterHelper.lightLeakFilters, code);
                }
                // In this path one orientation value sets both the filter strength and the light
                // leak strength.
                if (photo.getOrientation() != null) {
                    filterAlpha = photo.getOrientation();
                    lightLeakAlpha = photo.getOrientation();
                }

            } else {
                // Other records keep the light leak key in path and its strength in quality, and
                // the filter key in note with its strength in orientation. These are the fields
                // storeEdits writes.
                if (photo.getPath() == null || "".equals(photo.getPath())) {
                    lightLeakIndex = -1;
                } else {
                    Log.i(TAG, "Loading  Lightleak: " + photo.getPath());
                    lightLeakIndex = FilterHelper.indexOfFilter(FilterHelper.lightLeakFilters, photo.getPath());
                }
                if (photo.getQuality() != null) {
                    lightLeakAlpha = photo.getQuality();
                }

                if (photo.getNote() == null || "".equals(photo.getNote())) {
                    filterIndex = -1;
                } else {
                    Log.i(TAG, "Loading  Filter: " + photo.getNote());
                    filterIndex = FilterHelper.indexOfFilter(FilterHelper.lutFilters, photo.getNote());
                }
                if (photo.getOrientation() != null) {
                    filterAlpha = photo.getOrientation();
                }
            }
            // A stored rotation replaces the inherited value here, but setupViews later sets
            // rotation again from the argument angle.
            if (photo.getRotation() != null) {
                rotation = photo.getRotation();
            }
            if (photo.getSaturation() != null) {
                colorFilterIndex = photo.getSaturation();
            }
            if (photo.getShadows() != null) {
                colorAmount = photo.getShadows();
            }

            // A non-empty filter key selects the dust item by key. Otherwise brightness is taken
            // directly as the dust index.
            if ((photo.getFilter() != null) && !"".equals(photo.getFilter())) {
                dustIndex = FilterHelper.indexOfFilter(FilterHelper.dustFilters, photo.getFilter());
            } else {
                if (photo.getBrightness() != null) {
                    dustIndex = photo.getBrightness();
                }
            }


            if (photo.getContrast() != null) {
                dustAlpha = photo.getContrast();
            }
            if (photo.getHighlights() != null) {
                dateStampType = photo.getHighlights();
            }
            if (photo.getUpdatedAtCalendar() != null) {
                stampDate = (photo.getUpdatedAtCalendar());
            }
            // A stored date angle marks dateRotationSet, which stops applyDefaults from deriving
            // the angle from the bitmap's shape.
            if (photo.getOrderIndex() != null) {
                dateRotation = photo.getOrderIndex();
                dateRotationSet = true;
                Log.d(TAG, "dateRotation: " + dateRotation);
            } else {
                Log.d(TAG, "dateRotation: false");
            }
            if (photo.getRatio() != null) {
                dateScale = photo.getRatio();
            }
            if (photo.getBlur() != null)
                effectAmount = photo.getBlur();
            // Adjustment constants are enum singletons, so the progress set here is shared state
            // seen by every render. The pairs mirror storeEdits: noise to Brightness, vignette to
            // Contrast, warmth to Saturation, tint to Shadows, sharpness to Highlights, exposure
            // to Noise and grain to Vignette.
            if (photo.getNoise() != null)
                Adjustment.Brightness.setProgress(photo.getNoise());
            if (photo.getVignette() != null)
                Adjustment.Contrast.setProgress(photo.getVignette());
            if (photo.getWarmth() != null)
                Adjustment.Saturation.setProgress(photo.getWarmth());
            if (photo.getTint() != null) {
                Adjustment.Shadows.setProgress(photo.getTint());
                hasShadows = true;
            }
            if (photo.getSharpness() != null)
                Adjustment.Highlights.setProgress(photo.getSharpness());
            if (photo.getExposure() != null)
                Adjustment.Noise.setProgress(photo.getExposure());
            if (photo.getGrain() != null)
                Adjustment.Vignette.setProgress(photo.getGrain());

        }

    }

    private void applyDefaults() {
        // Stamp type when none is stored: with timestamps enabled, theme 2 gives type 1 and any
        // other theme gives type 2, otherwise it stays -1.
        if (dateStampType == -1) {
            if (AppPreferences.isTimeStampActive()) {
                dateStampType = (AppPreferences.getFilterThemeId() == 2) ? 1 : 2;
            } else dateStampType = -1;
        }

        // Without a stored angle, the stamp angle is derived from the working bitmap's width and
        // height and shown in changeStateView.
        if (!dateRotationSet) {
            dateRotation = FilterHelper.getRotationAngle(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            changeStateView.applyRotation(dateRotation);
        }
        dateStampView.applyState(dateStampType == 0, dateStampType);
        // Set only after returning from the crop screen. The previous tab is selected again and
        // its panel is reopened.
        if (pendingTabIndex != null) {
            tabs.setSelected(pendingTabIndex);
            hideAllViews();
            showTabPanel();
        }


    }

    /**
     * Builds the light leak strip off the UI thread. Each task shows the progress dialog on start
     * and dismisses it when done.
     */
    class LightLeakLoadTask extends AsyncTask<Bitmap, Integer, ProcessedFilterAdapter> {
        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.processing));
        }


        @Override
        protected ProcessedFilterAdapter
        doInBackground(Bitmap... baseBitmap) {
            lightLeakThumbnails = FilterHelper.createFilterThumbnails(getContext(), baseBitmap[0], 0, FilterHelper.lightLeakFilters);
            lightLeakItems = new ArrayList<>();
            lightLeakMap = new HashMap<>();
            // "Normal" comes first. After it, the first filter with a new label creates a category
            // from its third value, and later filters with that label join the same category.
            FilterCategory normal = new FilterCategory("Normal", scaledBitmap);
            lightLeakItems.add(normal);
            lightLeakMap.put("Normal", normal);
            for (FilterConfig item : FilterHelper.lightLeakFilters) {
                if (lightLeakMap.containsKey(item.getLabel())) {
                    lightLeakMap.get(item.getLabel()).addItem(new FilterItem(null, item));
                } else {
                    FilterCategory newCategory = new FilterCategory(item.getLabel(), item.getThirdValue());
                    newCategory.addItem(new FilterItem(null, item));
                    lightLeakItems.add(newCategory);
                    lightLeakMap.put(newCategory.getTitle(), newCategory);
                }
            }

            lightLeakAdapter = new ProcessedFilterAdapter(getContext(), lightLeakThumbnails,
                    new ElementCallback<String>() {
                        @Override
                        public void onElement(String element) {
                            configureSlider(false);
                            // Position 0, items whose getEnabled is false, and any item when
                            // premium is held can be selected. The remaining items open the
                            // premium prompt. For element "4", the index checked is 3.
                            if (element.equals("0") || !FilterHelper.lightLeakFilters[Integer.valueOf(element) - 1].getEnabled() || AppPreferences.hasPremium()) {
                                // Tapping the selected item again opens the strength slider with
                                // the item's key as the title, or hides an open slider when the
                                // selection is "none".
                                if (lightLeakIndex == Integer.valueOf(element) - 1) {
                                    if (lightLeakIndex != -1) {
                                        randomButton.setVisibility(View.GONE);
                                        lightLeakList.setVisibility(View.INVISIBLE);
                                        slider.setProgress(lightLeakAlpha);
                                        showSliderMode();
                                        alphaTitle.setText(FilterHelper.lightLeakFilters[lightLeakIndex].getKey());
                                        rotateButton.setVisibility(View.VISIBLE);
                                    } else {
                                        if (slider.getVisibility() == View.VISIBLE) {
                                            slider.setVisibility(View.GONE);
                                            tabs.setVisibility(View.VISIBLE);
                                        }
                                    }

                                } else {
                                    // A new light leak starts unrotated, at its remembered
                                    // strength or at 100.
                                    lightLeakIndex = Integer.valueOf(element) - 1;
                                    lightLeakRotation = 0;
                                    if (lightLeakAlphaMap.get(lightLeakIndex) != null) {
                                        lightLeakAlpha = lightLeakAlphaMap.get(lightLeakIndex);
                                    } else {
                                        lightLeakAlpha = 100;
                                    }
                                    slider.setProgress(lightLeakAlpha);
                                    refreshPreview();
                                }
                            } else {
                                DialogHelper.showPremiumPrompt(galleryActivity);
                            }
                        }
                    }, new BitmapProcessor() {
                // Strip previews are drawn on scaledBitmap, so the bitmap passed in is not used.
                @Override
                public Bitmap process(Context context, FilterItem item, Integer position, Bitmap baseBitmap) {
                    return FilterHelper.applyLightLeakPreview(context, item, position, scaledBitmap);
                }
            });
            return lightLeakAdapter;
        }

        @Override
        protected void onPostExecute(ProcessedFilterAdapter adapter) {
            // The adapter position is the index plus one, because of the leading "none" entry.
            lightLeakList.setAdapter(adapter);
            if (lightLeakIndex != -1) {
                adapter.setSelectedIndex(lightLeakIndex + 1);
                lightLeakList.scrollToPosition(lightLeakIndex+1);
            }
            dismissProgress();
        }
    }

    class FilterLoadTask extends AsyncTask<Bitmap, Integer, ProcessedFilterAdapter> {
        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.processing));
        }

        @Override
        protected ProcessedFilterAdapter
        doInBackground(Bitmap... baseBitmap) {
            filterThumbnails = FilterHelper.createFilterThumbnails(getContext(), baseBitmap[0], 0, FilterHelper.lutFilters);
            // This task runs last of the three. The shared input is recycled here unless it is
            // scaledBitmap itself, which the preview still needs.
            if (baseBitmap[0] != scaledBitmap) {
                baseBitmap[0].recycle();
                baseBitmap[0] = null;
            }

            filterAdapter = new ProcessedFilterAdapter(getContext(), filterThumbnails,
                    new ElementCallback<String>() {
                        @Override
                        public void onElement(String element) {
                            configureSlider(false);
                            // Same pattern as the light leak strip, but with no premium check, no
                            // rotate button and no random button.
                            if (filterIndex == Integer.valueOf(element) - 1) {
                                if (filterIndex >= 0) {
                                    slider.setProgress(filterAlpha);
                                    showSliderMode();
                                    filterList.setVisibility(View.INVISIBLE);

                                    alphaTitle.setText(FilterHelper.lutFilters[filterIndex].getName());
                                } else {
                                    if (slider.getVisibility() == View.VISIBLE) {
                                        slider.setVisibility(View.GONE);
                                        tabs.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                // A new filter takes its remembered strength, or 100.
                                filterIndex = Integer.valueOf(element) - 1;
                                if (filterAlphaMap.get(filterIndex) != null) {
                                    filterAlpha = filterAlphaMap.get(filterIndex);
                                } else
                                    filterAlpha = 100;
                                slider.setProgress(filterAlpha);
                                refreshPreview();
                            }
                        }
                    }, new BitmapProcessor() {
                @Override
                public Bitmap process(Context context, FilterItem item, Integer position, Bitmap baseBitmap) {
                    return FilterHelper.applyColorFilter(context, item, position, baseBitmap);
                }
            });

            return filterAdapter;
        }

        @Override
        protected void onPostExecute(ProcessedFilterAdapter adapter) {
            filterList.setAdapter(adapter);
            if (filterIndex != -1) {
                adapter.setSelectedIndex(filterIndex + 1);
                filterList.scrollToPosition(filterIndex + 1);
            }
            dismissProgress();
        }
    }


    class GrainLoadTask extends AsyncTask<Bitmap, Integer, ProcessedFilterAdapter> {
        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.processing));
        }

        @Override
        protected ProcessedFilterAdapter
        doInBackground(Bitmap... baseBitmap) {
            // Strip for the dust overlays. Its previews are drawn with the light leak drawing
            // routine.
            grainConfigs = FilterHelper.createFilterThumbnails(getContext(), baseBitmap[0], 0, FilterHelper.dustFilters);
            grainAdapter = new ProcessedFilterAdapter(getContext(), grainConfigs,
                    new ElementCallback<String>() {
                        @Override
                        public void onElement(String element) {
                            configureSlider(false);
                            // Same premium rule as the light leak strip, applied to dustFilters.
                            if (element.equals("0") || !FilterHelper.dustFilters[Integer.valueOf(element) - 1].getEnabled() || AppPreferences.hasPremium()) {
                                if (dustIndex == Integer.valueOf(element) - 1) {
                                    if (dustIndex != -1) {
                                        slider.setProgress(dustAlpha);
                                        showSliderMode();
                                        grainList.setVisibility(View.INVISIBLE);
                                        rotateButton.setVisibility(View.VISIBLE);
                                        alphaTitle.setText(R.string.filter_dust);
                                    } else {
                                        if (slider.getVisibility() == View.VISIBLE) {
                                            slider.setVisibility(View.GONE);
                                            tabs.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // A new dust item resets the dust angle and takes its
                                    // remembered strength, or 50.
                                    dustIndex = Integer.valueOf(element) - 1;
                                    filterRotation = 0;
                                    if (dustAlphaMap.get(dustIndex) != null) {
                                        dustAlpha = dustAlphaMap.get(dustIndex);
                                    } else {
                                        dustAlpha = 50;
                                    }
                                    slider.setProgress(dustAlpha);
                                    refreshPreview();
                                }
                            } else {
                                DialogHelper.showPremiumPrompt(galleryActivity);
                            }
                        }
                    }, new BitmapProcessor() {
                @Override
                public Bitmap process(Context context, FilterItem item, Integer position, Bitmap baseBitmap) {
                    return FilterHelper.applyLightLeak(context, item, position, baseBitmap);
                }
            });

            return grainAdapter;
        }

        @Override
        protected void onPostExecute(ProcessedFilterAdapter adapter) {
            grainList.setAdapter(adapter);
            if (dustIndex != -1) {
                adapter.setSelectedIndex(dustIndex + 1);
            }
            dismissProgress();
        }
    }

    /**
     * Enters slider mode. The current value is kept for cancel, and the tab bar, save, cancel,
     * logo and rotate button are hidden. The light leak and dust handlers show rotate again after
     * calling this.
     */
    private void showSliderMode() {

        savedProgress = slider.getProgress();
        rootView.findViewById(R.id.cancel_alpha).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.done).setVisibility(View.VISIBLE);
        slider.setVisibility(View.VISIBLE);
        sliderLayout.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.GONE);

        tabs.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        alphaTitle.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.INVISIBLE);
    }


    /**
     * Builds the preview bitmap. The LUT, if any, is applied to the base first. Color matrices are
     * then chained in list order: the filter matrix, shadows and highlights, and contrast,
     * brightness and saturation when changed. After that come dust, grain, vignette, the light
     * leak, the color overlay and the date stamp, each drawn over the earlier ones.
     */
    private void renderPreview(final Integer lightLeakId, final Integer colorId, final Integer stampType) {
        // The previous preview is freed unless it is the working bitmap itself, which must stay
        // usable.
        if (previewBitmap != null && scaledBitmap != previewBitmap) {
            previewBitmap.recycle();
        }
        Bitmap baseBitmap = scaledBitmap;
        previewBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(),
                scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(previewBitmap);


        final float lightLeakAlpha = this.lightLeakAlpha / 100f;
        final float colorAlpha = colorAmount / 100f;
        final float dustAlpha = this.dustAlpha / 100f;
        final float filterAlpha = this.filterAlpha / 100f;
        List<ColorMatrix> layers = new ArrayList<>();

        // A LUT may return a new base bitmap. That bitmap is recycled at the end of this method.
        if (filterIndex != null && filterIndex >= 0) {
            if (FilterHelper.lutFilters[filterIndex].getExtra() != null) {
                baseBitmap = FilterHelper.applyLut(getContext(), baseBitmap, FilterHelper.lutFilters[filterIndex].getExtra(), filterAlpha);
            }
            if (FilterHelper.lutFilters[filterIndex].getColorMatrix() != null) {
                ColorMatrix colorMatrix = FilterHelper.lutFilters[filterIndex].getColorMatrix();
                colorMatrix = ColorMatrices.withIntensity(colorMatrix, filterAlpha);
                layers.add(colorMatrix);
            }
        }
        // Shadows and highlights are always added, even when unchanged. The other three matrices
        // are added only when their adjustment has been changed.
        layers.add(ColorMatrices.shadowsHighlights(Adjustment.Shadows.getDisplayValue(), Adjustment.Highlights.getDisplayValue()));

        if (Adjustment.Contrast.isChanged()) {
            layers.add(ColorMatrices.contrast(Adjustment.Contrast.getDisplayValue()));
        }
        if (Adjustment.Brightness.isChanged()) {
            layers.add(ColorMatrices.brightness(Adjustment.Brightness.getDisplayValue()));
        }
        if (Adjustment.Saturation.isChanged()) {
            layers.add(ColorMatrices.saturation(Adjustment.Saturation.getDisplayValue()));
        }

        String selectedItem = "";
        if (filterIndex >= 0) {
            selectedItem = FilterHelper.lutFilters[Math.max(filterIndex, 0)].getKey();
        }
        // With a positive effect amount and a filter whose key is not "BW", the aberration routine
        // receives the layer list and draws the base. Otherwise the layers are merged with
        // postConcat, so each matrix applies after the ones before it.
        if (effectAmount != null && effectAmount > 0 && !selectedItem.equals("BW")) {
            FilterHelper.applyChromaticAberration(getContext(), baseBitmap, canvas, effectAmount, layers);
        } else {
            ColorMatrix cm = new ColorMatrix();
            for (ColorMatrix layer : layers) {
                cm.postConcat(layer);
            }
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            Paint paint = new Paint();
            paint.setColorFilter(f);
            canvas.drawBitmap(baseBitmap, 0, 0, paint);
        }
        if (dustIndex != null && dustIndex >= 0) {
            FilterHelper.drawDust(canvas, dustIndex, dustAlpha, getContext(), filterRotation);
        }
        if (Adjustment.Noise.isChanged()) {
            Log.i("Adjustment", "Grain " + Adjustment.Noise.getDisplayValue());
            FilterHelper.drawGrain(canvas, Adjustment.Noise.getDisplayValue(), getContext());

        }
        if (Adjustment.Vignette.isChanged()) {
            Log.i("Adjustment", "Vignette " + Adjustment.Vignette.getDisplayValue());
            FilterHelper.drawVignette(canvas, Adjustment.Vignette.getDisplayValue(), getContext());

        }
        if (lightLeakId != null && lightLeakId >= 0) {
            FilterHelper.drawLightLeak(canvas, lightLeakId, lightLeakAlpha, getContext(), lightLeakRotation);
        }
        if (colorId != null && colorId >= 0) {
            FilterHelper.drawColorOverlay(canvas, colorId, colorAlpha, getContext());
        }
        // Stamp types of 0 or below draw nothing. The size factor comes from dateScale.
        if ((stampType != null) && (stampType > 0)) {
            float scale = getDateScaleFactor();

            FilterHelper.drawDateStamp(getContext(), canvas, canvas.getWidth(), canvas.getHeight(), stampType, dateRotation,
                    scale, dateStampFormat, dateStampPadded, stampDate);
        }

        // Frees the bitmap the LUT produced. scaledBitmap is kept.
        if ((baseBitmap != null) && (baseBitmap != scaledBitmap)) {
            baseBitmap.recycle();
        }
        imageView.setImageBitmap(previewBitmap);

    }

    /**
     * rotationDegrees and pictureId are unboxed when they are put into the bundle, so neither may
     * be null.
     */
    public static BaseFragment newInstance(
            String pictureUrl, Integer rotationDegrees, String firstUrl, String finalUrl, String thumbnailUrl, Long pictureId, Date pictureDate, Date creationDate) {
        PictureProcessingFragment fragment = new PictureProcessingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PICTURE_URL, pictureUrl);
        bundle.putInt(KEY_ROTATION_DEGREE, rotationDegrees);
        bundle.putString(KEY_PICTURE_FIRST_URL, firstUrl);
        bundle.putString(KEY_PICTURE_FINAL_URL, finalUrl);
        bundle.putString(KEY_PICTURE_THUMBNAIL_URL, thumbnailUrl);
        bundle.putSerializable(KEY_PICTURE_DATE, pictureDate);
        bundle.putSerializable(KEY_ORIGINAL_CREATION_DATE, creationDate);
        bundle.putLong(KEY_PICTURE_ID, pictureId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // The working copy is deleted only when it is a separate record from the saved
                // one. When the two are the same object, nothing is deleted.
                if (photo != workingPhoto) {
                    galleryActivity.pictureRepository.runInTransaction(new ActionCallback() {
                        @Override
                        public void onComplete() {
                            workingPhoto.deleteFromRealm();
                        }
                    });
                }
                galleryActivity.onBackPressed();
                break;
            case R.id.reset_default:
                resetDefault();
                break;

            case R.id.rotate:
                // Tab 3 rotates the light leak and tab 6 rotates the dust, each by 90 degrees. On
                // other tabs this only redraws.
                if (tabs.getSelectionIndex() == 3) {
                    lightLeakRotation = (lightLeakRotation + 90) % 360;
                }
                if (tabs.getSelectionIndex() == 6) {
                    filterRotation = (filterRotation + 90) % 360;
                }
                refreshPreview();
                break;
            case R.id.random:
                // nextInt(length - 1) + 1 yields 1 to length - 1, so index 0 is never drawn. With
                // 10 leaks the index lies between 1 and 9, and the adapter is given index plus
                // one.
                lightLeakIndex = new Random().nextInt(FilterHelper.lightLeakFilters.length - 1) + 1;
                refreshPreview();
                lightLeakAdapter.setSelectedIndex(lightLeakIndex + 1);
                lightLeakList.scrollToPosition(lightLeakIndex + 1);
                break;

            case R.id.filters:
                hideAllViews();
                randomButton.setVisibility(View.INVISIBLE);

                filterList.setVisibility(View.VISIBLE);
                break;
            case R.id.lightleak:
                hideAllViews();
                randomButton.setVisibility(View.VISIBLE);
                lightLeakList.setVisibility(View.VISIBLE);
                break;
            case R.id.date_stamp:
                hideAllViews();
                dateStampView.setVisibility(View.VISIBLE);
                configureSlider(false);

                break;

            case R.id.grain:
                hideAllViews();

                grainList.setVisibility(View.VISIBLE);
                break;
            // The effect slider opens with the tab bar, save and cancel still visible and with no
            // done or cancel buttons. Values apply when the thumb is released.
            case R.id.effecr_3d:
                hideAllViews();
                configureSlider(false);
                slider.setProgress(effectAmount);
                showSliderMode();
                tabs.setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.cancel_alpha).setVisibility(View.GONE);
                rootView.findViewById(R.id.done).setVisibility(View.GONE);
                alphaTitle.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);

                break;
            case R.id.adjust:
                hideAllViews();
                adjustList.setVisibility(View.VISIBLE);
                break;
            case R.id.color_filters:
                hideAllViews();
                colorFilterList.setVisibility(View.VISIBLE);

                break;
            case R.id.cancel_alpha:
                cancelAdjust();

                break;
            // Commits the slider value for the current tab, reopens that tab's panel and resets
            // the slider to 50 for the next use.
            case R.id.done:

                saveCurrentValue();
                showTabPanel();
                slider.setProgress(50f);
                sliderLayout.setVisibility(View.GONE);

                tabs.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                alphaTitle.setVisibility(View.GONE);
                // Under tab 7 with no Adjustment, that is color mode, the screen returns to the
                // color controls instead of the tool list.
                if ((currentAdjustment == null) && (tabs.getSelectionIndex() == 7)) {
                    colorControls.setVisibility(View.VISIBLE);
                    adjustList.setVisibility(View.INVISIBLE);
                    colorFilterList.setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.save:
                // Saving is only allowed for store installs.
                if (!isInstalledFromStore(getContext())) {
                    // On other installs the tap only clears the unsaved flag, and the analytics
                    // event is logged at most once per fragment.
                    hasUnsavedEdits = false;
                    if (!savedWarningShown) {
                        com.crashlytics.android.answers.Answers.getInstance().logCustom(new CustomEvent("Low cat memory abort save"));
                        savedWarningShown = true;
                    }
                    break;
                }
                // The copy is made here on the UI thread, before the background task starts.
                if (workingPhoto == null) {
                    pendingPhoto = null;
                } else {
                    pendingPhoto = new EditRecord(workingPhoto);
                }
                new SaveTask().execute();
                break;

            case R.id.cancel_color:
                hideAllViews();
                tabs.setVisibility(View.VISIBLE);
                adjustList.setVisibility(View.VISIBLE);
                colorControls.setVisibility(View.INVISIBLE);
                // Restores the snapshot taken when the color controls opened, and redraws only if
                // something changed.
                if ((colorFilterIndex != savedColorFilter) || (colorAmount != savedColorAmount)) {
                    colorFilterIndex = savedColorFilter;
                    colorAmount = savedColorAmount;
                    refreshPreview();
                }
                break;
            case R.id.done_color:
                hideAllViews();
                tabs.setVisibility(View.VISIBLE);
                adjustList.setVisibility(View.VISIBLE);
                colorControls.setVisibility(View.INVISIBLE);
                break;
            case R.id.done_change:
                changeStateView.setVisibility(View.INVISIBLE);
                tabs.setVisibility(View.VISIBLE);
                dateStampView.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.GONE);

                saveButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;

            case R.id.cancel_change:
                changeStateView.setVisibility(View.INVISIBLE);
                dateStampView.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);

                saveButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                refreshPreview();
                break;

            case R.id.crop:
                startCrop();
                break;

            // These two ids only cause a redraw.
            case R.id.side:
            case R.id.bottom:
                refreshPreview();
                break;

        }
    }

    /**
     * Restores the default for the current tab, 100 for strengths and 50 for the others, and
     * records it in that tab's map. Under tab 7 the active Adjustment resets itself, and in color
     * mode only the slider returns to 50.
     */
    private void resetDefault() {
        switch (tabs.getSelectionIndex()) {

            case 2:
                colorAmount = 50;
                slider.setProgress(colorAmount);
                break;
            case 1:
                filterAlpha = 100;
                slider.setProgress(filterAlpha);
                filterAlphaMap.put(filterIndex, filterAlpha);
                randomButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                lightLeakAlpha = 100;
                slider.setProgress(lightLeakAlpha);
                lightLeakAlphaMap.put(lightLeakIndex, lightLeakAlpha);
                randomButton.setVisibility(View.VISIBLE);
                break;

            case 4:
                dateScale = 50f;
                slider.setProgress(dateScale);
                break;

            case 6:
                dustAlpha = 50;
                slider.setProgress(dustAlpha);
                dustAlphaMap.put(dustIndex, dustAlpha);
                break;

            case 7:
                if (currentAdjustment != null) {
                    currentAdjustment.reset();
                    slider.setProgress(currentAdjustment.getProgress());
                } else slider.setProgress(50f);
                break;
        }
        refreshPreview();
    }

    /**
     * Hides every strip, panel and the slider layout and shows the logo. The tab bar and the save
     * and cancel buttons are left as they are.
     */
    private void hideAllViews() {
        randomButton.setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
        dateStampView.setVisibility(View.INVISIBLE);
        lightLeakList.setVisibility(View.INVISIBLE);
        colorFilterList.setVisibility(View.INVISIBLE);
        sliderLayout.setVisibility(View.INVISIBLE);
        grainList.setVisibility(View.INVISIBLE);

        alphaTitle.setVisibility(View.INVISIBLE);
        adjustList.setVisibility(View.INVISIBLE);
        colorControls.setVisibility(View.INVISIBLE);
        filterList.setVisibility(View.INVISIBLE);


    }

    /**
     * The tab is remembered so it can be restored on return. The temp path comes from the final
     * URL, so "/a/b.jpg" gives "/a/b_temp.jpg". A URL without ".jpg" is returned unchanged by
     * replace.
     */
    private void startCrop() {
        pendingTabIndex = tabs.getSelectionIndex();
        tempPath = getFinalUrl().replace(".jpg", "_temp.jpg");
        showFragment(ImageEditIntents.newInstance(getPictureUrl(), tempPath, getThumbnailUrl(), getPictureId(), getPictureDate(), getOriginalCreationDate()), true);
    }

    private void cancelAdjust() {
        // The saved value is put back into the slider and then committed, so the setting ends at
        // its value from before the slider opened.
        slider.setProgress(savedProgress);
        saveCurrentValue();
        showTabPanel();
        refreshPreview();
        sliderLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        alphaTitle.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        tabs.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        switch (tabs.getSelectionIndex()) {
            case 1:
                randomButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                lightLeakList.setVisibility(View.VISIBLE);
                break;
            case 4:
                dateStampView.setVisibility(View.VISIBLE);
                break;

            // Under tab 5 the effect amount is cleared to 0.
            case 5:
                effectAmount = 0;
                break;
            case 7:
                if (currentAdjustment == null) {
                    colorControls.setVisibility(View.VISIBLE);
                    adjustList.setVisibility(View.INVISIBLE);
                    colorFilterList.setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Reopens the panel for the current tab. Tab 5 has no panel.
     */
    private void showTabPanel() {
        switch (tabs.getSelectionIndex()) {
            case 1:
                filterList.setVisibility(View.VISIBLE);
                break;
            case 2:
                colorFilterList.setVisibility(View.VISIBLE);
                colorControls.setVisibility(View.VISIBLE);
                break;
            case 3:
                lightLeakList.setVisibility(View.VISIBLE);
                break;
            case 4:
                dateStampView.setVisibility(View.VISIBLE);
                break;

            case 6:
                grainList.setVisibility(View.VISIBLE);
                break;
            case 7:
                adjustList.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Copies the slider value into the field for the current tab. Tabs 1, 3 and 6 also record it
     * for the selected item. Tab 2 keeps no per-item record, and tab 5 is handled in the slider
     * listener.
     */
    private void saveCurrentValue() {
        switch (tabs.getSelectionIndex()) {
            case 2:
                colorAmount = slider.getProgress();
                break;
            case 1:
                filterAlpha = slider.getProgress();
                filterAlphaMap.put(filterIndex, filterAlpha);
                randomButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                lightLeakAlpha = slider.getProgress();

                lightLeakAlphaMap.put(lightLeakIndex, lightLeakAlpha);
                randomButton.setVisibility(View.VISIBLE);
                break;

            case 4:
                dateScale = slider.getProgress();
                break;

            case 6:
                dustAlpha = slider.getProgress();
                dustAlphaMap.put(dustIndex, dustAlpha);
                break;

            // In color mode under tab 7, the amount is remembered for the current color.
            case 7:
                if (currentAdjustment != null) {
                    currentAdjustment.setProgress(slider.getProgress());
                } else {
                    colorAmount = slider.getProgress();
                    colorAmountMap.put(colorFilterIndex, colorAmount);
                }
                break;
        }
    }

    /**
     * Limits the store-install analytics event to one per fragment instance.
     */
    private boolean savedWarningShown = false;
    /**
     * Asks the package manager for the name of the installing package. The result is true only
     * when that name is one of the two listed, and it is false when no installer is recorded.
     */
    public static boolean isInstalledFromStore(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return (installer != null) && validInstallers.contains(installer);
    }
    /**
     * Runs on SaveTask's worker thread. The full image is reloaded, rotated and cropped with
     * pendingPhoto, then put through the same composition as renderPreview at a larger size, using
     * the fields rather than parameters.
     */
    private void saveImage() {
        Bitmap uncropped = null;
        Bitmap baseBitmap = null;
        Bitmap editBitmap = null;
        try {
            uncropped = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getImageUri());
            uncropped = FilterHelper.rotateBitmapJni(rotation, uncropped, false);
            baseBitmap = cropBitmap(uncropped, pendingPhoto);

            // The scale limit depends on FilterHelper's memory check: 4000 when it passes,
            // otherwise 2000.
            if (FilterHelper.hasFreeMemory()) {
                baseBitmap = FilterHelper.scaleBitmapDown(baseBitmap, 4000f);
                Log.i(TAG, "Full Scale 4000px");
            } else {
                baseBitmap = FilterHelper.scaleBitmapDown(baseBitmap, 2000f);
                Log.i(TAG, "Small Scale 2000px");
            }
            editBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                    baseBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(editBitmap);


            final float lightLeakAlpha = this.lightLeakAlpha / 100f;
            final float colorAlpha = colorAmount / 100f;
            final float dustAlpha = this.dustAlpha / 100f;
            final float filterAlpha = this.filterAlpha / 100f;
            Bitmap oldImage;
            List<ColorMatrix> layers = new ArrayList<>();

            if (filterIndex >= 0) {
                if (FilterHelper.lutFilters[filterIndex].getExtra() != null) {
                    // The bitmap before the LUT is recycled as soon as the LUT result replaces it.
                    oldImage = baseBitmap;
                    baseBitmap = FilterHelper.applyLut(getContext(), baseBitmap, FilterHelper.lutFilters[filterIndex].getExtra(), filterAlpha);
                    oldImage.recycle();
                }
                if (FilterHelper.lutFilters[filterIndex].getColorMatrix() != null) {
                    ColorMatrix colorMatrix = FilterHelper.lutFilters[filterIndex].getColorMatrix();
                    colorMatrix = ColorMatrices.withIntensity(colorMatrix, filterAlpha);
                    layers.add(colorMatrix);
                }
            }
            layers.add(ColorMatrices.shadowsHighlights(Adjustment.Shadows.getDisplayValue(), Adjustment.Highlights.getDisplayValue()));

            if (Adjustment.Contrast.isChanged()) {
                layers.add(ColorMatrices.contrast(Adjustment.Contrast.getDisplayValue()));
            }
            if (Adjustment.Brightness.isChanged()) {
                layers.add(ColorMatrices.brightness(Adjustment.Brightness.getDisplayValue()));
            }
            if (Adjustment.Saturation.isChanged()) {
                layers.add(ColorMatrices.saturation(Adjustment.Saturation.getDisplayValue()));
            }
            String selectedItem = "";
            if (filterIndex >= 0) {
                selectedItem = FilterHelper.lutFilters[Math.max(filterIndex, 0)].getKey();
            }
            // On the matrix path the base is recycled after drawing. The aberration path leaves
            // the base as it is.
            if (effectAmount != null && effectAmount > 0 && !selectedItem.equals("BW")) {
                FilterHelper.applyChromaticAberration(getContext(), baseBitmap, canvas, effectAmount, layers);
            } else {
                ColorMatrix cm = new ColorMatrix();
                for (ColorMatrix layer : layers) {
                    cm.postConcat(layer);
                }

                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                Paint paint = new Paint();
                paint.setColorFilter(f);

                canvas.drawBitmap(baseBitmap, 0, 0, paint);
                if (editBitmap != baseBitmap) {
                    baseBitmap.recycle();
                }
            }

            if (dustIndex != null && dustIndex >= 0) {
                FilterHelper.drawDust(canvas, dustIndex, dustAlpha, getContext(), filterRotation);
            }
            if (Adjustment.Noise.isChanged()) {
                Log.i("Adjustment", "Grain " + Adjustment.Noise.getDisplayValue());
                FilterHelper.drawGrain(canvas, Adjustment.Noise.getDisplayValue(), getContext());
            }
            if (Adjustment.Vignette.isChanged()) {
                Log.i("Adjustment", "Vignette " + Adjustment.Vignette.getDisplayValue());
                FilterHelper.drawVignette(canvas, Adjustment.Vignette.getDisplayValue(), getContext());

            }
            if (lightLeakIndex != null && lightLeakIndex >= 0) {
                FilterHelper.drawLightLeak(canvas, lightLeakIndex, lightLeakAlpha, getContext(), lightLeakRotation);
            }
            if (colorFilterIndex != null && colorFilterIndex >= 0) {
                FilterHelper.drawColorOverlay(canvas, colorFilterIndex, colorAlpha, getContext());
            }

            if ((dateStampType != null) && dateStampType > 0) {
                float scale = getDateScaleFactor();
                FilterHelper.drawDateStamp(getContext(), canvas, canvas.getWidth(), canvas.getHeight(), dateStampType, dateRotation,
                        scale, dateStampFormat, dateStampPadded, stampDate);
            }
            // Without storage permission nothing is written. The request and the message are
            // posted to the UI thread because this code runs in the background.
            if (!this.galleryActivity.hasStoragePermission()) {
                galleryActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        galleryActivity.requestStoragePermission();
                        Toast.makeText(getContext(), R.string.storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // The full image is written first, then a version scaled with limit 400 for the
                // thumbnail when a thumbnail path exists.
                File fileSaved = ImageFiles.saveJpeg(getFinalUrl(), editBitmap);
                if ((getThumbnailUrl() != null) && !getThumbnailUrl().equals("")) {
                    Bitmap thumbnail = FilterHelper.scaleBitmapDown(editBitmap, 400f);
                    ImageFiles.saveJpeg(getThumbnailUrl(), thumbnail);
                }

                // An IOException while copying EXIF or writing the software tag is only printed
                // and does not count as a failed save.
                if (this.exif != null) {
                    try {
                        ImageFiles.copyExifAttributes(this.exif, fileSaved);
                        ImageFiles.writeSoftwareTag(fileSaved, getContext(), null);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
                // A separate repository handle is opened, the picture's date is set to now in a
                // transaction, and the handle is closed.
                final PictureRepository pictureRepository = this.galleryActivity.pictureRepository.reopen();
                pictureRepository.runInTransaction(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        pictureRepository.findPicture(getPictureId()).setPictureDate(new Date());
                    }
                });
                pictureRepository.close();
                release();

            }
            // The output bitmap is recycled unless it is already recycled, on both the permission
            // and the save path.
            if ((editBitmap != null) && !editBitmap.isRecycled()) {
                editBitmap.recycle();
            }


        } catch (IOException e) {
            // Read and cleared by SaveTask.onPostExecute, which then keeps the screen open.
            e.printStackTrace();
            saveFailed = true;
        }

    }

    /**
     * Applies the record's stored crop when no crop temp file is in use. The source bitmap is
     * recycled when a new one is returned, and the input comes back unchanged when nothing is
     * cropped.
     */
    private Bitmap cropBitmap(Bitmap uncropped, EditRecord record) {
        if ((tempPath == null) && (record != null) && record.hasValidCrop()) {
            // getCropBottom is used as the width and getCropRight as the height. For a 4000x3000
            // bitmap with left 100, top 200, bottom 3000 and right 2000, 200 + 2000 is at most
            // 3000 and 100 + 3000 is at most 4000, so the crop is made.
            if ((record.getCropTop() + record.getCropRight() <= uncropped.getHeight())
                    && (record.getCropLeft() + record.getCropBottom() <= uncropped.getWidth())) {
                Bitmap result = Bitmap.createBitmap(uncropped,
                        record.getCropLeft(), record.getCropTop(),
                        record.getCropBottom(), record.getCropRight());
                if ((uncropped != result) && (result != null)) {
                    uncropped.recycle();
                    uncropped = result;
                }
            } else {
                // A rectangle out of bounds is only reported to Crashlytics, and the bitmap stays
                // uncropped.
                com.crashlytics.android.Crashlytics.logException(new Exception("y + height [" + record.getCropTop() + "+" + record.getCropRight() + "] must be <= bitmap.height() [" + uncropped.getHeight()
                        + "]x + width [" + record.getCropLeft() + "+" + record.getCropBottom() + "] must be <= bitmap.width() [" + uncropped.getWidth() + "]"));
            }
        }
        return uncropped;
    }

    /**
     * Saves in the background, then stores the settings and closes on the UI thread.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.processing));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Requests a collection before saveImage allocates its full-size bitmaps.
            System.gc();
            saveImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            dismissProgress();
            // A failed save keeps the edits and the screen, so the user can try again.
            if (saveFailed) {
                saveFailed = false;
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The old image for the final file is evicted from the image pipeline cache so views
            // reload it.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(Uri.fromFile(new File(getFinalUrl())));
            // Without a saved record, a new one is created, keyed by the picture id as its
            // creation time, and filled before it is stored. The working copy is deleted
            // afterwards.
            if (photo == null) {

                photo = new EditRecord();
                photo.setCreatedAtMillis(getPictureId());
                storeEdits();

                galleryActivity.pictureRepository.savePictureSettings(photo);

                galleryActivity.pictureRepository.runInTransaction(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        if (workingPhoto != null)
                            workingPhoto.deleteFromRealm();
                    }
                });
            } else {
                // An existing record is updated inside a transaction, and the working copy is
                // deleted when it is a separate object.
                galleryActivity.pictureRepository.runInTransaction(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        storeEdits();
                        if (workingPhoto != photo) {
                            workingPhoto.deleteFromRealm();
                        }
                    }

                });
            }
            // exitRequested makes the next isReady free the bitmaps instead of asking. If the
            // screen is paused, onResume leaves later.
            exitRequested = true;
            if (tempPath != null)
                new File(tempPath).delete();
            if (isVisible)
                galleryActivity.onBackPressed();
            else
                pendingExit = true;
        }


    }

    /**
     * Writes the current settings into photo. The caller supplies the transaction for an existing
     * record. The light leak and filter keys and strengths are written only when at least one of
     * them is selected, and only then is the analytics event logged.
     */
    private void storeEdits() {
        if (lightLeakIndex < 0 && filterIndex < 0) {
            if (lightLeakIndex < 0) {
                photo.setPath("");
            }
            if (lightLeakIndex < 0) {
                photo.setNote("");
            }
        } else {
            final String lightLeakId;
            if (lightLeakIndex < 0) {
                photo.setPath("");
                lightLeakId = "";
            } else {
                lightLeakId = FilterHelper.lightLeakFilters[lightLeakIndex].getKey();
                photo.setPath(lightLeakId);
                photo.setQuality(lightLeakAlpha);
            }


            final String filterId;
            if (filterIndex < 0) {
                filterId = "";
                photo.setNote(filterId);
            } else {
                filterId = FilterHelper.lutFilters[filterIndex].getKey();
                photo.setNote(filterId);
                photo.setOrientationValue(filterAlpha);
            }
            com.crashlytics.android.answers.Answers.getInstance()
                    .logCustom(new CustomEvent("Using Filter")
                            .putCustomAttribute("LightLeakId", lightLeakId)
                            .putCustomAttribute("LightleakAlpha", lightLeakAlpha)
                            .putCustomAttribute("FilterId", filterId)
                            .putCustomAttribute("FilterAlpha", filterAlpha));
        }

        // The color filter index and amount go into the saturation and shadows fields, where
        // loadSettings reads them back.
        photo.setSaturationValue(colorFilterIndex);
        photo.setShadowsValue(colorAmount);
        // The dust item is stored by key, with an empty key when none is selected. loadSettings
        // reads it back by key.
        if (dustIndex < 0) {
            photo.setFilter("");
        } else {
            photo.setFilter(FilterHelper.dustFilters[dustIndex].getKey());
        }

        photo.setContrastValue(dustAlpha);
        // Angles, scale and stamp type are stored as they are. The stamp date may be null.
        photo.setBlur(effectAmount);
        photo.setRatioValue(dateScale);
        photo.setOrderIndexValue(dateRotation);
        photo.setHighlightsValue(dateStampType);
        photo.setUpdatedAt(stampDate);
        // Adjustment progress is cast to int. loadSettings reads these pairs back into the same
        // constants.
        photo.setNoise((int) Adjustment.Brightness.getProgress());
        photo.setVignette((int) Adjustment.Contrast.getProgress());
        photo.setWarmth((int) Adjustment.Saturation.getProgress());
        photo.setTint((int) Adjustment.Shadows.getProgress());
        photo.setSharpness((int) Adjustment.Highlights.getProgress());
        photo.setExposure((int) Adjustment.Noise.getProgress());
        photo.setGrain((int) Adjustment.Vignette.getProgress());
        if (workingPhoto != null)
            photo.copyFrom(workingPhoto);

    }

    /**
     * Returns a file URI for the temp file when one is set, otherwise for the picture path. With
     * no picture path the content URI is used and the temp file is ignored.
     */
    private Uri getImageUri() {
        if (getPictureUrl() != null) {
            return Uri.parse("file://" + ((tempPath != null) ? tempPath : getPictureUrl()));
        }
        return getPictureUri();
    }

    /**
     * Every change goes through here, so each redraw also marks the edits as unsaved.
     */
    private void refreshPreview() {
        hasUnsavedEdits = true;
        renderPreview(lightLeakIndex, colorFilterIndex, dateStampType);
    }

    /**
     * Linear mapping: 0.5 + 1.0 × dateScale / 100. So 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5.
     */
    private float getDateScaleFactor() {
        final float MIN_SIZE = 0.5f;
        final float MAX_SIZE = 1.5f;
        return MIN_SIZE + (MAX_SIZE - MIN_SIZE) * (dateScale / 100f);
    }

    /**
     * Returns 0 when the key is missing, because Bundle.getInt defaults to 0, and null when there
     * are no arguments.
     */
    public Integer getRotationDegree() {
        return getArguments() != null ? (getArguments().getInt(KEY_ROTATION_DEGREE)) : null;
    }

    /**
     * A centred slider runs from -100 to 100, and a plain slider from 0 to 100.
     */
    private void configureSlider(Boolean isMiddleSlider) {
        if (isMiddleSlider) {
            slider.setMin(-100f);
            slider.setMax(100f);
        } else {
            slider.setMin(0);
            slider.setMax(100f);
        }
        slider.setMiddleType(isMiddleSlider);
    }

    /**
     * Assumes all three thumbnail lists exist, which means all three load tasks have finished.
     */
    private void recycleBitmaps() {

        for (FilterItem item : lightLeakThumbnails) {
            if (item.getBitmap() != null) item.getBitmap().recycle();
        }
        for (FilterItem item : grainConfigs) {
            if (item.getBitmap() != null) item.getBitmap().recycle();
        }
        for (FilterItem item : filterThumbnails) {
            if (item.getBitmap() != null) item.getBitmap().recycle();
        }
        scaledBitmap.recycle();

        if (previewBitmap != null) previewBitmap.recycle();
    }


    /**
     * Back-press hook, where true keeps the screen. An open slider, outside tab 5, is cancelled
     * first.
     */
    @Override
    public boolean isReady() {
        if ((sliderLayout.getVisibility() == View.VISIBLE) && (tabs.getSelectionIndex() != 5)) {
            cancelAdjust();
            return true;
        } else if (exitRequested) {
            recycleBitmaps();
        } else if (hasUnsavedEdits) {
            DialogHelper.showYesNoDialogWithLabel(getContext(), new ActionCallback() {
                        @Override
                        public void onComplete() {
                            exitRequested = true;
                            galleryActivity.onBackPressed();
                        }
                    },
                    null, R.string.discard, R.string.cancel_message, R.string.discard);
            return true;
        }
        return false;
    }

    /**
     * Unlocks the orientation and marks the screen hidden, so a finishing save defers its exit.
     */
    @Override
    public void onPause() {
        super.onPause();
        galleryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        isVisible = false;
    }

    /**
     * Locks portrait while editing. A pending exit is posted with a 100 ms delay instead of
     * running inside onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        galleryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isVisible = true;
        if (pendingExit) {
            // A save finished while paused, or the picture could not be loaded; leave now.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    galleryActivity.onBackPressed();
                }
            }, 100);

        }
    }

    /**
     * Registers this fragment as the activity's back-press listener, so isReady is consulted.
     */
    @Override
    public void onStart() {
        galleryActivity.setBackPressListener(this);
        super.onStart();
    }
}
