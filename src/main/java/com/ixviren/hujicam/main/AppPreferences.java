/*
 * Keeps the app's settings, purchase state and server message in the Android SharedPreferences
 * file named "pref", and caches each value in a static field so it is read from disk at most once
 * per process. init must run first, because it opens the preferences and creates the shared
 * PictureRepository, and every other accessor uses preferences without checking it. Each getter
 * loads its cached field with a default when the field is null, then returns the cache. Each
 * setter updates the cache and queues the write with apply(), which returns before the disk write
 * finishes. hasPremium combines the license flags with the timed reward, and the campaign methods
 * combine a stored start time with the two stored prices.
 */
package com.ixviren.hujicam.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.PictureRepository;

import java.util.Calendar;
import java.util.Date;

public class AppPreferences {


    /**
     * These are the three date-stamp patterns, and getDateStampFormat returns the first one when
     * nothing is stored.
     */
    public static final String[] dateFormats = new String[]{"yy MM dd", "MM dd yy", "dd MM yy"};

    /**
     * Color resource ids; getColorThemeIndex defaults to 0, which selects the first entry.
     */
    public static final Integer[] themeColors = new Integer[]{R.color.theme_color_yellow, R.color.theme_color_green, R.color.theme_color_blue, R.color.theme_color_purple, R.color.theme_color_pink, R.color.theme_color_orange, R.color.theme_color_white};
    /**
     * Display names matched by index to filterCodes. Both arrays hold five entries and must keep
     * the same length and order.
     */
    public static final String[] filterNames = new String[]{"No filter", "Kuji", "Kudak", "Vintage", "Black & White"};

    public static final String[] filterCodes = new String[]{"", "KJ", "KD", "VI", "BW"};

    public static final int[] timerDelays = {0, 3, 10};

    public static final int[] rotations = {0, 90, -90, 180};

    /**
     * Set by init and null until then, so any getter or setter called earlier throws
     * NullPointerException.
     */
    private static SharedPreferences preferences;
    private static PictureRepository pictureRepository;
    /**
     * In the boxed fields here and below, null means "not yet loaded from disk", which is how each
     * getter decides to read the stored value.
     */
    private static Boolean mirrorFeatureEnabled;
    private static Integer filterThemeId;
    private static String premiumPrice;
    private static String premiumCampaignPrice;
    /**
     * These are primitives, so they start at 0 rather than null. Their getters treat 0 as "not
     * loaded" and read the stored value again.
     */
    private static long premiumPriceMicros, premiumCampaignPriceMicros;
    private static Boolean hasExpressLicense;
    private static Boolean seenExpressDialog;

    private static Integer launchCount;
    private static String dateStampFormat;
    private static Integer dateStampYear;
    private static Boolean autoSavePhotos;
    private static Boolean effect3dEnabled;
    private static Boolean lightLeakEnabled;
    private static Integer colorThemeIndex;
    private static Integer timerIndex;
    private static Boolean soundEnabled;
    private static Boolean removeWarningShown;
    private static Boolean dateStampAtBottom;
    private static Integer frontCameraCorrection;
    private static Integer backCameraCorrection;
    private static Boolean torchFlash;
    private static Boolean instagramInviteShown;
    private static Boolean dateShowLeadingZero;
    private static Boolean hasCampaignLicense;
    private static Boolean campaignBeenShown;
    private static Date campaignDate;
    private static Date rewardTime;
    /**
     * 300,000 ms is five minutes. A reward marked at time T keeps isRewardActive true until just
     * before T + 300,000.
     */
    private static long rewardDurationMillis = 300_000;
    private static Boolean rewardsEnabled;
    private static boolean debugEnabled = false;
    private static Boolean locationSettingsChangeDenied;
    private static Boolean feedbackShown;
    private static Boolean timeStampActive;
    /**
     * Held only in memory. It is never written to preferences and starts as false on each process
     * start.
     */
    private static Boolean transientFlag = false;
    private static Boolean useHighResolution;
    private static Boolean wildcatSent;

    /**
     * Must run before any other method here, since every accessor goes through preferences.
     * MODE_PRIVATE limits the file to this app.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        initPictureRepository(context);
    }

    public static PictureRepository getPictureRepository() {
        return pictureRepository;
    }

    /**
     * Replaces the shared repository, but callers that already hold the old instance from
     * getPictureRepository keep using it.
     */
    public static void initPictureRepository(Context context) {
        pictureRepository = new PictureRepository(context);
    }

