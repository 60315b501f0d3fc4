// Stands in for com.google.firebase.FirebaseApp (Firebase, not served).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
