// Stands in for com.crashlytics.android.answers.Answers (Answers 1.x, not served): events go to the device log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    public void logInvite(InviteEvent event) {
        log(event);
    }

    private static void log(AnswersEvent<?> event) {
        Log.i("Answers", event.toString());
    }
}