    /**
     * Returns 1 when nothing is stored under the key.
     */
    public static Integer getFilterThemeId() {
        if (AppPreferences.filterThemeId == null) {
            AppPreferences.filterThemeId = preferences.getInt("KEY_FILTER_THEME_ID_V2", 1);
        }
        return AppPreferences.filterThemeId;
    }

    /**
     * putInt unboxes the argument, so a null throws after the cache has already been set to null.
     */
    public static void setFilterThemeId(Integer filterThemeId) {
        AppPreferences.filterThemeId = filterThemeId;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_FILTER_THEME_ID_V2", filterThemeId);
        editor.apply();
    }

    /**
     * The null check on the cache lets this increment at most once per process: the first call
     * loads the stored count, adds one and writes it back, and later calls do nothing. For
     * example, a stored 3 becomes 4, both cached and stored. If getLaunchCount runs first, the
     * cache is already filled and this call adds nothing, so it must be called before any
     * getLaunchCount in the process.
     */
    public static void incrementLaunchCount() {
        if (AppPreferences.launchCount == null) {
            AppPreferences.launchCount = preferences.getInt("LAUNCH_COUNT", 0);
            AppPreferences.launchCount++;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("LAUNCH_COUNT", launchCount);
            editor.apply();
        }
    }

    /**
     * Returns the count as loaded, and possibly incremented, in this process. Because the cache
     * wins, later writes by other code paths are not seen.
     */
    public static int getLaunchCount() {
        if (AppPreferences.launchCount == null) {
            AppPreferences.launchCount = preferences.getInt("LAUNCH_COUNT", 0);
        }
        return AppPreferences.launchCount;
    }

    public static void setLocationSettingsChangeDenied(boolean locationSettingsChangeDenied) {
        AppPreferences.locationSettingsChangeDenied = locationSettingsChangeDenied;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_LOCATION_SETTINGS_CHANGE_DENIED", AppPreferences.locationSettingsChangeDenied);
        editor.apply();
    }

    public static boolean isLocationSettingsChangeDenied() {
        if (AppPreferences.locationSettingsChangeDenied == null) {
            AppPreferences.locationSettingsChangeDenied = preferences.getBoolean("KEY_LOCATION_SETTINGS_CHANGE_DENIED", false);
        }
        return AppPreferences.locationSettingsChangeDenied;
    }

    public static void setFeedbackShown(boolean feedbackShown) {
        AppPreferences.feedbackShown = feedbackShown;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FEEDBACK_SHOWN", AppPreferences.feedbackShown);
        editor.apply();
    }

