/*
 * Shows the stored photos in a grid and opens any one in a full-screen pager with share, save,
 * delete and edit actions. The user can also select several photos for bulk delete, save or share,
 * or import a picture from outside. The grid and the pager read the same Realm result set from the
 * activity's picture repository, and the shared position field ties the pager's current page to
 * the photo the overlay actions act on. Ad, reward and upgrade views are shown or hidden by
 * premium state, both at setup and later through a license listener registered with the
 * application. An imported bitmap is scaled and its EXIF rotation and date are read on the calling
 * thread, then it is rotated and saved on the activity's background handler while a preference
 * flag keeps the processing view up.
 */
package com.ixviren.hujicam.main.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.ImageImportCallback;
import com.ixviren.hujicam.camera.ImagePicker;
import com.ixviren.hujicam.camera.KeyedCallback;
import com.ixviren.hujicam.camera.ObjectCallback;
import com.ixviren.hujicam.camera.PictureRepository;
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.main.BaseFragment;
import com.ixviren.hujicam.main.DialogHelper;
import com.ixviren.hujicam.main.FilterHelper;
import com.ixviren.hujicam.main.KujiApplication;
import com.ixviren.hujicam.main.MainActivity;
import com.ixviren.hujicam.main.adapters.PictureAdapter;
import com.ixviren.hujicam.main.crop.PictureProcessingFragment;
import com.ixviren.hujicam.main.views.PictureDetailsView;
import com.ixviren.hujicam.model.Photo;
import com.ixviren.hujicam.model.Adjustment;
import com.ixviren.hujicam.model.EditRecord;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import io.realm.RealmResults;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Views are built in onCreateView and released in onDestroyView. Clicks from every toolbar view go
 * through the single onClick switch on view id, and picked images arrive through the
 * ImageImportCallback method onImageLoaded.
 */
public class PictureListFragment extends BaseFragment implements View.OnClickListener, ImageImportCallback {

    private RecyclerView recyclerView;
    private ImageView settingsButton;
    private ImageView trashButton;
    private ImageView saveButton;
    private ImageView shareButton;
    private View selectButton;
    private TextView filmsLabel;
    private Button importButton;
    private View processingView;
    private TextView stateText;
    private TextView selectAllButton;
    private View cancelButton;
    private View backButton;
    private View upgradeView;
    private View rewardView;
    /**
     * The adapter receives this same list, so clearing or filling it here changes what the grid
     * draws after the next notifyDataSetChanged.
     */
    private List<Photo> selected = new ArrayList<>();
    /**
     * Starts true. onCreateView flips it once, then toggleProcessedView flips it back, so a fresh
     * view always starts in processed mode.
     */
    private Boolean showProcessed = true;
    /**
     * Holds the result set last returned by refreshPhotos, kept so its change listeners can be
     * removed when it is replaced or when the view is destroyed.
     */
    private RealmResults<Photo> latestPhotos;
    private AdView bannerAd;
    private boolean allSelected = false;
    private PictureAdapter adapter;
    private RealmResults<Photo> photos;
    /**
     * Non-null while a pager has been built and not closed. closeAction sets it back to null, and
     * onResume shows it again while it is still held.
     */
    private com.stfalcon.frescoimageviewer.ImageViewer imageViewer;
    /**
     * Reassigned each time the pager opens. licenseListener runs it to hide the overlay's reward
     * and ad views when premium arrives during viewing.
     */
    private ActionCallback viewerDismissAction;
    /**
     * Index of the photo shown in the pager. It is set from the tapped item and updated on each
     * page change, and the overlay's share, save, delete and edit actions all read
     * photos.get(position).
     */
    private int position;
    private ImagePicker importHelper;
    private View rootView;
    private KujiApplication app;

