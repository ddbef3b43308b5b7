/*
 * Hosts two fragments in main_container and switches between them with showFragment, which also
 * marks the matching tab as selected. A fresh start shows AllVideos. After a recreate, the
 * fragment manager restores the fragment that was shown. onResume stores the media-read permission
 * state in "Permissioncheck" for the fragments, and Back opens a rating dialog instead of closing
 * at once.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welbevex.videosaver.hdvideodownloader.DialogListener;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.HomeBrowserAc;
import com.welbevex.videosaver.hdvideodownloader.Fragment.AllVideos;
import com.welbevex.videosaver.hdvideodownloader.Fragment.Folders;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.RatingDialog;

/**
 * The library's main screen: the all-videos and folders tabs, a button to the downloader home,
 * and a rating prompt on Back.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // Each tap builds a new fragment instance; replace drops whichever one was shown.
        findViewById(R.id.main_tab_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new AllVideos(), R.id.main_tab_videos);
            }
        });
        findViewById(R.id.main_tab_folders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new Folders(), R.id.main_tab_folders);
            }
        });
        findViewById(R.id.main_downloader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HomeBrowserAc.class));
            }
        });

        // Skipped when state is restored, because the fragment manager brings back the previous
        // fragment; replacing it here would throw the user back to the all-videos tab.
        if (savedInstanceState == null) {
            showFragment(new AllVideos(), R.id.main_tab_videos);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragments' menus only act once this flag is stored.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        // READ_MEDIA_VIDEO is the permission from Android 13 on, READ_EXTERNAL_STORAGE below it.
        // Only true is ever written; when the permission is missing, the stored value is left as
        // it was.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            getSharedPreferences("Permissioncheck", MODE_PRIVATE).edit().putBoolean("savepermission", true).commit();
        }
    }

    private void showFragment(Fragment fragment, int tab) {
        // Both tabs are updated, so exactly one shows as selected.
        findViewById(R.id.main_tab_videos).setSelected(tab == R.id.main_tab_videos);
        findViewById(R.id.main_tab_folders).setSelected(tab == R.id.main_tab_folders);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Dialog dialog = RatingDialog.getDialog(this, getString(R.string.main_rate_message), getString(R.string.main_rate), null, new DialogListener() {
            @Override
            public void onPositiveButton(Dialog dialog) {
                dialog.dismiss();
                try {
                    // Tries the market: link first; when no installed app handles it,
                    // ActivityNotFoundException falls back to the https listing in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }

            @Override
            public void onNegativeButton(Dialog dialog) {
                dialog.dismiss();
                // finishAffinity closes this activity and every activity below it in the task, so
                // declining leaves the app rather than returning to an earlier screen.
                finishAffinity();
            }
        });
        dialog.show();
    }
}
