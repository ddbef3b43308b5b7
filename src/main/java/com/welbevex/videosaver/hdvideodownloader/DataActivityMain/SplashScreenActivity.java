/*
 * Shows a splash screen that first makes sure the needed storage or media permissions are held,
 * then counts down on screen and opens MainActivity. On API 33 and up it asks for media read and
 * notification permissions, below that for external storage read and write, and permissions()
 * picks the same set by version. The countdown starts at once when all are already held, or after
 * the permission result whatever the user chose, and the activity finishes when MainActivity is
 * launched.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MyApp;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.constants;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashScreenActivity extends Activity {
    private static final String TAG = "TEST";
    public static String[] storge_permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] storge_permissions_33 = {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Countdown length in seconds; createTimer() turns it into milliseconds.
     */
    private static final long COUNTER_TIME = 6;
    private static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Lets initializeMobileAdsSdk() run its body at most once per activity instance.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private long secondsRemaining;
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, storge_permissions_33)) {
                // Here permissions() yields the API 33 set, matching the check above.
                ActivityCompat.requestPermissions(this, permissions(), PERMISSION_REQUEST_CODE);
            } else {
                createTimer(COUNTER_TIME);
            }
        } else if (!hasPermissions(this, storge_permissions)) {
            ActivityCompat.requestPermissions(this, permissions(), PERMISSION_REQUEST_CODE);
        } else {
            createTimer(COUNTER_TIME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen left or rotated during the countdown opens nothing; a rotated one counts anew.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public static String[] permissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? storge_permissions_33 : storge_permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for any other request code is ignored and starts no timer.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        try {
            // An empty result, such as a cancelled dialog, counts as denied. Only the first
            // permission is checked, and the timer starts in both branches.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permissions not granted, Please allow them in the next page !", Toast.LENGTH_LONG).show();
                createTimer(COUNTER_TIME);
                return;
            }
            createTimer(COUNTER_TIME);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    // Shows a countdown on screen, then opens the main screen
    private void createTimer(long seconds) {
        final TextView counterTextView = (TextView) findViewById(R.id.timer);
        // Total time and tick interval in milliseconds: 6 seconds gives 6000 ms with a tick each
        // second.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clears the shared constants.is_completed flag whenever it is set.
                if (constants.is_completed) {
                    constants.is_completed = false;
                }
                // Integer division floors, so one is added to show a whole count: 5998 ms left
                // gives 5 + 1 = 6, and the display runs from 6 down to 1.
                SplashScreenActivity.this.secondsRemaining = (millisUntilFinished / 1000) + 1;
                counterTextView.setText(SplashScreenActivity.this.getString(R.string.loading_time_msg) + " " + SplashScreenActivity.this.secondsRemaining);
            }

            @Override
            public void onFinish() {
                SplashScreenActivity.this.secondsRemaining = 0;
                counterTextView.setText("");
                // Every path through this time check reaches startToMainActivity().
                if (System.currentTimeMillis() > constants.functionalities) {
                    SplashScreenActivity.this.startToMainActivity();
                    if (!(SplashScreenActivity.this.getApplication() instanceof MyApp)) {
                        SplashScreenActivity.this.startToMainActivity();
                        return;
                    }
                    return;
                }
                SplashScreenActivity.this.startToMainActivity();
            }
        }.start();
    }

    public void startToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true. A null context, a
     * null array or an empty array also return true. It returns false at the first permission not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initializeMobileAdsSdk() {
        // getAndSet(true) returns the previous value, so only the first call sees false and
        // proceeds.
        if (!this.isMobileAdsInitializeCalled.getAndSet(true)) {
            // The cast assumes the application object is MyApp.
            MobileAds.initialize(this);
            ((MyApp) getApplication()).loadAd(this);
        }
    }
}