    public static boolean isFeedbackShown() {
        if (AppPreferences.feedbackShown == null) {
            AppPreferences.feedbackShown = preferences.getBoolean("FEEDBACK_SHOWN", false);
        }
        return AppPreferences.feedbackShown;
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isTimeStampActive() {
        if (AppPreferences.timeStampActive == null) {
            AppPreferences.timeStampActive = preferences.getBoolean("TIME_STAMP_ACTIVE", true);
        }
        return AppPreferences.timeStampActive;
    }

    public static void setTimeStampActive(boolean active) {
        AppPreferences.timeStampActive = active;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TIME_STAMP_ACTIVE", active);
        editor.apply();
    }


    /**
     * Granting a license also records the express dialog and the campaign as seen. Passing false
     * leaves both of those flags as they are.
     */
    public static void setHasExpressLicense(boolean hasLicense) {
        AppPreferences.hasExpressLicense = hasLicense;
        if (hasLicense) {
            setSeenExpressDialog(true);
            setCampaignBeenShown(true);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("HAS_EXPRESS_LICENSE", hasLicense);
        editor.apply();
    }

    /**
     * True if either stored license flag is set or a reward is still inside its window. The two
     * license flags are cached after their first read, while the reward check runs against the
     * current clock on every call.
     */
    public static boolean hasPremium() {
        if (AppPreferences.hasExpressLicense == null) {
            AppPreferences.hasExpressLicense = preferences.getBoolean("HAS_EXPRESS_LICENSE", false);
        }
        if (AppPreferences.hasCampaignLicense == null) {
            AppPreferences.hasCampaignLicense = preferences.getBoolean("HAS_CAMPAIGN_LICENSE", false);
        }
        boolean rewardActive = isRewardActive();
        return AppPreferences.hasExpressLicense || AppPreferences.hasCampaignLicense || rewardActive;
    }

    public static boolean isNotPremium() {
        return !hasPremium();
    }

    public static void setSeenExpressDialog(boolean seenExpressDialog) {
        AppPreferences.seenExpressDialog = seenExpressDialog;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("HAS_SEEN_EXPRESS_DIALOG6", seenExpressDialog);
        editor.apply();
    }

    /**
     * Stores the price text as given. The getter returns this cached string without reading disk
     * again.
     */
    public static void setPremiumPrice(String premiumPrice) {
        AppPreferences.premiumPrice = premiumPrice;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_PREMIUM_PRICE", premiumPrice);
        editor.apply();
    }

    public static String getPremiumPrice() {
        if (AppPreferences.premiumPrice == null) {
            AppPreferences.premiumPrice = preferences.getString("KEY_PREMIUM_PRICE", "");
        }
        return AppPreferences.premiumPrice;
    }

    public static void setPremiumCampaignPrice(String premiumPrice) {
        AppPreferences.premiumCampaignPrice = premiumPrice;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_PREMIUM_CAMPAIGN_PRICE", premiumPrice);
        editor.apply();
    }

    public static String getPremiumCampaignPrice() {
        if (AppPreferences.premiumCampaignPrice == null) {
            AppPreferences.premiumCampaignPrice = preferences.getString("KEY_PREMIUM_CAMPAIGN_PRICE", "");
        }
        return AppPreferences.premiumCampaignPrice;
    }

    public static void setPremiumPriceMicros(long premiumPrice) {
        AppPreferences.premiumPriceMicros = premiumPrice;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_PREMIUM_PRICE_MICROS", premiumPrice);
        editor.apply();
    }

    /**
     * The field is a primitive long, so the boxed copy is never null and only a cached 0 triggers
     * the reload. If no price was ever stored, the preference is read on every call and still
     * yields 0.
     */
    public static long getPremiumPriceMicros() {
        Long priceMicros = AppPreferences.premiumPriceMicros;
        if (priceMicros == null || priceMicros == 0) {
            AppPreferences.premiumPriceMicros = preferences.getLong("KEY_PREMIUM_PRICE_MICROS", 0);
        }
        return AppPreferences.premiumPriceMicros;
    }

    public static void setPremiumCampaignPriceMicros(long premiumPrice) {
        AppPreferences.premiumCampaignPriceMicros = premiumPrice;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_PREMIUM_CAMPAIGN_PRICE_MICROS", premiumPrice);
        editor.apply();
    }

    /**
     * Uses the same reload rule as getPremiumPriceMicros: a cached 0 makes it read the stored
     * value again.
     */
    public static long getPremiumCampaignPriceMicros() {
        Long priceMicros = AppPreferences.premiumCampaignPriceMicros;
        if (priceMicros == null || priceMicros == 0) {
            AppPreferences.premiumCampaignPriceMicros = preferences.getLong("KEY_PREMIUM_CAMPAIGN_PRICE_MICROS", 0);
        }
        return AppPreferences.premiumCampaignPriceMicros;
    }

    public static void setDateStampFormat(String dateStampFormat) {
        AppPreferences.dateStampFormat = dateStampFormat;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_DATE_STAMP_FORMAT", AppPreferences.dateStampFormat);
        editor.apply();
    }

    /**
     * Returns dateFormats[0], "yy MM dd", when no format is stored.
     */
    public static String getDateStampFormat() {
        if (AppPreferences.dateStampFormat == null) {
            AppPreferences.dateStampFormat = preferences.getString("KEY_DATE_STAMP_FORMAT", dateFormats[0]);
        }
        return AppPreferences.dateStampFormat;
    }

    public static void setDateStampYear(Integer dateStampYear) {
        AppPreferences.dateStampYear = dateStampYear;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_DATE_STAMP_YEAR", AppPreferences.dateStampYear);
        editor.apply();
    }

    /**
     * Returns 0 when no year has been stored.
     */
    public static Integer getDateStampYear() {
        if (AppPreferences.dateStampYear == null) {
            AppPreferences.dateStampYear = preferences.getInt("KEY_DATE_STAMP_YEAR", 0);
        }
        return AppPreferences.dateStampYear;
    }

    public static void setAutoSavePhotos(boolean autoSavePhotos) {
        AppPreferences.autoSavePhotos = autoSavePhotos;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_AUTO_SAVE_PHOTOS", AppPreferences.autoSavePhotos);
        editor.apply();
    }

    /**
     * Auto-save defaults to true.
     */
    public static boolean isAutoSavePhotos() {
        if (AppPreferences.autoSavePhotos == null) {
            AppPreferences.autoSavePhotos = preferences.getBoolean("KEY_AUTO_SAVE_PHOTOS", true);
        }
        return AppPreferences.autoSavePhotos;
    }

    public static void set3dEffectEnabled(boolean effect3dEnabled) {
        AppPreferences.effect3dEnabled = effect3dEnabled;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_3D_EFFECT_ENABLED", AppPreferences.effect3dEnabled);
        editor.apply();
    }

    /**
     * The 3D effect defaults to true, as does the light-leak effect below.
     */
    public static Boolean get3dEffectEnabled() {
        if (AppPreferences.effect3dEnabled == null) {
            AppPreferences.effect3dEnabled = preferences.getBoolean("KEY_3D_EFFECT_ENABLED", true);
        }
        return AppPreferences.effect3dEnabled;
    }

    public static void setLightLeakEnabled(boolean lightLeakEnabled) {
        AppPreferences.lightLeakEnabled = lightLeakEnabled;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_LIGHTLEAK_EFFECT_ENABLED", AppPreferences.lightLeakEnabled);
        editor.apply();
    }

    public static Boolean getLightLeakEnabled() {
        if (AppPreferences.lightLeakEnabled == null) {
            AppPreferences.lightLeakEnabled = preferences.getBoolean("KEY_LIGHTLEAK_EFFECT_ENABLED", true);
        }
        return AppPreferences.lightLeakEnabled;
    }

    public static Boolean getSoundEnabled() {
        if (AppPreferences.soundEnabled == null) {
            AppPreferences.soundEnabled = preferences.getBoolean("KEY_SOUND_ENABLED", true);
        }

        return AppPreferences.soundEnabled;
    }

    public static void setSoundEnabled(Boolean shutterSound) {
        AppPreferences.soundEnabled = shutterSound;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_SOUND_ENABLED", AppPreferences.soundEnabled);
        editor.apply();
    }

    /**
     * High resolution defaults to true.
     */
    public static Boolean getUseHighResolution() {
        if (AppPreferences.useHighResolution == null)
            AppPreferences.useHighResolution = preferences.getBoolean("KEY_USE_HIGH_RESOLUTION", true);
        return AppPreferences.useHighResolution;
    }

    public static void setUseHighResolution(Boolean useHighResolution) {
        AppPreferences.useHighResolution = useHighResolution;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_USE_HIGH_RESOLUTION", AppPreferences.useHighResolution);
        editor.apply();
    }

    /**
     * Reading through getSoundEnabled loads the stored value first, so the unboxing in the
     * negation never sees a null cache.
     */
    public static void toggleSound() {
        Boolean currentMode = getSoundEnabled();
        setSoundEnabled(!currentMode);
    }

    /**
     * Kept only in memory and never written to preferences, so getTimerIndex returns 1 again after
     * a process restart.
     */
    public static void setTimerIndex(int index) {
        AppPreferences.timerIndex = index;
    }

    public static Integer getTimerIndex() {
        if (AppPreferences.timerIndex == null) {
            AppPreferences.timerIndex = 1;
        }
        return AppPreferences.timerIndex;
    }

    public static void setColorThemeIndex(int colorThemeIndex) {
        AppPreferences.colorThemeIndex = colorThemeIndex;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_COLOR_THEME_INDEX", AppPreferences.colorThemeIndex);
        editor.apply();
    }

    /**
     * Returns 0 when unset, which selects the first entry of themeColors.
     */
    public static Integer getColorThemeIndex() {
        if (AppPreferences.colorThemeIndex == null) {
            AppPreferences.colorThemeIndex = preferences.getInt("KEY_COLOR_THEME_INDEX", 0);
        }
        return AppPreferences.colorThemeIndex;
    }

    public static void setRemoveWarningShown(boolean removeWarningShown) {
        AppPreferences.removeWarningShown = removeWarningShown;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_REMOVE_WARNING_SHOWN", AppPreferences.removeWarningShown);
        editor.apply();
    }

    public static boolean isRemoveWarningShown() {
        if (AppPreferences.removeWarningShown == null) {
            AppPreferences.removeWarningShown = preferences.getBoolean("KEY_REMOVE_WARNING_SHOWN", false);
        }
        return AppPreferences.removeWarningShown;
    }

    /**
     * Writes all five fields through one editor so they are applied together. A null
     * messageVersion throws on unboxing before anything is applied.
     */
    public static void saveMessage(String messageUrl, String messageText, String title, Integer messageVersion, String showPurchase) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_MESSAGE_URL", messageUrl);
        editor.putString("KEY_MESSAGE_TEXT", messageText);
        editor.putString("KEY_MESSAGE_TITLE", title);
        editor.putInt("KEY_MESSAGE_VERSION", messageVersion);
        editor.putString("KEY_MESSAGE_SHOW_PURCHASE", showPurchase);
        editor.apply();
    }

    /**
     * A message counts as unseen while its version is above the last version marked shown. For
     * example, saved version 3 against last shown 2 gives true until markMessageShown runs. With
     * neither value stored, both read as 0 and the result is false.
     */
    public static boolean hasUnseenMessage() {
        int lastShownVersion = preferences.getInt("KEY_LAST_SHOWN_MESSAGE_VERSION", 0);
        int messageVersion = preferences.getInt("KEY_MESSAGE_VERSION", 0);
        return (lastShownVersion < messageVersion);
    }

    /**
     * Copies the stored message version, not a parameter, into the last-shown key.
     * hasUnseenMessage then stays false until saveMessage stores a higher version.
     */
    public static void markMessageShown() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_LAST_SHOWN_MESSAGE_VERSION", preferences.getInt("KEY_MESSAGE_VERSION", 0));
        editor.apply();
    }

