/*
 * Shows a grid of tiles titled from the browser_tiles string array and turns each tile's position
 * into an action. Positions 0 to 5 open SearchActivityDataaa with a site URL, 6 to 8 start the
 * TikTok, settings and main screens, and 9 and 10 open BookmarkHistoryActivity. Before that list
 * opens, openList sets the static checkbookhistory flag, which BookmarkListAdapter reads when an
 * entry is picked.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welbevex.videosaver.hdvideodownloader.AppVersion;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SettingActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.TikTokActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Adapter.ScreenGridAdapter;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Downloader home: one tile per site, TikTok, settings, downloads, bookmarks and history.
 */
public class HomeBrowserAc extends AppCompatActivity {
    /**
     * True when the bookmark or history list was opened from here, so a picked entry opens a new
     * browser; false when opened from the browser, which the list then only returns to.
     */
    public static boolean checkbookhistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_browser);
        Toolbar toolbar = findViewById(R.id.browser_home_toolbar);
        setSupportActionBar(toolbar);

        ArrayList<String> titles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.browser_tiles)));
        GridView gridView = findViewById(R.id.browser_home_grid);
        // With an empty app list, ScreenGridAdapter's cell count equals the number of titles and
        // its shortcut offsets start at 0, so grid position n shows titles.get(n).
        gridView.setAdapter(new ScreenGridAdapter(this, titles, new ArrayList<AppVersion>()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position numbers follow the eleven-shortcut order that ScreenGridAdapter uses
                // once constants.time2 has passed. Any position outside 0 to 10 does nothing.
                switch (position) {
                    case 0:
                        openSite("https://www.whatsapp.com");
                        break;
                    case 1:
                        openSite("https://vimeo.com");
                        break;
                    case 2:
                        openSite("https://m.facebook.com");
                        break;
                    case 3:
                        openSite("https://www.instagram.com");
                        break;
                    case 4:
                        openSite("https://www.pinterest.com");
                        break;
                    case 5:
                        openSite("https://twitter.com");
                        break;
                    case 6:
                        startActivity(new Intent(HomeBrowserAc.this, TikTokActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(HomeBrowserAc.this, SettingActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(HomeBrowserAc.this, MainActivity.class));
                        break;
                    case 9:
                        openList(false);
                        break;
                    case 10:
                        openList(true);
                        break;
                }
            }
        });
    }

    /**
     * The site address travels in the "url" extra. The checkbookhistory flag is left unchanged.
     */
    private void openSite(String url) {
        Intent intent = new Intent(this, SearchActivityDataaa.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * This class only ever sets checkbookhistory to true, so the value stays true after the list
     * closes. The "history" extra decides whether BookmarkHistoryActivity reads the history lists
     * or the bookmark lists.
     */
    private void openList(boolean history) {
        checkbookhistory = true;
        Intent intent = new Intent(this, BookmarkHistoryActivity.class);
        intent.putExtra("history", history);
        startActivity(intent);
    }
}
