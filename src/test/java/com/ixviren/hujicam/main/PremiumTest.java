/*
 * Exercises the premium offer and the app's feedback and social links under Robolectric, starting
 * each test from a fresh install. Tests click views in the main activity or its dialogs, idle the
 * main looper, and then read the next dialog, toast, started intent or stored preference. In one
 * test the purchase comes from the buy button, which is expected to fail here. In another it is
 * pushed straight into the application's billing client. The feedback tests preset the launch
 * count in shared preferences, so the feedback faces appear at start.
 */
package com.ixviren.hujicam.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.ixviren.hujicam.AppDriver;
import com.ixviren.hujicam.R;
import com.ixviren.hujicam.model.Photo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Premium (purchase dialog, buy, reported purchase) and feedback, rate, share and follow. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Controller of the started main activity, kept so AppDriver.follow can move on to the
     * activity a tap starts.
     */
    ActivityController<? extends Activity> main;

    @Before
    public void setUp() throws Exception {
        AppDriver.newInstall();
    }

    private Activity start() throws Exception {
        return (main = AppDriver.start()).get();
    }

    /**
     * Clicks a view in the dialog, runs the posted work, and returns the latest dialog, which is a
     * new one if the click opened it.
     */
    private static Dialog tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void campaignDialogPagesCountsDownAndBuyIsRefused() throws Exception {
        Activity activity = start();
        // A regular price of 4,00 and a campaign price of 1,50, with micros matching the shown
        // strings.
        AppPreferences.setPremiumPrice("4,00 €");
        AppPreferences.setPremiumPriceMicros(4_000_000);
        AppPreferences.setPremiumCampaignPrice("1,50 €");
        AppPreferences.setPremiumCampaignPriceMicros(1_500_000);
        AppPreferences.startCampaign();
        activity.findViewById(R.id.info).performClick();
        // The info dialog's express button opens the purchase dialog.
        Dialog dialog = tap(ShadowDialog.getLatestDialog(), R.id.express);
        ViewPager pager = dialog.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // The page indicator's count and selection are private fields, so they are read by
        // reflection.
        assertEquals(5, (int) ReflectionHelpers.getField(dialog.findViewById(R.id.pageIndicatorView), "count"));
        pager.setCurrentItem(3);
        assertEquals(3, (int) ReflectionHelpers.getField(dialog.findViewById(R.id.pageIndicatorView), "selection"));
        // During a campaign the buy button shows the campaign price.
        assertEquals(activity.getText(R.string.buy) + " 1,50 €", text(dialog, R.id.buy));
        // The cut is 2.5 of 4.0 million micros, which is 62.5%, and the label is expected to show
        // 60%.
        assertEquals(activity.getText(R.string.special_offer) + " 60%", text(dialog, R.id.campaign_text));
        TextView timeLeft = dialog.findViewById(R.id.time_left);
        // Just after startCampaign, the remaining time reads zero hours and fifty-odd minutes.
        String countdown = activity.getText(R.string.time_left) + " 00: 5\\d: \\d\\d";
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches(countdown));
        // Clearing the text and then advancing 1 s shows that the countdown rewrites it on each
        // tick.
        timeLeft.setText("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(timeLeft.getText().toString().matches(countdown));

        // Buying is expected to fail here: the dialog closes with an error toast and premium stays
        // off.
        tap(dialog, R.id.buy);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.hasPremium());
        timeLeft.setText("");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The text stays cleared after 2 s, so the countdown stopped along with the dialog.
        assertEquals("", timeLeft.getText().toString());
    }

    @Test
    public void reportedPurchaseSetsPremiumAndTellsTheGallery() throws Exception {
        Activity activity = start();
        activity.findViewById(R.id.color_theme).performClick();
        // Picking a theme without premium opens a dialog with a buy button and keeps theme index
        // 0.
        assertNotNull(tap(ShadowDialog.getLatestDialog(), R.id.green).findViewById(R.id.buy));
        assertEquals(0, (int) AppPreferences.getColorThemeIndex());
        activity.findViewById(R.id.films).performClick();
        Activity gallery = AppDriver.follow(main).get();
        View upgrade = gallery.findViewById(R.id.upgrade);
        // The gallery shows its upgrade button while premium is missing.
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        ((KujiApplication) gallery.getApplication()).billingClient.deliverPurchase(new Purchase("{\"productId\":\"premium\"}", ""));
        // The purchase pushed into the billing client for productId premium turns premium on,
        // shows the success toast and hides the gallery's upgrade button.
        assertTrue(AppPreferences.hasPremium());
        assertEquals(gallery.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, upgrade.getVisibility());
    }

    /** The 7th launch, after the delete warning and the invite were shown at earlier ones: the faces show. */
    private Activity seventhLaunch() throws Exception {
        // Writes launch count 6, plus flags that mark the earlier one-time prompts as handled, so
        // the next start counts as the 7th and opens the faces dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putInt("LAUNCH_COUNT", 6)
                .putBoolean("KEY_REMOVE_WARNING_SHOWN", true).putBoolean("KEY_LOCATION_SETTINGS_CHANGE_DENIED", true).commit();
        AppDriver.newInstall();
        return start();
    }

    @Test
    public void happyFaceLeadsToTheStore() throws Exception {
        Activity activity = seventhLaunch();
        // happy_2 leads to the rate dialog.
        Dialog rate = tap(ShadowDialog.getLatestDialog(), R.id.happy_2);
        assertEquals(activity.getString(R.string.happy_feedback_text), text(rate, R.id.title));
        tap(rate, R.id.yes);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Yes opens the store page for the app's package.
        assertEquals(Uri.parse("market://details?id=com.ixviren.hujicam"), store.getData());
    }

    @Test
    public void unhappyFaceMailsTheExportedDatabase() throws Exception {
        Activity activity = seventhLaunch();
        // Saves a picture so that the exported database holds a known path to look for.
        AppPreferences.getPictureRepository().savePicture(new Photo(7L, "/o.jpg", "/d.jpg", "/c.jpg", null));
        // happy_3 leads to the feedback dialog.
        Dialog details = tap(ShadowDialog.getLatestDialog(), R.id.happy_3);
        assertEquals(activity.getString(R.string.unhappy_feedback_text), text(details, R.id.title));
        tap(details, R.id.yes);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The database export is shared from the cache through the app's file provider.
        assertEquals("content://com.ixviren.hujicam.GenericFileProvider/cache/export.realm", stream.toString());
        File export = new File(activity.getExternalCacheDir(), "export.realm");
        // The exported file must contain the saved developed path.
        assertTrue(new String(Files.readAllBytes(export.toPath())).contains("/d.jpg"));
    }

    @Test
    public void shareTheAppSendsTheStoreLink() throws Exception {
        Activity activity = start();
        activity.findViewById(R.id.info).performClick();
        // The info dialog's tell_fiend button starts a chooser around a plain-text intent.
        tap(ShadowDialog.getLatestDialog(), R.id.tell_fiend);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.ixviren.hujicam"));
    }

    @Test
    public void followOpensInstagram() throws Exception {
        Activity activity = start();
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new android.content.pm.ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "Main";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("")).setPackage("com.instagram.android");
        // Registers an activity for the Instagram view intent so that the package manager resolves
        // it as installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, instagram);
        activity.findViewById(R.id.settings).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.instagram);
        // The follow button must start an intent aimed at the Instagram package.
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
