/*
 * Initialises Firebase and, when the launch intent carries a complete message in its extras, saves
 * that message to preferences. It then starts MainActivity and finishes itself.
 */
package com.ixviren.hujicam.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.google.firebase.FirebaseApp.initializeApp(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            Log.d("SplashActivity", "getExtras not empty");
            // Preferences are initialised here because saveMessage follows, and only when extras
            // are present.
            AppPreferences.init(getApplicationContext());
            String url = extras.getString("url");
            String text = extras.getString("text");
            String title = extras.getString("title");
            String version = extras.getString("version");
            String purchase = extras.getString("purchase");

            // The message is saved only if version parses as an integer: "3" becomes 3, while "v3"
            // or a missing value throws NumberFormatException and leaves this null.
            Integer convertedVersion = null;
            try {
                convertedVersion = Integer.valueOf(version);
            } catch (NumberFormatException e) {
                // Not a number; the message is not saved.
            }
            // url and purchase may be null, but text, title and a numeric version are required.
            if (text != null && title != null && version != null && convertedVersion != null) {
                AppPreferences.saveMessage(url, text, title, convertedVersion, purchase);
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }
}
