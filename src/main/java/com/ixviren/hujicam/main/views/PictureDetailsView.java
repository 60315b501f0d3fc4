/*
 * Details panel for a picture. It has five toolbar buttons, a banner ad and a reward button. Each
 * button click calls the ActionCallback the owner stored through the matching setter, so those
 * setters must be called before the user can tap. The banner is loaded only for non-premium users.
 * The reward button is wired only when the user has no premium and rewards are enabled. A listener
 * given to the activity shows the reward button once an ad loads. On a reward, the listener
 * records the time, hides the button and the banner, shows a toast and logs an event.
 */
package com.ixviren.hujicam.main.views;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.main.GalleryActivity;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class PictureDetailsView extends RelativeLayout {

    /**
     * Host activity. It shows and loads rewarded ads and receives the listener.
     */
    private GalleryActivity activity;
    private ActionCallback closeAction;
    private AdView adView;
    private Button rewardButton;
    private ActionCallback shareAction;
    private ActionCallback saveAction;
    private ActionCallback deleteAction;
    private ActionCallback manualAction;

    public PictureDetailsView(GalleryActivity activity) {
        super(activity);
        this.activity = activity;
        initViews();

    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.fragment_picture_details, this);

        adView = (com.google.android.gms.ads.AdView) view.findViewById(R.id.banner);
        // Only non-premium users get an ad request. Everyone else gets the banner hidden.
        if (AppPreferences.isNotPremium()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        // preparing reward button
        rewardButton = (Button) view.findViewById(R.id.reward);
        if (!AppPreferences.hasPremium() && AppPreferences.getRewardsEnabled()) {
            rewardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showRewardedAd();
                }
            });
            
            // The button stays hidden until an ad has loaded. The loaded callback below shows it.
            if (!activity.isRewardedAdLoaded()) {
                rewardButton.setVisibility(View.GONE);
            }
            activity.setRewardedAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("onRewardedVideoAdLoaded", "Reward Loaded");
                    rewardButton.setVisibility(View.VISIBLE);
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
                public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
                    // Stores the reward moment through AppPreferences.
                    AppPreferences.markRewardTime();
                    Log.d("onRewarded", "Add Reward");
                    rewardButton.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                    // The toast is posted through runOnUiThread, while the visibility changes
                    // above are made directly in the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.reward_text, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                    com.crashlytics.android.answers.Answers.getInstance().logCustom(new CustomEvent("Reward Ad").putCustomAttribute("Completed", "yes"));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                }
            });
        } else {
            rewardButton.setVisibility(View.GONE);
        }

        // The listeners below call their callbacks with no null check, so each setter must have
        // run first.
        view.findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                closeAction.onComplete();
            }
        });

        view.findViewById(R.id.share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                shareAction.onComplete();
            }
        });

        view.findViewById(R.id.save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                saveAction.onComplete();
            }
        });

        view.findViewById(R.id.trash).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteAction.onComplete();
            }
        });

        view.findViewById(R.id.manual).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                manualAction.onComplete();
            }
        });
    }

    public void setCloseAction(ActionCallback closeAction) {
        this.closeAction = closeAction;
    }

    public void setShareAction(ActionCallback shareAction) {
        this.shareAction = shareAction;
    }

    public void setSaveAction(ActionCallback saveAction) {
        this.saveAction = saveAction;
    }

    public void setDeleteAction(ActionCallback deleteAction) {
        this.deleteAction = deleteAction;
    }

    public void setManualProcessAction(ActionCallback manualAction) {
        this.manualAction = manualAction;
    }

    /**
     * Hides both ad surfaces at once, whatever state they are in.
     */
    public void hideRewardAndAds() {
        rewardButton.setVisibility(GONE);
        adView.setVisibility(GONE);
    }
}
