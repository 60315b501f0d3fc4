package com.ixviren.hujicam.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import com.ixviren.hujicam.AppDriver;
import com.ixviren.hujicam.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
    private Activity front;

    /**
     * The app's count-th launch in a new process (newInstall keeps the preferences), from a push carrying a
     * message of the given version (none when null); returns the prompt it shows.
     */
    private Dialog launch(int count, String version) throws Exception {
        prefs.edit().putInt("LAUNCH_COUNT", count - 1).commit();
        AppDriver.newInstall();
        Dialog before = ShadowDialog.getLatestDialog();
        Intent push = version == null ? null : new Intent().putExtra("url", "http://example.com/news")
                .putExtra("text", "Hello").putExtra("title", "News").putExtra("version", version).putExtra("purchase", "false");
        front = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class, push).setup()).get();
        assertTrue(front instanceof MainActivity);
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : latest;
    }

    private static CharSequence message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void startSavesMessageAndShowsLaunchPrompt() throws Exception {
        assertNull(launch(1, "x"));
        assertFalse(prefs.contains("KEY_MESSAGE_TEXT"));

        Dialog warning = launch(2, "4");
        assertEquals(RuntimeEnvironment.getApplication().getText(R.string.delete_varning), message(warning).toString());
        assertArrayEquals(new String[] {"News", "Hello", "http://example.com/news", "false"}, AppPreferences.getMessage());
        assertEquals(4, prefs.getInt("KEY_MESSAGE_VERSION", 0));

        Dialog notice = launch(3, null);
        assertEquals("Hello", message(notice).toString());
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.com/news", shadowOf(front).getNextStartedActivity().getDataString());

        assertNotNull(launch(4, null).findViewById(R.id.follow));
        assertNotNull(launch(5, null).findViewById(R.id.tell_fiend));
        assertNotNull(launch(7, null).findViewById(R.id.happy_1));
        assertNull(launch(8, null));

        // Prices from an earlier visit to the store: the campaign starts from the tenth launch.
        prefs.edit().putLong("KEY_PREMIUM_PRICE_MICROS", 2000000).putLong("KEY_PREMIUM_CAMPAIGN_PRICE_MICROS", 1000000).commit();
        Dialog campaign = launch(10, null);
        assertNotNull(campaign.findViewById(R.id.buy));
        assertNotEquals(0, prefs.getLong("KEY_CAMPAIGN_DATE", 0));
    }
}
