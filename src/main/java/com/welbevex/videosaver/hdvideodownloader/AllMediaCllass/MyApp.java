package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.app.ActivityCompat;

import com.activeandroid.ActiveAndroid;
import com.androidnetworking.AndroidNetworking;

/**
 * The application: keeps the app context for code without one and sets up the download
 * notification channel and the networking libraries.
 */
public class MyApp extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Whether the downloaders may post their notifications: a permission only from Android 13 on.
     */
    public static boolean canNotify(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The shares hand file:// URIs to other apps; without a default policy Android refuses them.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The downloaders post on "Video_Download".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Video_Download", "Video Download", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        AndroidNetworking.initialize(getApplicationContext());
        ActiveAndroid.initialize(this);
    }

    /**
     * No ads are shown, so there is nothing to load.
     */
    public void loadAd(Activity activity) {
    }
}