    /**
     * Reads straight from preferences on every call. The array order is title, text, URL,
     * show-purchase, which differs from the parameter order of saveMessage.
     */
    public static String[] getMessage() {
        String messageText = preferences.getString("KEY_MESSAGE_TEXT", "");
        String messageUrl = preferences.getString("KEY_MESSAGE_URL", "");
        String messageTitle = preferences.getString("KEY_MESSAGE_TITLE", "");
        String showPurchase = preferences.getString("KEY_MESSAGE_SHOW_PURCHASE", "");
        return new String[]{messageTitle, messageText, messageUrl, showPurchase};
    }

    /**
     * The mirror feature defaults to true.
     */
    public static Boolean getMirrorFeatureEnabled() {
        if (AppPreferences.mirrorFeatureEnabled == null) {
            AppPreferences.mirrorFeatureEnabled = preferences.getBoolean("KEY_MIRROR_FEATURE_ENABLED", true);
        }
        return AppPreferences.mirrorFeatureEnabled;
    }

    public static void setMirrorFeatureEnabled(Boolean mirrorFeatureEnabled) {
        AppPreferences.mirrorFeatureEnabled = mirrorFeatureEnabled;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_MIRROR_FEATURE_ENABLED", AppPreferences.mirrorFeatureEnabled);
        editor.apply();
    }

