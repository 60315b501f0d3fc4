// Stands in for io.fabric.sdk.android.Fabric (Fabric SDK, not served): kits report to the device log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "Initialized with " + kits.length + " kit(s)");
    }
}
