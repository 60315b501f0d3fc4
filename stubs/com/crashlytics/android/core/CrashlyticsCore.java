// Stands in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics 2.x, not served).
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public static class Builder {
        /**
         * Ignored, unlike the real builder.
         */
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
