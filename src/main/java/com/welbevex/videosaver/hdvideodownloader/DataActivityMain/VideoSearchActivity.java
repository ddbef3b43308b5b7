/*
 * Keeps two parallel lists, the shown videos and their titles in the adapter, which filter
 * rebuilds together on every text change. A row's position therefore picks the matching video in
 * shown. That video's path, a copy of shown and the position are passed to VideoViewActivity, so
 * the player can move on through the results.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Filters the videos given in extra "searchvideoList" (else every video in the media store) by
 * title as the user types; a tap plays the video.
 */
public class VideoSearchActivity extends AppCompatActivity {

    ArrayList<Model_Video> allVideos;
    /**
     * Always the same length and order as the adapter's rows, because filter clears and fills both
     * in one loop.
     */
    ArrayList<Model_Video> shown = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        // When the extra is absent, the list falls back to every video in the media store.
        allVideos = (ArrayList<Model_Video>) getIntent().getSerializableExtra("searchvideoList");
        if (allVideos == null) {
            allVideos = queryVideos();
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the shuffle flag that VideoViewActivity reads when a video ends, so
                // results play on in order; commit writes it before the player starts.
                getSharedPreferences("PROJECT_NAME", MODE_PRIVATE).edit().putBoolean("shufflevideoplay", false).commit();
                Intent intent = new Intent(VideoSearchActivity.this, VideoViewActivity.class);
                intent.putExtra("videoItem", shown.get(position).getStr_path());
                // A copy, so later filtering here does not change the list the player walks
                // through; "posss" is the index within that copy.
                intent.putExtra("videoList", new ArrayList<>(shown));
                intent.putExtra("posss", position);
                startActivity(intent);
            }
        });
        EditText search = findViewById(R.id.search_edit);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // An empty query matches every title, so the full list shows at first.
        filter("");
    }

    void filter(String text) {
        // Case and outer spaces are ignored and the match is a substring, so " CAT " finds
        // "my_cat.mp4"; Locale.ROOT keeps the lowercasing the same in every device language.
        String query = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        adapter.clear();
        for (Model_Video video : allVideos) {
            if (video.getStr_title().toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(video);
                adapter.add(video.getStr_title());
            }
        }
    }

    ArrayList<Model_Video> queryVideos() {
        ArrayList<Model_Video> videos = new ArrayList<>();
        // Columns come back in projection order, so indexes 0 to 3 are path, display name, size
        // and duration, and rows are sorted by display name.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DISPLAY_NAME);
        // A null cursor yields an empty list.
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            // Rows missing a path or a name are skipped; size and duration are kept as strings.
            if (cursor.getString(0) != null && cursor.getString(1) != null) {
                Model_Video video = new Model_Video();
                video.setStr_path(cursor.getString(0));
                video.setStr_title(cursor.getString(1));
                video.setStr_size(cursor.getString(2));
                video.setStr_duration(cursor.getString(3));
                videos.add(video);
            }
        }
        cursor.close();
        return videos;
    }
}
