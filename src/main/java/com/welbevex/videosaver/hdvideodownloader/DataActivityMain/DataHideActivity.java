/*
 * Lists the files of the hidden folder as Model_Video entries, shows them in a RecyclerView, and
 * plays, unhides or deletes them. loadVideos rebuilds hideList from disk and applies the stored
 * sort. Every change then goes through Sorting, which toggles the empty text and refreshes the
 * adapter. Unhide and delete find the file's original path in the "oldPath" list in Preferences by
 * file name, and unhide moves the file back there with a new media store row. The static
 * checkhidevideo flag makes onResume reload the list once after more videos were hidden.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MoveVideo;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.LoginPreferenceManager;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.Preferences;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SortingHideVideoCallBack;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SortingHideVideoDialogue;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The hidden videos in Downloads/.MyGallery/downloader/: play, unhide (back to the path kept in
 * "oldPath"), delete, sort through SortingHideVideoDialogue, and hide more through VideoAllData.
 */
public class DataHideActivity extends AppCompatActivity implements SortingHideVideoCallBack {
    /**
     * Static so another screen can set it without a reference to this activity. onResume clears it
     * before reloading, so one hide causes exactly one reload.
     */
    public static boolean checkhidevideo = false;

    /**
     * Shared by the adapter, the sorter and the player intent. The adapter reads it directly, so
     * every change must be followed by Sorting to redraw the rows.
     */
    ArrayList<Model_Video> hideList = new ArrayList<>();
    RecyclerView recyclerView;
    TextView emptyText;
    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_hide);
        preferences = new Preferences(this);
        emptyText = findViewById(R.id.hide_empty);
        recyclerView = findViewById(R.id.hide_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HideAdapter());
        findViewById(R.id.hide_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DataHideActivity.this, VideoAllData.class));
            }
        });
        findViewById(R.id.hide_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DataHideActivity.this, R.style.MyDialogTheme)
                        .setItems(R.array.passcode_hidden_sorts, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picked index maps to field and order: which < 2 picks name,
                                // otherwise date, and an even index is ascending. For example, 0
                                // is name ascending and 3 is "Last modifyDate" with "Desending".
                                new SortingHideVideoDialogue(DataHideActivity.this, hideList, DataHideActivity.this)
                                        .Sorting(which < 2 ? "Name" : "Last modifyDate", which % 2 == 0 ? "Asending" : "Desending");
                            }
                        }).show();
            }
        });
        // First load. onResume only reloads when checkhidevideo is set, so the first showing
        // relies on this call.
        loadVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkhidevideo) {
            checkhidevideo = false;
            loadVideos();
        }
    }

    /**
     * Lists the hidden folder and sorts it by the stored choice.
     */
    void loadVideos() {
        hideList.clear();
        // listFiles returns null when the folder is missing or cannot be read; the check then
        // leaves the list empty instead of throwing.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".MyGallery/downloader/").listFiles();
        if (files != null) {
            for (File file : files) {
                Model_Video video = new Model_Video();
                video.setStr_path(file.getPath());
                video.setStr_title(file.getName());
                video.setStr_size(String.valueOf(file.length()));
                video.setStr_date(String.valueOf(file.lastModified()));
                video.setStr_FPath(file.getParent());
                hideList.add(video);
            }
        }
        // Reapplies the last sort stored under SortingName and SortingType, then refreshes the
        // view directly through Sorting.
        SortingHideVideoDialogue sorting = new SortingHideVideoDialogue(this, hideList, this);
        sorting.Sorting(LoginPreferenceManager.GetStringData(this, SortingHideVideoDialogue.SortingName),
                LoginPreferenceManager.GetStringData(this, SortingHideVideoDialogue.SortingType));
        Sorting(hideList);
    }

    @Override
    public void Sorting(ArrayList<Model_Video> list) {
        // Uses hideList, the list the sorter was built with, rather than the argument.
        emptyText.setVisibility(hideList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    void play(int position) {
        // commit() writes synchronously, so the shuffle-off value is stored before the player
        // activity is started.
        getSharedPreferences("PROJECT_NAME", MODE_PRIVATE).edit().putBoolean("shufflevideoplay", false).commit();
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("videoItem", hideList.get(position).getStr_path());
        // Sends the whole list, which is serializable because ArrayList and Model_Video both are,
        // plus the tapped index under "posss".
        intent.putExtra("videoList", hideList);
        intent.putExtra("posss", position);
        startActivity(intent);
    }

    /**
     * Moves the file back to its "oldPath" entry (with a media store row) and drops the entry.
     */
    void unhide(int position) {
        File hidden = new File(hideList.get(position).getStr_path());
        ArrayList<String> oldPaths = preferences.getListString("oldPath");
        // -1 means no stored original path ends in this file name; the file then stays hidden.
        int index = oldPathIndex(oldPaths, hidden);
        if (index < 0) {
            Toast.makeText(this, "Original location not found", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // With overwrite false, a file already at the original path makes the move throw. The
            // toast below then shows, and the file and its oldPath entry stay as they were. On
            // success startMove also removes the row from hideList.
            MoveVideo.startMove(false, hideList, hideList.get(position), position, oldPaths.get(index), this, true);
        } catch (IOException e) {
            Toast.makeText(this, "Could not unhide the video", Toast.LENGTH_SHORT).show();
            return;
        }
        // Removed only after a successful move, so a failed unhide can be tried again.
        oldPaths.remove(index);
        preferences.putListString("oldPath", oldPaths);
        Sorting(hideList);
        Toast.makeText(this, "Video unhidden", Toast.LENGTH_SHORT).show();
    }

    void delete(int position) {
        // Deletes the file first, then drops its original-path entry if one matches by name, and
        // finally removes the row.
        File hidden = new File(hideList.get(position).getStr_path());
        hidden.delete();
        ArrayList<String> oldPaths = preferences.getListString("oldPath");
        int index = oldPathIndex(oldPaths, hidden);
        if (index >= 0) {
            oldPaths.remove(index);
            preferences.putListString("oldPath", oldPaths);
        }
        hideList.remove(position);
        Sorting(hideList);
    }

    /**
     * The last entry with the hidden file's name: a later hide of the same name overwrote the copy.
     */
    static int oldPathIndex(ArrayList<String> oldPaths, File hidden) {
        // Walks from the end so the newest match wins. For example, entries ["/a/clip.mp4",
        // "/b/clip.mp4"] with hidden file ".../clip.mp4" return 1. Only the file name is compared,
        // not the folder.
        for (int i = oldPaths.size() - 1; i >= 0; i--) {
            if (new File(oldPaths.get(i)).getName().equals(hidden.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds hideList rows into adapter_all_videos views and loads thumbnails from the file itself
     * with Glide.
     */
    class HideAdapter extends RecyclerView.Adapter<HideAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_videos, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // The click listeners capture position as it was at bind time. After a removal,
            // Sorting calls notifyDataSetChanged, which rebinds every row so the listeners get
            // current indexes.
            Model_Video video = hideList.get(position);
            Glide.with(DataHideActivity.this).load(Uri.fromFile(new File(video.getStr_path()))).placeholder(R.drawable.video_player_icon).into(holder.image);
            holder.name.setText(video.getStr_title());
            // Long.parseLong needs str_size to be a decimal byte count, which loadVideos ensures
            // by storing File.length(); Formatter turns that count into a short size text.
            holder.size.setText(Formatter.formatFileSize(DataHideActivity.this, Long.parseLong(video.getStr_size())));
            holder.itemView.findViewById(R.id.mainlayout_all_Videos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(position);
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(DataHideActivity.this, R.style.MyDialogTheme)
                            .setItems(R.array.passcode_hidden_actions, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Follows the order of R.array.passcode_hidden_actions: 0
                                    // plays, 1 unhides, and any other index deletes.
                                    if (which == 0) {
                                        play(position);
                                    } else if (which == 1) {
                                        unhide(position);
                                    } else {
                                        delete(position);
                                    }
                                }
                            }).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return hideList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView image, more;
            TextView name, size;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.video_img_all_Videos);
                more = view.findViewById(R.id.menu_more_Videos);
                name = view.findViewById(R.id.video_name_all_Videos);
                size = view.findViewById(R.id.size_all_Videos);
            }
        }
    }
}