    @Override
    public void onResume() {
        super.onResume();
        if (imageViewer != null) imageViewer.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_picture_list, container, false);
        // The application is kept for the license listener, which is registered in setUpViews and
        // removed in onDestroyView under the same key.
        app = (KujiApplication) galleryActivity.getApplication();
        setUpViews();
        // Worked through: showProcessed starts true, this line makes it false, and
        // toggleProcessedView makes it true again, sets the state label to show_original and tells
        // the adapter to use filtered paths. setUpViews must run before this because
        // toggleProcessedView uses the adapter.
        showProcessed = !showProcessed;
        toggleProcessedView();
        return rootView;
    }

    private void setUpViews() {
        // The license listener is registered under a fixed key and removed in onDestroyView(); it hides the
        // upgrade, banner and reward views once premium becomes active.
        app.registerListener("PictureListFragment", licenseListener);


        // The picker is built with this fragment, which implements ImageImportCallback.
        // onActivityResult forwards every result to it.
        importHelper = new ImagePicker(getContext(), this, this);
        bannerAd = (AdView) rootView.findViewById(R.id.banner);
        // Banner ads load only when both premium checks say the user lacks premium. Otherwise the
        // banner is hidden and 20 pixels of top padding are put on the root view instead.
        if (AppPreferences.isNotPremium() && !AppPreferences.hasPremium()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
            bannerAd.setVisibility(View.VISIBLE);
        } else {
            bannerAd.setVisibility(View.GONE);
            rootView.setPadding(0, 20, 0, 0);
        }
        rootView.findViewById(R.id.back).setOnClickListener(this);
        processingView = rootView.findViewById(R.id.processing);
        rewardView = rootView.findViewById(R.id.reward);
        // The reward view is used only without premium and when rewards are enabled; it stays
        // visible only while a rewarded video is loaded, or after one has loaded.
        if (!AppPreferences.hasPremium() && AppPreferences.getRewardsEnabled()) {
            rewardView.setOnClickListener(this);
            if (!galleryActivity.isRewardedAdLoaded()) {
                rewardView.setVisibility(View.GONE);
            }
            // The listener is set on the activity, which owns the rewarded video. Only the loaded
            // and rewarded events do any work here.
            galleryActivity.setRewardedAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("onRewardedVideoAdLoaded", "Reward Loaded");
                    if (!AppPreferences.hasPremium()) {
                        rewardView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                    // A completed reward records its time and hides the reward, upgrade and banner
                    // views. The toast is posted through runOnUiThread, and a custom analytics
                    // event notes the completion.
                    AppPreferences.markRewardTime();
                    Log.d("onRewarded", "Add Reward");
                    rewardView.setVisibility(View.GONE);
                    upgradeView.setVisibility(View.GONE);
                    bannerAd.setVisibility(View.GONE);

                    galleryActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), R.string.reward_text, Toast.LENGTH_LONG).show();
                        }
                    });
                    com.crashlytics.android.answers.Answers.getInstance().logCustom(new CustomEvent("Reward Ad")
                            .putCustomAttribute("Completed", "yes"));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }
            });
        } else {
            rewardView.setVisibility(View.GONE);
        }
        upgradeView = rootView.findViewById(R.id.upgrade);
        upgradeView.setOnClickListener(this);
        // Premium hides the upgrade view at setup. Otherwise the view stays visible and its click
        // opens the invite dialog.
        if (AppPreferences.hasPremium()) {
            upgradeView.setVisibility(View.GONE);
        }
        trashButton = (ImageView) rootView.findViewById(R.id.trash);
        saveButton = (ImageView) rootView.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        shareButton = (ImageView) rootView.findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        importButton = (Button) rootView.findViewById(R.id.import_button);
        importButton.setOnClickListener(this);
        // The transient flag is set while an import is being processed and cleared when it ends,
        // so a view recreated mid-import shows the processing view again.
        if (AppPreferences.getTransientFlag()) {
            processingView.setVisibility(View.VISIBLE);
        }
        stateText = (TextView) rootView.findViewById(R.id.state);
        settingsButton = (ImageView) rootView.findViewById(R.id.settings);
        cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        selectAllButton = (TextView) rootView.findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(this);
        selectButton = rootView.findViewById(R.id.select);
        backButton = rootView.findViewById(R.id.back);
        selectButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        rootView.findViewById(R.id.redevelop).setOnClickListener(this);
        trashButton.setOnClickListener(this);
        stateText.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        filmsLabel = (TextView) rootView.findViewById(R.id.films_production_label);
        // The grid span follows the orientation at view creation: 6 columns in landscape, 3
        // otherwise.
        GridLayoutManager manager = new GridLayoutManager(getContext(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setVisibility(View.VISIBLE);

        // After this call photos and latestPhotos hold the same result set, so select-all, which
        // walks latestPhotos, covers exactly the items the adapter shows.
        photos = refreshPhotos();
        // The first callback opens the full-screen pager for a tapped item, and the second toggles
        // an item in the selection list passed just before it.
        adapter = new PictureAdapter(getContext(), photos, selected,
                new KeyedCallback<String>() {
                    @Override
                    public void onEntry(final Long index, final String imageUrl) {
                        // Opening the pager drops any grid selection first.
                        selected.clear();
                        position = index.intValue();
                        Log.d("Position", "" + position);
                        final PictureDetailsView detailsView = new PictureDetailsView(galleryActivity);
                        List<Uri> uriList = new ArrayList<Uri>();
                        // The URI array is built from the results in their current order, so
                        // viewer page i matches photos.get(i).
                        for (Photo photo : photos) {
                            uriList.add(Uri.fromFile(new File(photo.getImagePath())));
                        }
                        // The null check means a second call, for example from a page change past
                        // the end followed by the close button, dismisses only once. It also
                        // clears Fresco's memory caches after the pager goes away.
                        final ActionCallback closeAction = new ActionCallback() {
                            @Override
                            public void onComplete() {
                                if (imageViewer != null) {
                                    imageViewer.onDismiss();
                                    imageViewer = null;
                                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
                                }
                            }
                        };

                        // The array is sized from photos.size() and filled from uriList, which the
                        // loop above built from the same results.
                        Uri[] uris = new Uri[photos.size()];
                        uriList.toArray(uris);
                        imageViewer = new com.stfalcon.frescoimageviewer.ImageViewer.Builder<>(getContext(), uris)
                                .setStartPosition(index.intValue())
                                .hideStatusBar(true)
                                .setOverlayView(detailsView)
                                .setImageChangeListener(new com.stfalcon.frescoimageviewer.ImageViewer.OnImageChangeListener() {
                                    @Override
                                    public void onImageChange(int i) {
                                        // A page index at or past the current size closes the
                                        // pager instead of pointing position at a missing photo.
                                        // This can happen once a delete has shrunk the live
                                        // results below the fixed URI array.
                                        if (i >= photos.size()) {
                                            closeAction.onComplete();
                                        } else {
                                            position = i;
                                        }
                                    }
                                })
                                .show();
                        detailsView.setCloseAction(closeAction);
                        detailsView.setShareAction(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                // Share and save use the page currently in view, not the index
                                // that was originally tapped.
                                Photo photo = photos.get(position);
                                shareSinglePhoto(photo);
                            }
                        });

                        detailsView.setSaveAction(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                Photo photo = photos.get(position);
                                ImageFiles.saveAndNotify(photo.getImagePath(), getActivity(), true, true);
                            }
                        });
                        detailsView.setDeleteAction(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                DialogHelper.showDeleteDialog(getContext(), new ActionCallback() {
                                    @Override
                                    public void onComplete() {
                                        // The picture in view: position follows the viewer's page.
                                        Photo photoToDelete = photos.get(position);
                                        // deletePhoto always ends by running closeAction, so the
                                        // pager closes after any single delete, even when the
                                        // photo is null.
                                        deletePhoto(galleryActivity.pictureRepository,
                                                photoToDelete,
                                                closeAction);
                                    }
                                }, null);
                            }
                        });
                        detailsView.setManualProcessAction(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                // Manual editing is premium-only. Without premium the invite
                                // dialog opens instead.
                                if (AppPreferences.hasPremium()) {
                                    Adjustment.resetAll();
                                    Photo photo = photos.get(position);

                                    // Stored edit settings are looked up by the negated photo id,
                                    // for example id 42 looks up -42. They are removed inside a
                                    // repository transaction after Adjustment.resetAll, so the
                                    // processing screen does not pick them up.
                                    final EditRecord settings = galleryActivity.pictureRepository.findPictureSettings(Long.valueOf(-photo.getId()));
                                    if (settings != null) {
                                        galleryActivity.pictureRepository.runInTransaction(new ActionCallback() {
                                            @Override
                                            public void onComplete() {
                                                settings.deleteFromRealm();
                                            }
                                        });
                                    }
                                    // The original path is passed as both the first and third
                                    // argument, with 0 between them, followed by the processed and
                                    // preview paths, the id and both dates.
                                    showFragment(PictureProcessingFragment.newInstance(photo.getOriginalPath(),
                                            0,
                                            photo.getOriginalPath(),
                                            photo.getImagePath(),
                                            photo.getPreviewPath(),
                                            photo.getId(),
                                            photo.getPictureDate(), photo.getCreatedAt()), true);
                                    // The pager is dismissed 200 ms after the processing fragment
                                    // is shown. imageViewer is not set to null here, so onResume
                                    // shows it again on return.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageViewer.onDismiss();
                                        }
                                    }, 200);
                                } else {
                                    DialogHelper.showInviteDialog(galleryActivity);
                                }
                            }
                        });
                        // Replaced on each pager open, so it always targets the overlay of the
                        // most recent pager.
                        viewerDismissAction = new ActionCallback() {

                            @Override
                            public void onComplete() {
                                detailsView.hideRewardAndAds();
                            }
                        };
                    }
                },
                new ObjectCallback() {
                    // A photo already in the list is removed, otherwise it is added; the action
                    // icons are then recoloured for the new count.
                    @Override
                    public void onObject(Object o) {
                        if (selected.contains(o)) {
                            selected.remove(o);
                        } else {
                            selected.add((Photo) o);
                        }
                        updateActionButtonColors();
                    }
                });
        recyclerView.setAdapter(adapter);
    }


    /**
     * With nothing selected all three action icons are greyed; with a selection they are white.
     */
    private void updateActionButtonColors() {
        int color = android.support.v4.content.ContextCompat.getColor(getContext(), selected.size() == 0 ? R.color.gray : R.color.white);
        trashButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        saveButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        shareButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the external picker activity are handed to importHelper.
        importHelper.onActivityResult(requestCode, resultCode, data);
    }

    private RealmResults<Photo> refreshPhotos() {
        // Listeners on the old result set are removed before it is replaced, so they do not pile
        // up on results that are no longer shown.
        if (latestPhotos != null) latestPhotos.removeAllChangeListeners();
        latestPhotos = galleryActivity.pictureRepository.findAllPictures();
        return latestPhotos;
    }

    @Override
    public void onClick(View view) {
        // Each clickable view set up in setUpViews routes here by id. Ids without a case are
        // ignored.
        switch (view.getId()) {
            case R.id.settings: {
                DialogHelper.showSettingsDialog(galleryActivity, null, null, true, false);
                break;
            }
            case R.id.reward:
                galleryActivity.showRewardedAd();
                break;
            case R.id.state:
                onStateClicked();
                break;
            case R.id.back:
                // At the task root there is no screen below to go back to, so MainActivity is
                // started with CLEAR_TOP. Otherwise the normal back handling runs.
                if (galleryActivity.isTaskRoot()) {
                    Intent splash = new Intent(galleryActivity, MainActivity.class);
                    splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(splash);
                } else {
                    galleryActivity.onBackPressed();
                }
                break;
            case R.id.import_button:
                importHelper.pickImage();
                break;
            case R.id.upgrade: {
                DialogHelper.showInviteDialog(galleryActivity);
                break;
            }
            case R.id.cancel: {
                exitSelectionMode();
                break;
            }
            // Selection mode swaps the toolbar: back, select, settings and import hide, while
            // cancel, select-all and the three action icons show. exitSelectionMode reverses each
            // of these.
            case R.id.select: {
                backButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.GONE);
                trashButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                importButton.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setSelectionMode(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.select_all: {
                if (!allSelected) {
                    selected.clear();
                    // Select-all rebuilds the list from the whole result set, so with 10 photos
                    // and 2 already chosen it ends with exactly 10, not 12. allSelected decides
                    // which branch runs and which label the button shows.
                    for (Photo photo : latestPhotos) selected.add(photo);
                    adapter.notifyDataSetChanged();
                    selectAllButton.setText(R.string.deselect_all);
                    updateActionButtonColors();
                    allSelected = true;
                } else {
                    selected.clear();
                    adapter.notifyDataSetChanged();
                    selectAllButton.setText(R.string.select_all);
                    allSelected = false;
                    updateActionButtonColors();
                }

                break;
            }
            case R.id.trash: {
                DialogHelper.showDeleteDialog(getContext(), new ActionCallback() {
                    @Override
                    public void onComplete() {
                        // Files and Realm objects are removed inside one repository transaction.
                        // Each of the three paths is deleted only when non-null, and null entries
                        // in the selection are skipped.
                        galleryActivity.pictureRepository.runInTransaction(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                for (Photo photo : selected) {
                                    if (photo != null) {
                                        if (photo.getImagePath() != null) {
                                            PictureDetailsFragment.deleteFile(photo.getImagePath());
                                        }
                                        if (photo.getOriginalPath() != null) {
                                            PictureDetailsFragment.deleteFile(photo.getOriginalPath());
                                        }
                                        if (photo.getPreviewPath() != null) {
                                            PictureDetailsFragment.deleteFile(photo.getPreviewPath());
                                        }
                                        // The Realm object is deleted only after all three of its
                                        // paths were read, since a deleted Realm object can no
                                        // longer be read.
                                        photo.deleteFromRealm();
                                    }
                                }
                                selected.clear();
                                recyclerView.getAdapter().notifyDataSetChanged();
                                // exitSelectionMode also clears the selection and resets
                                // select-all, so this path leaves the grid in normal mode.
                                exitSelectionMode();
                            }
                        });

                    }
                }, null);
                break;
            }
            case R.id.save: {
                DialogHelper.showSaveDialog(getContext(), new ActionCallback() {
                    @Override
                    public void onComplete() {
                        // Each selected photo's processed image is saved once the user confirms
                        // the dialog, then selection mode ends.
                        for (Photo photo : selected) {
                            ImageFiles.saveAndNotify(photo.getImagePath(), getActivity(), true, true);
                        }
                        selected.clear();
                        exitSelectionMode();
                    }
                }, null);
                break;
            }
            case R.id.share: {
                // All selected images go into one ACTION_SEND_MULTIPLE chooser, one stream URI per
                // photo built by ImageFiles.getFileUri.
                ArrayList<Uri> files = new ArrayList<Uri>(selected.size());
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.setType("image/jpeg");
                for (Photo photo : selected) {
                    files.add(ImageFiles.getFileUri(galleryActivity, photo.getImagePath()));
                }
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                com.crashlytics.android.answers.Answers.getInstance().logShare(new ShareEvent());
                // The selection is cleared as soon as the chooser starts, whether or not the user
                // completes the share.
                selected.clear();
                exitSelectionMode();
                break;
            }
        }
    }

    /**
     * Restores the normal toolbar and always clears the selection and the select-all state,
     * including when it is called after a delete, save or share.
     */
    private void exitSelectionMode() {
        backButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.VISIBLE);
        trashButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        importButton.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }
        selected.clear();
        allSelected = false;
        selectAllButton.setText(R.string.select_all);
    }

    private void toggleProcessedView() {
        // The state label always names the other mode: processed mode shows show_original and
        // original mode shows show_processed. The adapter is told which path to draw and then
        // redraws.
        showProcessed = !showProcessed;
        if (showProcessed) {

            stateText.setText(R.string.show_original);
        } else {

            stateText.setText(R.string.show_processed);
        }
        adapter.setUseFilteredPath(showProcessed);
        adapter.notifyDataSetChanged();
    }

    private void onStateClicked() {
        // Switching between processed and original thumbnails is premium-only.
        if (AppPreferences.hasPremium()) {
            toggleProcessedView();
        } else {
            DialogHelper.showInviteDialog(galleryActivity);
        }
    }

    @Override
    public void onDestroyView() {
        // Change listeners are removed only while the repository is still open, because results of
        // a closed Realm can no longer be used.
        if (latestPhotos != null && galleryActivity.pictureRepository.isOpen()) latestPhotos.removeAllChangeListeners();
        super.onDestroyView();
        recyclerView.setAdapter(null);
        // Uses the same key as the registration in setUpViews.
        app.unregisterListener("PictureListFragment");
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, android.media.ExifInterface exif) {
        Bitmap original = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The scaling target depends on settings and memory. Without high resolution, 1440 is
        // used. With it, 2000 is used when free memory is short; otherwise 4000 is used, and only
        // when the longer side exceeds 4000. For example, a 6000 by 4000 image with high
        // resolution and free memory gets 4000, while 3000 by 2000 is left alone.
        if (!AppPreferences.getUseHighResolution()) {
            bitmap = FilterHelper.scaleBitmapDown(bitmap, 1440.0F);
        } else if (!FilterHelper.hasFreeMemory()) {
            bitmap = FilterHelper.scaleBitmapDown(bitmap, 2000.0F);
        } else if (Math.max(width, height) > 4000) {
            bitmap = FilterHelper.scaleBitmapDown(bitmap, 4000.0F);
        }
        // The source is recycled only when scaling returned a different bitmap, since the returned
        // one is still needed for the save.
        if (bitmap != original) original.recycle();

        int rotation = 0;
        // EXIF orientation values: 6 = 90, 8 = 270, 3 = 180 degrees
        switch (exif.getAttributeInt("Orientation", android.media.ExifInterface.ORIENTATION_NORMAL)) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
        }

        // When DateTimeOriginal is missing, date stays null and null is passed on to the save.
        String photoDate = exif.getAttribute("DateTimeOriginal");
        Date date = null;
        if (photoDate != null) {
            // The pattern uses colons in the date part to match the EXIF date text. A parse
            // failure is printed and also leaves date null.
            SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd hh:mm:ss");
            try {
                date = df.parse(photoDate);
                System.out.println("Date ->" + date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Log.d("Import", "Photo Date " + photoDate);
        Log.d("Import", "Image  Selected");
        // Set before processing starts so the processing view survives view recreation. It is
        // cleared when the save completes or when the bitmap is null.
        AppPreferences.setTransientFlag(true);
        processingView.setVisibility(View.VISIBLE);
        Log.d("Import", "Image  Selected");
        final PictureRepository repository = galleryActivity.pictureRepository;
        final Context context = galleryActivity.getApplicationContext();
        // A null bitmap shows the error toast and turns the flag and the processing view set just
        // above off again.
        if (bitmap == null) {
            Toast.makeText(context, R.string.picture_save_error, Toast.LENGTH_SHORT).show();
            AppPreferences.setTransientFlag(false);
            processingView.setVisibility(View.GONE);
        } else {
            // Final copies are needed because the Runnable below captures them.
            final int finalRotation = rotation;
            final Bitmap scaledCopy = bitmap;
            final Date dateCopy = date;
            // Rotation and saving run on the activity's background handler, off the UI thread;
            // only the completion's view updates are posted back.
            galleryActivity.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d("Import", "Start Processing");
                    // The bitmap is rotated by the EXIF angle (0, 90, 180 or 270) before saving,
                    // and the EXIF date, when present, goes with it as the last argument.
                    MainActivity.saveCapturedPhoto(
                            FilterHelper.rotateBitmapJni(finalRotation, scaledCopy, false),
                            context,
                            repository,
                            null,
                            new ActionCallback() {
                                @Override
                                public void onComplete() {
                                    // The flag is cleared before the activity null check, so it is
                                    // reset even when no activity remains to update the views.
                                    AppPreferences.setTransientFlag(false);
                                    if (galleryActivity != null) {
                                        galleryActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(), R.string.import_successful, Toast.LENGTH_SHORT).show();
                                                processingView.setVisibility(View.GONE);
                                                recyclerView.scrollToPosition(1);
                                            }
                                        });
                                    }
                                }
                            }, dateCopy);
                    Log.d("Import", "End Processing");
                }
            });
        }
    }

    private void shareSinglePhoto(Photo photo) {
        // Single-photo variant of the bulk share, used from the pager overlay, with one stream
        // extra instead of a list.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, ImageFiles.getFileUri(galleryActivity, photo.getImagePath()));
        startActivity(Intent.createChooser(share, getString(R.string.share)));
        com.crashlytics.android.answers.Answers.getInstance().logShare(new ShareEvent());
    }

    /**
     * A null photo skips deletion but still runs the callback, so the caller's close step always
     * happens.
     */
    private void deletePhoto(PictureRepository repository, Photo photo, ActionCallback callback) {
        if (photo == null) {
            callback.onComplete();
        } else {
            if (photo.getImagePath() != null) deleteFile(photo.getImagePath());
            if (photo.getOriginalPath() != null) deleteFile(photo.getOriginalPath());
            if (photo.getPreviewPath() != null) deleteFile(photo.getPreviewPath());
            // Unlike the bulk delete, the record is removed by id through the repository rather
            // than with deleteFromRealm inside a local transaction.
            repository.deletePicture(photo.getId());
            callback.onComplete();
        }
    }

    // Deletes image file
    public static void deleteFile(String path) {
        // For a missing file, delete returns false without throwing, so callers need not check
        // that the file exists first.
        new File(path).delete();
    }

    /**
     * Registered with the application in setUpViews. It acts only when premium is active, hiding
     * the upgrade, banner and reward views; otherwise it does nothing.
     */
    private ActionCallback licenseListener = new ActionCallback() {
        @Override
        public void onComplete() {
            Log.d("Purchase", "Restore license. Ui update");
            if (AppPreferences.hasPremium()) {
                upgradeView.setVisibility(View.GONE);
                bannerAd.setVisibility(View.GONE);
                rewardView.setVisibility(View.GONE);
                // The overlay's reward and ad views are hidden only while a pager is held and
                // viewerDismissAction has been set by opening one.
                if (imageViewer != null && viewerDismissAction != null) {
                    viewerDismissAction.onComplete();
                }
            }
        }
    };
}