    /**
     * Defaults to false, so the date stamp starts out not at the bottom.
     */
    public static Boolean getDateStampAtBottom() {
        if (AppPreferences.dateStampAtBottom == null) {
            AppPreferences.dateStampAtBottom = preferences.getBoolean("KEY_DATE_STAMP_AT_BOTTOM", false);
        }
        return AppPreferences.dateStampAtBottom;
    }

    public static void setDateStampAtBottom(Boolean dateStampAtBottom) {
        AppPreferences.dateStampAtBottom = dateStampAtBottom;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_DATE_STAMP_AT_BOTTOM", AppPreferences.dateStampAtBottom);
        editor.apply();
    }

    public static void setFrontCameraCorrection(int frontCameraCorrection) {
        AppPreferences.frontCameraCorrection = frontCameraCorrection;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_FRONT_CAMERA_CORRECTION", AppPreferences.frontCameraCorrection);
        editor.apply();
    }

    /**
     * Both camera corrections default to 0 when never set.
     */
    public static Integer getFrontCameraCorrection() {
        if (AppPreferences.frontCameraCorrection == null) {
            AppPreferences.frontCameraCorrection = preferences.getInt("KEY_FRONT_CAMERA_CORRECTION", 0);
        }
        return AppPreferences.frontCameraCorrection;
    }

    public static void setBackCameraCorrection(int backCameraCorrection) {
        AppPreferences.backCameraCorrection = backCameraCorrection;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_BACK_CAMERA_CORRECTION", AppPreferences.backCameraCorrection);
        editor.apply();
    }

