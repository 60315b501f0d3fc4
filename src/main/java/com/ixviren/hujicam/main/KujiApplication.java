/*
 * Sets up app-wide services once per process and keeps the purchase state in AppPreferences.
 * onCreate initialises the image pipeline, billing, mobile ads, preferences and the launch count,
 * the picture repository, crash reporting and remote config, and finally sends a one-time debug
 * event. Once billing connects, the purchase history is replayed silently and the prices for
 * "premium" and "premium_campaign" are stored, with the single callback run after each price.
 * Purchases made while the app runs arrive through the purchases listener and are handled with a
 * toast. handlePurchase sets the matching license flag, logs a purchase event and notifies every
 * listener registered under a string key.
 */
package com.ixviren.hujicam.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixviren.hujicam.BuildConfig;
import com.ixviren.hujicam.R;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KujiApplication extends Application {

    /**
     * Built and connected in initBilling; its connection and query results arrive asynchronously
     * through the listeners given there.
     */
    public BillingClient billingClient;
    /**
     * A single callback, run each time a SKU price is stored; each setCallback call replaces the
     * previous one.
     */
    private com.ixviren.hujicam.camera.ActionCallback callback;
    /**
     * Keyed by string, so registering a second listener under the same key replaces the first one.
     */
    private Map<String, com.ixviren.hujicam.camera.ActionCallback> purchaseListeners = new HashMap<>();
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    public void setCallback(com.ixviren.hujicam.camera.ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        initBilling();
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000");
        // Preferences are initialised before the launch count, the repository and the later
        // debug-info check use them.
        AppPreferences.init(getApplicationContext());
        AppPreferences.incrementLaunchCount();
        AppPreferences.initPictureRepository(getApplicationContext());
        // Crash reporting is built with its core explicitly enabled through disabled(false).
        io.fabric.sdk.android.Fabric.with(getApplicationContext(), new com.crashlytics.android.Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        initRemoteConfig();
        sendDebugInfo();
    }

    private void initRemoteConfig() {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings remoteConfigSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(BuildConfig.DEBUG)
                .build();
        remoteConfig.setConfigSettings(remoteConfigSettings);
        Map<String, Object> defaultConfig = new HashMap<>();
        // This default applies until a fetched value is activated, so rewards stay off without a
        // successful fetch.
        defaultConfig.put("rewards_enabled", false);
        remoteConfig.setDefaults(defaultConfig);

        // Given in seconds; developer mode, enabled only for debug builds, lowers it to 0 so each
        // launch asks the server.
        long cacheExpiration = 43200; // default to 12 hours
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        try {

            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    // Fetched values are activated only on success, but the rewards flag is copied
                    // either way, so after a failed fetch it takes the last activated value or the
                    // default false.
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                    AppPreferences.setRewardsEnabled(remoteConfig.getBoolean("rewards_enabled"));
                }
            });
        } catch (Exception e) {
            // If starting the fetch throws, the error is reported and logged, and the rewards flag
            // is not updated in this launch.
            com.crashlytics.android.Crashlytics.logException(e);
            Log.e("FirebaseAbtUtil", "Could not complete the operation due to an internal error.", e);
        }
    }

    /**
     * Initializes and sets up the billing client
     */
    private void initBilling() {

        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                        // Live purchases are passed as non-silent, so the user sees a success
                        // toast; a null list or any other response code is ignored.
                        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase, false);
                            }
                        }
                    }
                }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Purchase history and prices are queried only after a successful setup; on other
                // codes nothing is queried here, and the disconnect callback below does nothing.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.

                    List<String> skuList = new ArrayList<>();
                    skuList.add("premium");
                    skuList.add("premium_campaign");
                    // These params are used only by the SKU details query below, not by the
                    // history query.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    // Replaying the history with silent set to true restores license flags and
                    // notifies listeners without showing toasts.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                                for (Purchase purchase: purchases) {
                                    handlePurchase(purchase, true);
                                }
                            }
                        }
                    });
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();
                                    // The price in micros, or millionths of the currency unit: for
                                    // example, 0.99 is stored as 990000.
                                    long priceMicros = skuDetails.getPriceAmountMicros();
                                    if ("premium".equals(sku)) {
                                        AppPreferences.setPremiumPrice(price);
                                        AppPreferences.setPremiumPriceMicros(priceMicros);
                                        // The callback runs once per matching SKU, so it can run
                                        // twice when both prices arrive.
                                        if (callback != null) {
                                            callback.onComplete();
                                        }
                                    }
                                    if ("premium_campaign".equals(sku)) {
                                        AppPreferences.setPremiumCampaignPrice(price);
                                        AppPreferences.setPremiumCampaignPriceMicros(priceMicros);
                                        if (callback != null) {
                                            callback.onComplete();
                                        }
                                    }
                                }
                            }
                        }
                    });


                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Only the two known SKUs are acted on; a null purchase or any other SKU changes nothing.
     * silent only suppresses the toast, while the flag, the analytics event and the listener
     * notification still happen.
     */
    private void handlePurchase(Purchase purchases, Boolean silent) {
        Context context = getApplicationContext();
        if (purchases != null && "premium".equals(purchases.getSku())) {
            AppPreferences.setHasExpressLicense(true);
            if (context != null && !silent) {
                Toast.makeText(context, R.string.purchase_success, Toast.LENGTH_LONG).show();
            }
            com.crashlytics.android.answers.Answers.getInstance()
                    .logPurchase(new PurchaseEvent()
                            .putItemName("Express")
                            .putItemType("in-app product")
                            .putItemId("premium")
                            .putSuccess(true)
                    );

            // Listeners are notified once for each matching purchase, so a history holding both
            // SKUs notifies them twice.
            notifyListeners();
        }
        if (purchases != null && "premium_campaign".equals(purchases.getSku())) {
            AppPreferences.setHasCampaignLicense(true);
            if (context != null && !silent) {
                Toast.makeText(context, R.string.purchase_success, Toast.LENGTH_LONG).show();
            }
            com.crashlytics.android.answers.Answers.getInstance()
                    .logPurchase(new PurchaseEvent()
                            .putItemName("Campaign")
                            .putItemType("in-app product")
                            .putItemId("premium_campaign")
                            .putSuccess(true)
                    );
            notifyListeners();
        }
    }

    /**
     * Add a listener which is called when a purchase is made
     *
     * @param listener an ActionCallback Object.
     * @param key is the identifier of the listener
     */
    public void registerListener(String key, com.ixviren.hujicam.camera.ActionCallback listener) {
        // Uses HashMap put, so the same key overwrites the earlier listener.
        purchaseListeners.put(key, listener);
    }

    /**
     * Remove listener with key.
     *
     * @param key identifier of the listener
     */
    public void unregisterListener(String key) {
        purchaseListeners.remove(key);
    }

    /**
     * Notify the listeners after a purchase has been made.
     */
    public void notifyListeners() {
        // Every registered listener is called in HashMap iteration order, which is not the order
        // of registration; a listener must not register or unregister during onComplete while the
        // map is being iterated.
        for(Map.Entry<String, com.ixviren.hujicam.camera.ActionCallback> entry : purchaseListeners.entrySet()) {
            entry.getValue().onComplete();
        }
    }

    public static boolean isInstalledFromStore(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList(
                "com.android.vending",
                "com.google.android.feedback"
        ));
        // The installer name is null when the platform records no installer.
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Returns true only when the installer is one of the two listed package names; a null or
        // unlisted installer gives false.
        return installer != null && validInstallers.contains(installer);
    }

    private void sendDebugInfo() {
        String appVersion = "";
        String locale;
        // Runs only for apps not installed from the store and only until markWildcatSent has run,
        // so the event is sent once while that flag stays set.
        if(!isInstalledFromStore(getApplicationContext()) && !AppPreferences.isWildcatSent()) {
            try {
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // From Android N the country comes from the first entry of the locale list, and
                // earlier versions use the older single locale field; in both cases it is a
                // country code such as "US" or an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else{
                    locale = getResources().getConfiguration().locale.getCountry();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                locale = "";
            } catch (Exception e) {
                e.printStackTrace();
                locale = "";
            }


            // A multi-line text in which each field ends with a newline, sent as a single event
            // attribute.
            String deviceInfo = "Debug-information:" + "\n" +
                    " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")" + "\n" +
                    " OS API Level: " + Build.VERSION.SDK_INT + "\n" +
                    " Device: " + Build.DEVICE + "\n" +
                    " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ") " + "\n";

            com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent("Sparrow").putCustomAttribute("appVersion", appVersion).putCustomAttribute("Device", deviceInfo).putCustomAttribute("Country", locale));
            Log.d("SentFabricCustomEvent", "True");
            // Marked as sent only after the event has been logged, so the check at the top skips
            // it on later launches.
            AppPreferences.markWildcatSent();
        }
    }

}
