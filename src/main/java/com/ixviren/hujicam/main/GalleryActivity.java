/*
 * Hosts the gallery screen and manages its ads, fragments, picture repository and background
 * thread. On a fresh start it shows a PictureListFragment. For non-premium users it loads an
 * interstitial ad, and it always loads a rewarded video ad. It reopens the picture repository and
 * imports the streamed image when launched by a typed ACTION_SEND intent. Fragment swaps go
 * through showFragment, which does nothing while isStateSaved is true; that flag is set in
 * onSaveInstanceState and cleared in onResume. A background HandlerThread is created on first
 * request and stopped in onDestroy, along with the rewarded ad and the repository.
 */
package com.ixviren.hujicam.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.main.details.PictureListFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class GalleryActivity extends BaseActivity {

    /**
     * Created lazily by getBackgroundHandler and set back to null in onDestroy.
     */
    private Handler backgroundHandler;
    private com.ixviren.hujicam.camera.ActionCallback listener;
    /**
     * Set when the activity was started by an ACTION_SEND intent that carries a MIME type.
     */
    private boolean isSharing = false;
    private RewardedVideoAd rewardedAd;
    public com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * True from onSaveInstanceState until the next onResume, and showFragment commits nothing
     * while it is set.
     */
    private boolean isStateSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedAd();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, and adding one here would replace it.
        if (savedInstanceState == null) {
            showFragment(new PictureListFragment(), false);
        }

        if (AppPreferences.isNotPremium()) {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // onNewIntent reopens this repository again if it has been closed, and onDestroy closes
        // it.
        pictureRepository = AppPreferences.getPictureRepository().reopen();


        // A share is handled only when the action is ACTION_SEND and a type is present; the image
        // comes from EXTRA_STREAM.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            isSharing = true;
            Uri fileUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
            importImage(fileUri);
        }
    }

    /**
     * Local function for loading rewarded video ads
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000001", new AdRequest.Builder().build());
    }

    /**
     * Show rewarded video ad if available
     */
    public void showRewardedAd() {
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    /**
     * Set a rewardedVideoAdListener
     *
     * @param listener The rewardedVideoAdListener
     */
    public void setRewardedAdListener(RewardedVideoAdListener listener) {
        rewardedAd.setRewardedVideoAdListener(listener);
    }

    /**
     * Show a new fragment in the UI
     *
     * @param fragment      The fragment to show
     * @param addToBackstack Add the fragment to the backstack (yes/no)
     */
    public void showFragment(Fragment fragment, boolean addToBackstack) {

        // commit() after the state is saved throws IllegalStateException, so the request is
        // dropped instead.
        if (!isStateSaved) {
            // The tag is the simple class name, for example "PictureListFragment", so the fragment
            // can be found by that name.
            String tag = fragment.getClass().getSimpleName();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_content_fragment_layout, fragment, tag);

            // Without a back stack entry, pressing Back cannot undo the replacement.
            if (addToBackstack) fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult(" + requestCode
                + "," + resultCode + "," + data);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Reopened only when closed, so an open repository is kept as it is.
        if(!pictureRepository.isOpen()) {
            pictureRepository = pictureRepository.reopen();
        }
        if (listener != null) {
            listener.onComplete();
        }

    }

    @Override
    protected void onDestroy() {
        rewardedAd.destroy(this);
        pictureRepository.close();
        if (backgroundHandler != null) {
            // quitSafely, available from API 18, first handles messages that are already due;
            // older versions use quit, which drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            // Clearing the field lets a later getBackgroundHandler call start a new thread.
            backgroundHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public Handler getBackgroundHandler() {
        // The first call starts a thread named "background", and later calls reuse its handler.
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    @Override
    protected void onResume() {
        rewardedAd.resume(this);
        super.onResume();
        // Set after super.onResume, so fragment transactions are allowed again once the activity
        // is resumed.
        isStateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // Set before the state is written, so any showFragment call from here on is ignored.
        isStateSaved = true;
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onPause() {
        rewardedAd.pause(this);
        super.onPause();
    }

    public boolean isRewardedAdLoaded() {
        return rewardedAd.isLoaded();
    }
}
