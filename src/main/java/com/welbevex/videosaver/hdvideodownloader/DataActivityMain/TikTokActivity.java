/*
 * Takes a link typed or pasted into one field and starts a TikTok lookup on it. The button is
 * disabled when a lookup starts and only activateDownloadButton turns it on again, so one lookup
 * runs at a time.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService.TikTokDownloader;
import com.welbevex.videosaver.hdvideodownloader.R;

/**
 * Takes a TikTok link and hands it to TikTokDownloader, whose quality sheet calls
 * activateDownloadButton when it is closed or used.
 */
public class TikTokActivity extends AppCompatActivity {
    EditText linkEdit;
    Button downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiktok);
        Toolbar toolbar = findViewById(R.id.browser_tiktok_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.browser_tiktok_title);

        linkEdit = findViewById(R.id.browser_tiktok_link);
        downloadButton = findViewById(R.id.browser_tiktok_download);

        findViewById(R.id.browser_tiktok_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first clip item is used, coerced to text so that a copied URI still
                // yields a string; an empty clipboard leaves the field as it is.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                    linkEdit.setText(clipboard.getPrimaryClip().getItemAt(0).coerceToText(TikTokActivity.this));
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so a link pasted with a trailing newline still
                // works; blank input gets a toast and starts nothing.
                String link = linkEdit.getText().toString().trim();
                if (link.isEmpty()) {
                    Toast.makeText(TikTokActivity.this, R.string.browser_tiktok_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling comes before the call, so a second tap cannot start another lookup.
                downloadButton.setEnabled(false);
                new TikTokDownloader(TikTokActivity.this, link).callM3u8Backup(link);
            }
        });
    }

    public void activateDownloadButton() {
        downloadButton.setEnabled(true);
    }
}
