package org.photosave.libservice;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for the service library's Application base class: it only starts the remote-config
 * stand-in's app context, as the real library's start-up does.
 */
public class ServiceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
