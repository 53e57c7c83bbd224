package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app: it keeps the application context that the remote-config
 * stand-in reads its defaults with.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    /**
     * Null before initializeApp; Firebase throws IllegalStateException instead.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