    public static Integer getBackCameraCorrection() {
        if (AppPreferences.backCameraCorrection == null) {
            AppPreferences.backCameraCorrection = preferences.getInt("KEY_BACK_CAMERA_CORRECTION", 0);
        }
        return AppPreferences.backCameraCorrection;
    }

    /**
     * Torch flash defaults to false.
     */
    public static Boolean getTorchFlash() {
        if (AppPreferences.torchFlash == null) {
            AppPreferences.torchFlash = preferences.getBoolean("KEY_TORCH_FLASH", false);
        }
        return AppPreferences.torchFlash;
    }

    public static void setTorchFlash(Boolean torchFlash) {
        AppPreferences.torchFlash = torchFlash;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_TORCH_FLASH", AppPreferences.torchFlash);
        editor.apply();
    }

    public static Boolean getInstagramInviteShown() {
        if (AppPreferences.instagramInviteShown == null) {
            AppPreferences.instagramInviteShown = preferences.getBoolean("KEY_INSTAGRAM_INVITE_SHOWN", false);
        }
        return AppPreferences.instagramInviteShown;
    }

    public static void setInstagramInviteShown(Boolean instagramInviteShown) {
        AppPreferences.instagramInviteShown = instagramInviteShown;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_INSTAGRAM_INVITE_SHOWN", instagramInviteShown);
        editor.apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static Boolean getDateShowLeadingZero() {
        if (AppPreferences.dateShowLeadingZero == null) {
            AppPreferences.dateShowLeadingZero = preferences.getBoolean("KEY_DATE_SHOW_LEADING_ZERO", false);
        }
        return AppPreferences.dateShowLeadingZero;
    }

    public static void setDateShowLeadingZero(Boolean dateShowLeadingZero) {
        AppPreferences.dateShowLeadingZero = dateShowLeadingZero;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_DATE_SHOW_LEADING_ZERO", dateShowLeadingZero);
        editor.apply();
    }

    public static void setTransientFlag(boolean transientFlag) {
        AppPreferences.transientFlag = transientFlag;
    }

    public static boolean getTransientFlag() {
        return AppPreferences.transientFlag;
    }

    /**
     * Works like setHasExpressLicense, but for the campaign license: granting it also marks the
     * express dialog and the campaign as seen.
     */
    public static void setHasCampaignLicense(boolean hasLicense) {
        AppPreferences.hasCampaignLicense = hasLicense;
        if (hasLicense) {
            setSeenExpressDialog(true);
            setCampaignBeenShown(true);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("HAS_CAMPAIGN_LICENSE", hasLicense);
        editor.apply();
    }

    public static void setCampaignBeenShown(boolean campaignBeenShown) {
        AppPreferences.campaignBeenShown = campaignBeenShown;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_CAMPAIGN_BEEN_SHOWN", campaignBeenShown);
        editor.apply();
    }

    /**
     * Defaults to false until the flag is set directly or by granting either license.
     */
    public static boolean isCampaignBeenShown() {
        if (AppPreferences.campaignBeenShown == null) {
            AppPreferences.campaignBeenShown = preferences.getBoolean("KEY_CAMPAIGN_BEEN_SHOWN", false);
        }
        return AppPreferences.campaignBeenShown;
    }

    /**
     * Starts the campaign window at the current time and stores it as epoch millis. It also
     * replaces the cached date, so isCampaignActive measures from this new start.
     */
    public static void startCampaign() {
        campaignDate = new Date();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_CAMPAIGN_DATE", campaignDate.getTime());
        editor.apply();
    }

    /**
     * Active when the current time lies in the closed range from the stored start to the end
     * computed by ImageFiles.calendarAfterOneHour. Returns false when no start was ever stored.
     */
    public static boolean isCampaignActive() {
        boolean isActive = false;
        loadCampaignDate();
        if (campaignDate != null) {
            // Test if the date was set
            Calendar todayCal = Calendar.getInstance();
            Calendar campaignCal = Calendar.getInstance();
            campaignCal.setTimeInMillis(campaignDate.getTime());
            Calendar endCal = ImageFiles.calendarAfterOneHour(campaignDate.getTime());

            // Check if today is between the start and end times
            if (todayCal.getTimeInMillis() >= campaignDate.getTime() &&
                    todayCal.getTimeInMillis() <= endCal.getTimeInMillis()) {
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * A stored 0 is treated as "no campaign" and leaves the cache null. Once a date is cached it
     * is not read again, so within a process only startCampaign changes it.
     */
    private static void loadCampaignDate() {
        if (campaignDate == null) {
            long savedTime = preferences.getLong("KEY_CAMPAIGN_DATE", 0);
            campaignDate = savedTime == 0 ? null : new Date(savedTime);
        }
    }

    /**
     * Returns null when no campaign start has been stored.
     */
    public static Date getCampaignDate() {
        loadCampaignDate();
        return campaignDate;
    }

    /**
     * Derives the percentage off from the two micro prices with integer division, floors it to a
     * multiple of ten and pads it to two digits. For example, standard 2,000,000 and campaign
     * 1,300,000 give 100*1,300,000/2,000,000 = 65, then 100 - 65 = 35, then 30, so "30%". When the
     * standard price is 0 the division is skipped and the fixed "50%" is returned.
     */
    static String formatCampaignDiscount() {
        String discountNumber = "50%";
        // Checked against zero below before dividing
        Long standardPrice = getPremiumPriceMicros();
        Long campaignPrice = getPremiumCampaignPriceMicros();
        if (standardPrice != 0 && campaignPrice != null) {
            long discount = 100 - (100 * campaignPrice / standardPrice);
            // Cut down to a multiple of ten
            discount /= 10;
            discount *= 10;
            long rounded = Math.round(discount);
            int discountInt = (int) Math.abs(rounded);
            // %02d pads single-digit results, so 0 becomes "00%".
            discountNumber = String.format("%02d", discountInt) + "%";
        }
        return discountNumber;
    }

    /**
     * Compares the two micro prices. The result is false when both are unset (0), and true when
     * only the standard price is stored.
     */
    static Boolean isPremiumCampaignCheaper() {
        Long fullPrice = getPremiumPriceMicros();
        long campaignPrice = getPremiumCampaignPriceMicros();
        return campaignPrice < fullPrice ? true : false;
    }

    /**
     * Reads the stored value directly and skips the cached campaignDate.
     */
    public static boolean isCampaignDateUnset() {
        return preferences.getLong("KEY_CAMPAIGN_DATE", 0) == 0;
    }

    /**
     * Opens a reward window at the current time. The cache is replaced too, so isRewardActive and
     * hasPremium see the new window immediately.
     */
    public static void markRewardTime() {
        rewardTime = new Date();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_REWARD_TIME", rewardTime.getTime());
        editor.apply();
    }

    /**
     * Loads the stored time once if needed, and a stored 0 leaves rewardTime null and the result
     * false. For example, a reward marked at 10:00:00 stays active until just before 10:05:00.
     */
    public static boolean isRewardActive() {
        if (rewardTime == null) {
            long savedTime = preferences.getLong("KEY_REWARD_TIME", 0);
            if (savedTime != 0) {
                rewardTime = new Date(savedTime);
            }
        }
        boolean isActive = rewardTime != null && rewardTime.getTime() + rewardDurationMillis > new Date().getTime();
        return isActive;
    }

    /**
     * Returns false while the launch count is under 4, whatever the stored flag says, though the
     * flag is still loaded and cached first. For example, a count of 3 gives false, and a count of
     * 4 with a stored true gives true.
     */
    public static Boolean getRewardsEnabled() {
        if (AppPreferences.rewardsEnabled == null) {
            AppPreferences.rewardsEnabled = preferences.getBoolean("KEY_REWARDS_ENABLED", false);
        }
        if (getLaunchCount() < 4) {
            return false;
        }
        return AppPreferences.rewardsEnabled;
    }

    public static void setRewardsEnabled(Boolean rewardsEnabled) {
        AppPreferences.rewardsEnabled = rewardsEnabled;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_REWARDS_ENABLED", rewardsEnabled);
        editor.apply();
    }

    public static boolean isWildcatSent() {
        if (AppPreferences.wildcatSent == null) {
            AppPreferences.wildcatSent = preferences.getBoolean("KEY_WILDCAT_SENT", false);
        }
        return AppPreferences.wildcatSent;
    }

    /**
     * Only this method writes the flag, and it only ever writes true.
     */
    public static void markWildcatSent() {
        AppPreferences.wildcatSent = true;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_WILDCAT_SENT", true);
        editor.apply();
    }
}
