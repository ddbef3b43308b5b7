/*
 * Chooses the bookmark or history preferences file from the "history" extra, loads the URL and
 * title JSON lists from it, and gives both lists and that same SharedPreferences to the matching
 * adapter. The adapter then owns the lists: it deletes entries from them and rewrites the stored
 * data.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Adapter.BookmarkListAdapter;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Adapter.HistoryListAdapter;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the stored bookmarks, or the history when extra "history" is true, newest first. The
 * adapters open and delete entries; they write the remaining list back from last to first, which
 * keeps the stored order oldest first.
 */
public class BookmarkHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_history);
        boolean history = getIntent().getBooleanExtra("history", false);

        Toolbar toolbar = findViewById(R.id.browser_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(history ? R.string.browser_history : R.string.browser_bookmarks);

        // The bookmark adapter clears this same object before it re-saves through
        // "PREFERENCES_BOOKMARK", so in the bookmark case the rebuild starts from an empty file.
        SharedPreferences prefs = getSharedPreferences(history ? "PREFERENCES_HISTORY" : "PREFERENCES_BOOKMARK", Context.MODE_PRIVATE);
        // URLs and titles are loaded and reversed separately. They stay paired by index only if
        // the stored lists have equal lengths.
        ArrayList<String> urls = load(prefs, history ? "historyUrl" : "bookmarkUrl");
        ArrayList<String> titles = load(prefs, history ? "historyTitle" : "bookmarkTitle");

        RecyclerView recyclerView = findViewById(R.id.browser_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (history) {
            recyclerView.setAdapter(new HistoryListAdapter(this, urls, titles, prefs));
        } else {
            recyclerView.setAdapter(new BookmarkListAdapter(this, urls, titles, prefs));
        }
    }

    /**
     * A missing key gives an empty list. Otherwise Gson parses the JSON array and the result is
     * reversed, so a stored ["a","b","c"] comes back as ["c","b","a"].
     */
    private ArrayList<String> load(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, null);
        ArrayList<String> list = new ArrayList<>();
        if (json != null) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        Collections.reverse(list);
        return list;
    }
}
