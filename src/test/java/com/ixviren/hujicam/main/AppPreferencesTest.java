/*
 * setUp makes each test start from a fresh install. relaunchWith writes one stored value into the
 * "pref" shared preferences and then restarts, so AppPreferences loads that value again. The tests
 * check that the campaign lasts one hour and the reward five minutes, that rewards are offered
 * from the fourth launch, how the discount is rounded down, and how the unseen state of a pushed
 * message follows its version.
 */
package com.ixviren.hujicam.main;

import static org.junit.Assert.*;

import android.content.Intent;

import com.ixviren.hujicam.AppDriver;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the premium and launch-prompt jobs rest on: campaign and reward windows, discount, messages. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.newInstall();
    }

    /** The app starts again on a stored preference (a long, or the launch count before this launch). */
    private static void relaunchWith(String key, long value) throws Exception {
        // The launch count is stored as an int and every other key as a long. commit writes at
        // once, so the restart reads the new value.
        if (key.equals("LAUNCH_COUNT")) {
            RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putInt(key, (int) value).commit();
        } else {
            RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putLong(key, value).commit();
        }
        AppDriver.newInstall();
    }

    @Test
    public void campaignRunsOneHourFromItsStart() throws Exception {
        assertFalse(AppPreferences.isCampaignActive());
        long now = new Date().getTime();
        // Started 59 minutes ago, the campaign is inside its hour. At 61 minutes it is outside,
        // and a start one minute in the future does not count.
        relaunchWith("KEY_CAMPAIGN_DATE", now - 59 * 60_000);
        assertTrue(AppPreferences.isCampaignActive());
        relaunchWith("KEY_CAMPAIGN_DATE", now - 61 * 60_000);
        assertFalse(AppPreferences.isCampaignActive());
        relaunchWith("KEY_CAMPAIGN_DATE", now + 60_000);
        assertFalse(AppPreferences.isCampaignActive());
        // startCampaign takes effect at once, without a relaunch.
        AppPreferences.startCampaign();
        assertTrue(AppPreferences.isCampaignActive());
    }

    @Test
    public void rewardGivesPremiumForFiveMinutesAndIsOfferedFromTheFourthLaunch() throws Exception {
        assertFalse(AppPreferences.hasPremium());
        long now = new Date().getTime();
        // 290 s ago is inside the 300 s reward window and 301 s is outside. While the reward is
        // active, premium is too.
        relaunchWith("KEY_REWARD_TIME", now - 290_000);
        assertTrue(AppPreferences.isRewardActive() && AppPreferences.hasPremium());
        relaunchWith("KEY_REWARD_TIME", now - 301_000);
        assertFalse(AppPreferences.isRewardActive() || AppPreferences.hasPremium());
        AppPreferences.markRewardTime();
        assertTrue(AppPreferences.hasPremium());

        // With only two launches before this one, the request to enable rewards is ignored. With
        // three, it holds.
        relaunchWith("LAUNCH_COUNT", 2);
        AppPreferences.setRewardsEnabled(true);
        assertFalse(AppPreferences.getRewardsEnabled());
        relaunchWith("LAUNCH_COUNT", 3);
        AppPreferences.setRewardsEnabled(true);
        assertTrue(AppPreferences.getRewardsEnabled());
    }

    @Test
    public void campaignDiscountIsFlooredToTens() {
        // With no prices stored, the discount reads 50%.
        assertEquals("50%", AppPreferences.formatCampaignDiscount());
        String[] expected = {"60%", "50%", "00%"};
        // 4.00 against 1.50 saves 62.5%, which rounds down to 60%. 3.99 against 1.99 saves 50.1%,
        // which gives 50%. 10.00 against 9.50 saves 5%, which rounds down to 0 and shows as two
        // digits.
        long[][] micros = {{4_000_000, 1_500_000}, {3_990_000, 1_990_000}, {10_000_000, 9_500_000}};
        for (int i = 0; i < expected.length; i++) {
            AppPreferences.setPremiumPriceMicros(micros[i][0]);
            AppPreferences.setPremiumCampaignPriceMicros(micros[i][1]);
            assertEquals(expected[i], AppPreferences.formatCampaignDiscount());
        }
    }

    private static void push(String version, String text) {
        // Each call launches SplashActivity with the extras a pushed message carries, so every
        // push goes through the app's own launch path.
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("url", "http://example.com")
                .putExtra("text", text).putExtra("title", "News").putExtra("version", version)
                .putExtra("purchase", "")).setup();
    }

    @Test
    public void pushedMessageIsUnseenOnceAndAgainWhenNewer() {
        assertFalse(AppPreferences.hasUnseenMessage());
        push("2", "Hello");
        assertTrue(AppPreferences.hasUnseenMessage());
        // The message comes back as title, text, link, then purchase.
        assertArrayEquals(new String[]{"News", "Hello", "http://example.com", ""}, AppPreferences.getMessage());
        AppPreferences.markMessageShown();
        assertFalse(AppPreferences.hasUnseenMessage());
        // Pushing the same version again does not make the message unseen. A version that is not a
        // number is dropped and leaves the stored text as it was.
        push("2", "Hello");
        push("three", "Ignored");
        assertFalse(AppPreferences.hasUnseenMessage());
        assertEquals("Hello", AppPreferences.getMessage()[1]);
        // A higher version makes the message unseen once more.
        push("3", "Again");
        assertTrue(AppPreferences.hasUnseenMessage());
    }
}
