/*
 * Shows one saved picture in a zoomable view and lets the user share, save, delete, re-filter or
 * manually edit it, or watch a rewarded ad. Every path, date and id comes from the fragment
 * arguments through the getters at the end, so the arguments must be set before the view is
 * created. initViews binds each button to onClick, which dispatches on the view id. redevelop does
 * its decode, filter and save work on the gallery activity's background handler and posts its
 * toast and image reload back to the UI thread. Premium status decides whether ads show and
 * whether redevelop and manual editing open or show the invite dialog.
 */
package com.ixviren.hujicam.main.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.PictureRepository;
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.main.BaseFragment;
import com.ixviren.hujicam.main.DialogHelper;
import com.ixviren.hujicam.main.FilterHelper;
import com.ixviren.hujicam.main.crop.PictureProcessingFragment;
import com.ixviren.hujicam.model.Adjustment;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Handles every button click itself, so one onClick switch keyed on view ids covers all actions
 * set up in initViews.
 */
public class PictureDetailsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Kept as fields because onPause and onResume toggle the visibility of the trash, save, share
     * and back buttons, and the reward listener hides the reward button later.
     */
    private View shareButton, saveButton, rewardButton, backButton, trashButton;
    private TextView dateView;
    /**
     * Set to null in onDestroyView; the background redevelop job checks for null before it posts
     * an image reload.
     */
    private SubsamplingScaleImageView photoView;

    private View rootView;
    /**
     * Stored so the rewarded-ad callback can hide the banner after a reward is granted.
     */
    private AdView adView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_picture_details, container, false);

        initViews();
        return rootView;
    }

    private void initViews() {
        // Read once up front because it is needed below to build the file URI for the image view.
        final String pictureUrl = getPictureUrl();

        adView = (AdView) rootView.findViewById(R.id.banner);
        // A banner request is built and loaded only for users who are not premium; premium users
        // never trigger an ad load.
        if (AppPreferences.isNotPremium()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }


        trashButton = rootView.findViewById(R.id.trash);
        trashButton.setOnClickListener(this);

        shareButton = rootView.findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        backButton = rootView.findViewById(R.id.back);
        backButton.setOnClickListener(this);


        saveButton = rootView.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        View redevelopButton = rootView.findViewById(R.id.redevelop);
        redevelopButton.setOnClickListener(this);

        dateView = (TextView) rootView.findViewById(R.id.date);
        // Shows the picture date from the arguments, formatted by ImageFiles.
        dateView.setText(ImageFiles.formatDate(getPictureDate()));

        photoView = (SubsamplingScaleImageView) rootView.findViewById(R.id.photo_view);

        View manualFilterButton = rootView.findViewById(R.id.manual);
        manualFilterButton.setOnClickListener(this);

        // The image view loads a file URI, so the KEY_PICTURE_URL argument must be an absolute
        // file path.
        Uri uri = Uri.fromFile(new File(pictureUrl));

        photoView.setImage(ImageSource.uri(uri));


        rewardButton = rootView.findViewById(R.id.reward);
        // The reward button is shown only to non-premium users when rewards are enabled; in every
        // other case it stays hidden and gets no click listener.
        if (AppPreferences.hasPremium() || !AppPreferences.getRewardsEnabled()) {
            rewardButton.setVisibility(View.GONE);
        } else {
            rewardButton.setOnClickListener(this);
            // Hidden until a rewarded ad is loaded
            if (!galleryActivity.isRewardedAdLoaded()) {
                rewardButton.setVisibility(View.GONE);
            }

            // Replaces the activity's rewarded-ad listener, so load and reward events reach this
            // fragment's buttons.
            galleryActivity.setRewardedAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("onRewardedVideoAdLoaded", "Reward Loaded");
                    // Shows the button that was hidden above once an ad has finished loading.
                    rewardButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Records the reward time in preferences first, then hides both the reward
                    // button and the banner.
                    AppPreferences.markRewardTime();

                    Log.d("onRewarded", "Add Reward");
                    rewardButton.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                    // The toast is posted to the UI thread through the activity, so the message is
                    // shown on the main thread whichever thread delivers the callback.
                    galleryActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.reward_text, Toast.LENGTH_LONG).show();
                        }
                    });

                    Answers.getInstance().logCustom(new CustomEvent("Reward Ad").putCustomAttribute("Completed", "yes"));
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }
            });
        }
    }

    /**
     * Drops the photo view once the view hierarchy is destroyed.
     */
    @Override
    public void onDestroyView() {
        // After the view is gone the image view's resources are released, and the field is cleared
        // so later background work skips the reload.
        super.onDestroyView();
        if (photoView != null) {
            photoView.recycle();
            photoView = null;
        }
    }


    @Override
    protected boolean shouldClearViews() {
        // Returns false to the base fragment's shouldClearViews hook.
        return false;
    }


    /**
     * Hides the action buttons while paused
     */
    @Override
    public void onPause() {
        // Buttons become INVISIBLE rather than GONE, so the layout keeps their space and nothing
        // shifts when onResume shows them again.
        trashButton.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        super.onPause();
    }

    /**
     * Restores visibility on resume
     */
    @Override
    public void onResume() {
        trashButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        super.onResume();
    }


    /**
     * True only when the package manager reports one of the two listed installer packages; a null
     * installer, as for a sideloaded install, gives false.
     */
    public static boolean isInstalledFromStore(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        String installerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installerName != null && validInstallers.contains(installerName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                share();
                break;
            case R.id.save:
                // Saves the displayed file through ImageFiles; the two flags are passed as given.
                ImageFiles.saveAndNotify(getPictureUrl(), getActivity(), true, true);
                break;

            case R.id.back:
                goBack();
                break;

            case R.id.trash:
                // The repository is read before the dialog opens, so the confirm callback uses
                // that instance. Nothing is deleted unless the user confirms; the cancel callback
                // is null.
                final PictureRepository repository = galleryActivity.pictureRepository;
                DialogHelper.showDeleteDialog(getContext(), new ActionCallback() {
                    @Override
                    public void onComplete() {
                        deletePicture(repository);
                    }
                }, null);
                break;
            case R.id.redevelop:
                if (AppPreferences.hasPremium()) {
                    confirmRedevelop();
                } else {
                    DialogHelper.showInviteDialog(galleryActivity);
                }
                break;
            case R.id.manual:
                // The installer check runs here, but the branch below depends only on premium
                // status.
                Boolean fromGooglePlay = isInstalledFromStore(this.galleryActivity.getApplicationContext());
                if (AppPreferences.hasPremium()) {
                    // Resets the shared adjustment state before the processing fragment opens, so
                    // values from an earlier edit do not carry over.
                    Adjustment.resetAll();
                    String urlNoFilter = getPictureUrlNoFilter();
                    // The processing fragment gets the unfiltered file path twice, the shown and
                    // thumbnail paths, and the id and both dates, all read from this fragment's
                    // arguments.
                    showFragment(PictureProcessingFragment.newInstance(urlNoFilter, 0, urlNoFilter, getPictureUrl(), getThumbnailUrl(), getPictureId(), getPictureDate(), getOriginalCreationDate()), true);
                } else {
                    DialogHelper.showInviteDialog(this.galleryActivity);
                }
                break;
            case R.id.reward:
                this.galleryActivity.showRewardedAd();
                break;
            default:
                break;
        }
    }

    private void confirmRedevelop() {
        DialogHelper.showYesNoDialogWithLabel(getContext(),
                new ActionCallback() {
                    @Override
                    public void onComplete() {
                        // Starts a timed progress indicator and then queues the redevelop work,
                        // which itself returns at once after posting to the background handler.
                        galleryActivity.showProgressTimed(1500);
                        redevelop();
                    }
                },
                new ActionCallback() {
                    @Override
                    public void onComplete() {

                    }
                },
                R.string.redevelop,
                R.string.redevelop_confirm_message,
                R.string.redevelop);
    }

    private void redevelop() {
        // With no gallery activity nothing is queued, since both the background handler and the
        // repository come from it.
        if (this.galleryActivity != null) {

            // The application context is captured here so the toast posted later does not depend
            // on the fragment still being attached.
            final Context context = this.galleryActivity.getApplicationContext();
            Log.d("Redevelopment", "Start");


            galleryActivity.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The repository is reopened for this worker thread and closed after the date
                    // update, or at once when the source cannot be decoded. Every path that uses it
                    // stays inside this block.
                    final PictureRepository repository = galleryActivity.pictureRepository.reopen();
                    Log.d("Redevelopment", "Start Processing");
                    // Always decodes the unfiltered file, so filters are applied to the untouched
                    // source and never stacked on an earlier result.
                    Bitmap source = ImageFiles.decodeBitmap(getPictureUrlNoFilter());
                    if (source != null) {
                        // Filters are chosen from the picture date, the repository and the picture
                        // id; the result is written over the file at the filtered path.
                        Bitmap filtered = FilterHelper.applyFilters(context, source, getPictureDate(), repository, getPictureId());

                        ImageFiles.saveJpeg(getPictureUrlWithFilter(), filtered);

                        // A thumbnail is written only when a thumbnail path was passed and is not
                        // empty.
                        if (getThumbnailUrl() != null && !getThumbnailUrl().equals("")) {
                            //Save thumbnail
                            Bitmap thumbnail = FilterHelper.scaleBitmapDown(filtered, 400f);
                            ImageFiles.saveJpeg(getThumbnailUrl(), thumbnail);
                        }

                        // Inside a transaction the record's picture date is set to now, so the
                        // record shows when the picture was last redeveloped.
                        repository.runInTransaction(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                repository.findPicture(getPictureId()).setPictureDate(new Date());
                            }
                        });

                        // The repository is closed before the bitmaps are recycled; the else
                        // branch closes it too when decoding fails.
                        repository.close();

                        filtered.recycle();
                        Runtime.getRuntime().gc();
                        source.recycle();
                        if (galleryActivity != null) {
                            galleryActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.redevelopment_successfull, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Reloads only when the displayed path equals the filtered path. For
                        // example, if the view shows the unfiltered file, rewriting the filtered
                        // file changes nothing on screen, so no reload is posted.
                        if (getPictureUrl().equals(getPictureUrlWithFilter())) {
                            // Reload the shown image when it is the file just rewritten
                            final Uri myUri = Uri.fromFile(new File(getPictureUrl()));
                            if (galleryActivity != null && photoView != null)
                                galleryActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoView.setImage(ImageSource.uri(myUri));
                                    }
                                });
                        }
                        Log.d("Redevelopment", "End Processing");
                    } else {
                        repository.close();
                    }
                }
            });
        }
    }


    private String getThumbnailUrl() {
        // Like each argument getter below, returns null when the fragment has no arguments bundle.
        return getArguments() != null ? getArguments().getString("KEY_PICTURE_THUMBNAIL_URL") : null;
    }

    private void goBack() {
        if (galleryActivity != null) {
            // Leaves this screen by routing through the activity's back handling; nothing happens
            // if the fragment is detached.
            galleryActivity.onBackPressed();
        }

    }

    private void deletePicture(PictureRepository repository) {
        // Removes the database record first, then the file at the displayed path, then returns to
        // the previous screen.
        repository.deletePicture(getPictureId());
        deleteFile(getPictureUrl());
        goBack();
    }

    /**
     * File.delete reports failure only through its boolean result, which is not read here, so a
     * path that does not exist raises nothing.
     */
    public static void deleteFile(String imagePath) {
        (new File(imagePath)).delete();
    }

    /**
     * Share an image via chooser
     */
    private void share() {
        // Sends the displayed file as a single JPEG stream, with its URI built by ImageFiles,
        // through a chooser titled with the share string.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, ImageFiles.getFileUri(galleryActivity, getPictureUrl()));
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        // The share event is logged when the chooser opens, whether or not the user finishes
        // sharing.
        Answers.getInstance().logShare(new ShareEvent());
    }

    public String getPictureUrl() {
        return getArguments() != null ? getArguments().getString("KEY_PICTURE_URL") : null;
    }

    public String getPictureUrlNoFilter() {
        return getArguments() != null ? getArguments().getString("KEY_PICTURE_URL_NO_FILTER") : null;
    }

    public String getPictureUrlWithFilter() {
        return getArguments() != null ? getArguments().getString("KEY_PICTURE_URL_WITH_FILTER") : null;
    }

    public Date getPictureDate() {
        // The date is stored as a Serializable, so it must have been put into the arguments with
        // putSerializable.
        return getArguments() != null ? (Date) getArguments().getSerializable("KEY_PICTURE_DATE") : null;
    }

    public Date getOriginalCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable("KEY_ORIGINAL_CREATION_DATE") : null;
    }

    public Long getPictureId() {
        // getLong returns 0 when the key is missing, so a bundle without an id yields 0 rather
        // than null; null comes only from a missing bundle.
        return getArguments() != null ? getArguments().getLong("KEY_PICTURE_ID") : null;
    }


}
