/*
 * Builds a list of the device's video folders and lets the user select, inspect, delete or sort
 * them. init binds the views and, when a media read permission is held, fn_video queries
 * MediaStore for videos. It keeps those whose file still exists, groups them by parent directory
 * name through classifyAsFolders and addFileToFolder, sorts them by the saved mode and hands them
 * to a new FoldersAdapter kept in a static field. The bottom bar's select-all, info and delete
 * handlers read the adapter's selection and work on foldeData. Deleting, picking a sort mode,
 * refreshing and swiping all rebuild everything by calling init again.
 */
package com.welbevex.videosaver.hdvideodownloader.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MediaFolder;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.PasscodeActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SettingActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoSearchActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoViewActivity;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;
import com.welbevex.videosaver.hdvideodownloader.MainAdapterData.FoldersAdapter;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

/**
 * Serves as the swipe listener for its own refresh layout, so a pull-to-refresh reaches onRefresh
 * below and reloads the list.
 */
public class Folders extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled only by fetchAllVideos with the .mp4 files found under Downloads; building the folder
     * list does not read it.
     */
    public ArrayList<File> videos;
    RecyclerView rView_folders;
    TextView folders_text;
    /**
     * Static so other code can reach the current adapter; every fn_video call replaces it with a
     * new instance.
     */
    public static FoldersAdapter foldersAdapter;
    LinearLayout all_select_layout, info_layout,delete_layout, bottom_main_layout;
    /**
     * True while at least one folder is selected.
     */
    public static boolean bottomMenuShown;
    View rootView;
    /**
     * Shared by the rename, details and stream dialogs; each show replaces it, so their buttons
     * dismiss whichever of these dialogs was created last.
     */
    public AlertDialog aDialog = null;
    static final int REQUEST_PERMISSIONS = 100;
    /**
     * Legacy storage permissions, which permissions() returns below API 33.
     */
    public static String[] storge_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Media and notification permissions, which permissions() returns on API 33 and up.
     */
    public static String[] storge_permissions_33 = {
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS,
    };

    /**
     * Flat list of every scanned video, the input to classifyAsFolders.
     */
    ArrayList<Model_Video> videoList;
    /**
     * The list given to the adapter; the select-all, info and delete handlers treat selection keys
     * as indexes into it.
     */
    ArrayList<MediaFolder> foldeData;
    private SwipeRefreshLayout refresh_folders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_folders, container, false);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        // Kept so the refresh, sort and delete paths can run init again on the same view.
        rootView = v;
        init(v);
        return v;
    }

    /**
     * Creates fresh lists, binds views, loads data if permitted, attaches the bottom-bar listeners
     * and sets the bar from the current selection count. It is also the reload entry point, so
     * each later call rebinds the listeners and replaces the adapter.
     */
    private void init(View v) {
        // Fresh lists here are what keep repeated reloads from stacking up entries.
        videoList = new ArrayList<>();
        foldeData = new ArrayList<>();
        rView_folders = (RecyclerView) v.findViewById(R.id.rAll_folders);
        rView_folders.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh_folders = (SwipeRefreshLayout) v.findViewById(R.id.sLayout_folders);
        refresh_folders.setOnRefreshListener(this);

        folders_text = (TextView) v.findViewById(R.id.label_folders);
        bottom_main_layout = (LinearLayout) v.findViewById(R.id.bMain_folders);
        all_select_layout = (LinearLayout) v.findViewById(R.id.all_select_layout_folders);
        info_layout = (LinearLayout) v.findViewById(R.id.info_layout_folders);
        delete_layout = (LinearLayout) v.findViewById(R.id.delete_layout_folders);

        // Must run before BottomMenuHandlar so the handler sees the adapter built by this load; if
        // foldersAdapter is still null, the handler's catch hides the bar.
        fn_checkpermission();
        onBottomMenuClickEvent();
        BottomMenuHandlar();
    }

    /**
     * Returns false as soon as one listed permission is not granted. Below API 23, or with a null
     * context or array, it returns true without checking, and an empty array also gives true.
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

    /**
     * Any one of the listed permissions is enough. On API 33 and up that is video, image or audio
     * media access; below it, read or write external storage.
     */
    private boolean isReadStorageAllowed() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads only when reading is allowed, then stops the swipe spinner; without permission nothing
     * is loaded and the view keeps whatever it already showed.
     */
    private void fn_checkpermission() {
        if (isReadStorageAllowed()) {
            fn_video();
            refresh_folders.setRefreshing(false);
        }
    }

    /**
     * Picks the permission set to request for the running API level: the media set on API 33 and
     * up, the storage set below it.
     */
    public static String[] permissions() {
        String[] p;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = storge_permissions_33;
        } else {
            p = storge_permissions;
        }
        return p;
    }

    /**
     * Turns each MediaStore video row into a Model_Video, groups the results into folders, sorts
     * them and installs a new adapter. Exceptions from the query itself are not caught here.
     */
    public void fn_video() {
        Uri uri;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Thumbnails.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED};
            // Sorted by DATE_ADDED descending, which sets both the order of videos inside each
            // folder and the folder order before sortArrayList runs.
            cursor = getContext().getContentResolver().query(uri, projection, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            // The OrThrow lookups throw if a projected column is missing; only the finally block
            // below runs then, closing the cursor.
            int column_indexpath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            // Thumbnails.DATA and Media.DATA name the same column, so the thumb field receives the
            // video path itself.
            int column_index_thumb = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
            int column_index_title = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int column_index_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
            int column_index_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int column_index_datemodified = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED);
            while (cursor.moveToNext()) {
                String title = cursor.getString(column_index_title);
                String size = cursor.getString(column_index_size);
                // Rows with no display name or size are skipped, as are rows whose file no longer
                // exists on disk, so stale MediaStore entries do not appear.
                if (title != null && size != null) {
                    String fullpath = cursor.getString(column_indexpath);
                    if (new File(fullpath).exists()) {
                        Model_Video video = new Model_Video();
                        video.setStr_path(cursor.getString(column_indexpath));
                        video.setStr_thumb(cursor.getString(column_index_thumb));
                        video.setStr_title(cursor.getString(column_index_title));
                        // When the provider has no duration, it is read from the file; any failure
                        // leaves the duration unset and the video is still added.
                        if (cursor.getString(column_index_duration) != null) {
                            video.setStr_duration(cursor.getString(column_index_duration));
                        } else {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(getContext(), Uri.parse(fullpath));
                                // parseLong throws on a missing metadata value, and the empty
                                // catch swallows it.
                                video.setStr_duration("" + Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                            } catch (Exception e) {
                            } finally {
                                try {
                                    // release is declared to throw IOException on newer API
                                    // levels, hence the inner try.
                                    mmr.release();
                                } catch (IOException e) {
                                }
                            }
                        }
                        video.setStr_size(cursor.getString(column_index_size));
                        // DATE_MODIFIED is seconds since the epoch, kept as its string form.
                        video.setStr_date(cursor.getString(column_index_datemodified));
                        File videoDirectory = new File(fullpath);
                        // The parent directory path is what classifyAsFolders groups by, through
                        // its last segment; for example, /storage/emulated/0/Movies/Clip.mp4 lands
                        // under Movies.
                        video.setStr_FPath(videoDirectory.getParent());
                        videoList.add(video);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // fn_video appends to videoList without clearing it. init creates fresh lists before calling
        // it, so a reload does not duplicate entries.
        foldeData = classifyAsFolders(videoList);
        SettingPreferences.getAllfolder(getContext(), "Allfolders");
        // The empty-state label shows when no video survives the filtering; sorting runs only when
        // there is data.
        if (videoList.size() == 0) {
            folders_text.setVisibility(View.VISIBLE);
        } else {
            folders_text.setVisibility(View.GONE);
            sortArrayList(foldeData);
        }
        // Replaces the static adapter that the bottom-bar handlers read when clicked.
        foldersAdapter = new FoldersAdapter(getActivity(), this, foldeData);
        rView_folders.setAdapter(foldersAdapter);
    }


    /**
     * Resets videoList and refills it as a side effect of the Downloads scan. The returned file list
     * goes to videos.
     */
    public void fetchAllVideos() {
        videoList = new ArrayList<Model_Video>();
        // Downloads is scanned recursively; nothing here rebuilds the folder list from the result.
        videos = findVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    /**
     * Returns every .mp4 file in the given folder and its non-hidden subfolders, and as it goes
     * appends one Model_Video per file to videoList. The name match is case-sensitive, so .MP4 is
     * not picked up.
     */
    public ArrayList<File> findVideos(File file) {
        ArrayList<File> videosList = new ArrayList<>();

        File[] listOfFile = file.listFiles();
        for (File singleFile : listOfFile) {
            if (singleFile.isDirectory() && !singleFile.isHidden()) {
                videosList.addAll(findVideos(singleFile));
            } else {
                if (singleFile.getName().endsWith(".mp4")) {
                    videosList.add(singleFile);
                    Model_Video video = new Model_Video();
                    video.setStr_path(singleFile.getPath());
                    video.setStr_title(singleFile.getName());
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(getContext(), Uri.fromFile(singleFile));
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The date here is Date's toString text, unlike the seconds value fn_video
                    // stores.
                    String date = String.valueOf(new Date(singleFile.lastModified()));
                    long timeInMillisec = Long.parseLong(duration);
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    video.setStr_duration(String.valueOf(timeInMillisec));
                    video.setStr_date(date);
                    // Size is stored in whole kilobytes here, for example 2,500,000 bytes becomes
                    // 2441, whereas fn_video stores the provider's byte count.
                    video.setStr_size(String.valueOf(singleFile.length() / 1024));
                    video.setStr_FPath(singleFile.getParent());
                    videoList.add(video);
                }
            }
        }
        return videosList;
    }


    /**
     * Shows the bar and sets the flag when the adapter reports any selection, and hides it
     * otherwise; if the adapter does not exist yet, the exception path hides the bar too.
     */
    public void BottomMenuHandlar() {
        try {
            if (foldersAdapter.getSelectedCount() > 0) {
                bottom_main_layout.setVisibility(View.VISIBLE);
                bottomMenuShown = true;
            } else {
                bottomMenuShown = false;
                bottom_main_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            bottomMenuShown = false;
            bottom_main_layout.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * Attaches the three bottom-bar handlers; each runs later on click and reads foldersAdapter at
     * that time, so it acts on whichever adapter the last load installed.
     */
    public void onBottomMenuClickEvent() {

        all_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Works as a toggle: when every folder is already selected, select-all clears the
                // selection; otherwise each row is selected one by one.
                if (foldersAdapter.getSelectedCount() == foldeData.size()) {
                    foldersAdapter.removeSelection();
                } else {
                    for (int i = 0; i < foldeData.size(); i++) {
                        foldersAdapter.selectView(i, true);
                        // After the first selectView the count is positive, so the first pass
                        // shows the bar and later passes leave it as it is.
                        boolean hasSelection = foldersAdapter.getSelectedCount() > 0;
                        if (hasSelection == true && bottom_main_layout.getVisibility() == View.GONE) {
                            bottom_main_layout.setVisibility(View.VISIBLE);
                        } else if (hasSelection == false && bottom_main_layout.getVisibility() == View.VISIBLE) {
                            bottom_main_layout.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

        info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SparseBooleanArray selected = foldersAdapter.getSelectedIds(); // Captures all selected ids with a loop
                // Keys of entries marked true are copied at the same index; entries marked false
                // leave their slot at 0.
                int[] selectedPositions = new int[selected.size()];
                ArrayList<Integer> list = new ArrayList<Integer>();
                // Captures all selected ids with a loop
                for (int i = 0; i < selected.size(); i++) {
                    if (selected.valueAt(i)) {
                        selectedPositions[i] = selected.keyAt(i);
                        list.add(selected.keyAt(i));
                        selected.keyAt(i);
                        MediaFolder mediaFolder = foldeData.get(selectedPositions[i]);
                    }
                }

                // Totals come from the on-disk size of each folder's directory and from
                // MediaFolder's video counts.
                long size = 0;
                int noofvideocount = 0;
                String totalsize = null;
                String videoCountText = null;
                // Iterates over foldeData's size while indexing selectedPositions; indexes beyond
                // that array throw and the empty catch skips them, so the sums cover the entries
                // of selectedPositions.
                for (int i = 0; i < foldeData.size(); i++) {
                    try {
                        // The folder's getParent string is treated as a directory and measured
                        // recursively by getFolderSize.
                        File folder = new File(foldeData.get(selectedPositions[i]).getParent());
                        folder.toString();
                        size += getFolderSize(folder);
                        noofvideocount += foldeData.get(selectedPositions[i]).getNoOfVideos();
                        // Singular text for exactly one, for example "1 downloader", otherwise "3
                        // downloader(s)"; it holds the running total after the last successful
                        // step.
                        if (noofvideocount == 1) {
                            videoCountText = noofvideocount + " " + "downloader";
                        } else {
                            videoCountText = noofvideocount + " " + "downloader(s)";
                        }
                        try {
                            // Refreshes another screen's static adapter as well; any exception
                            // there is printed and the loop goes on.
                            AllVideos.allVideosAdapter.notifyDataSetChanged();
                            foldersAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                    }
                }
                // Formats the byte total, for example 1,572,864 bytes becomes "1.5 MB".
                totalsize = getFileSize(size);
                showFolderDetails(totalsize, videoCountText);
                foldersAdapter.notifyDataSetChanged();
                bottom_main_layout.setVisibility(View.GONE);
                // Once the details dialog is open, the selection is cleared; with no folders left,
                // the fragment manager pops the back stack instead.
                if (foldeData.size() > 0) {
                    foldersAdapter.removeSelection();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog; nothing is deleted unless Yes is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                builder.setTitle(" Delete ");
                builder.setMessage("Are you sure?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SparseBooleanArray selected = foldersAdapter
                                .getSelectedIds();// Captures all selected ids with a loop
                        int[] selectedPositions = new int[selected.size()];
                        ArrayList<Integer> list = new ArrayList<Integer>();
                        ArrayList<MediaFolder> picked = new ArrayList<MediaFolder>();
                        // Picked folders are captured as objects first, because deletion removes
                        // entries from foldeData and would shift the positions.
                        for (int i = 0; i < selected.size(); i++) {

                            if (selected.valueAt(i)) {
                                selectedPositions[i] = selected.keyAt(i);
                                list.add(selected.keyAt(i));
                                selected.keyAt(i);
                                MediaFolder tempData = foldeData.get(selectedPositions[i]);
                                picked.add(tempData);
                            }
                        }
                        // deleteFolderFiles reloads foldeData, so each picked folder is looked up
                        // again by name in the current list.
                        for (int i = 0; i < picked.size(); i++) {
                            try {
                                // indexOf relies on MediaFolder's equals; an exception for one
                                // folder is swallowed so the remaining folders are still tried.
                                deleteFolderFiles(picked.get(i).getParent(), foldeData.indexOf(picked.get(i)));
                                try {
                                    AllVideos.allVideosAdapter.notifyDataSetChanged();
                                    foldersAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Success only when none of the picked folders is left in the list.
                        Toast.makeText(getContext(), Collections.disjoint(foldeData, picked) ? "Delete Successfully..." : "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
                        Random random12 = new Random();
                        int vv = random12.nextInt(2);
                        foldersAdapter.notifyDataSetChanged();
                        // A final reload picks up the MediaStore rows removed above and hides the
                        // bottom bar.
                        refreshAllVideos();
                        bottom_main_layout.setVisibility(View.GONE);
                            if (foldeData.size() > 0) {
                                foldersAdapter.removeSelection();
                            } else {
                                getFragmentManager().popBackStack();
                            }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog without touching any files.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    // folder Rename
    private void renameDialog(final MediaFolder mediaFolder, final int position) {
        mediaFolder.getParent();
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        LayoutInflater adbInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View eula = adbInflater.inflate(R.layout.rename_dialog, null);
        final EditText editText = eula.findViewById(R.id.rename_edit);
        TextView cancelBtn = (TextView) eula.findViewById(R.id.rename_cancel);
        TextView okBtn = (TextView) eula.findViewById(R.id.rename_ok);
        mediaFolder.getVideoFolderName();
        String currentFileName = mediaFolder.getVideoFolderName();
        editText.setText(currentFileName);
        editText.setSelection(editText.getText().length());

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                aDialog.dismiss();
            }

        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean dismissDialog = false;
                String newFileName = editText.getText().toString().trim();
                String trash_data = mediaFolder.getParent();
                // Root_path joins every segment but the last with "/"; for example,
                // "/storage/emulated/0/Movies" gives "/storage/emulated/0/", and the leading empty
                // segment keeps the root slash.
                String[] pathSegments = mediaFolder.getParent().split("/");
                String Root_path = "";
                for (int i = 0; i < pathSegments.length; i++) {
                    if (i != (pathSegments.length - 1)) {
                        Root_path += pathSegments[i] + "/";
                    }
                }
                String trash_path = Root_path;
                // The source is the folder name under that root, which is the same directory when
                // the last segment equals the folder name.
                File sdFile = new File(trash_path, mediaFolder.getVideoFolderName());
                //setting permission
                sdFile.setWritable(true);
                // The destination swaps the current name inside the folder name for the typed one;
                // since both start out equal, the result is just the typed name.
                File destFile = new File(trash_path, mediaFolder.getVideoFolderName().replace(currentFileName, newFileName));
                String destfintst = destFile.toString();
                String newstr = newFileName;
                // Checks run in order: empty input is an error, an unchanged name just closes, and
                // an existing target or a failed renameTo keeps the dialog open with an error.
                if (newstr.isEmpty()) {
                    editText.setError("Invalid input");
                } else if (newstr.equals(currentFileName)) {
                    dismissDialog = true;
                } else {
                    if (destFile.exists()) {
                        editText.setError("File name already exists");
                    } else {
                        boolean renamed = sdFile.renameTo(destFile);
                        if (renamed) {
                            dismissDialog = true;
                        } else {
                            editText.setError("Invalid format");
                        }
                    }
                }
                if (dismissDialog) {
                    aDialog.dismiss();
                }
            }
        });
        builder.setView(eula);
        builder.setCancelable(true);
        aDialog = builder.create();
        aDialog.show();
    }


    /**
     * Shows the size and count texts in a custom dialog stored in aDialog, so its cancel button
     * can dismiss it.
     */
    public void showFolderDetails(String sizedetail, String noofvideodetal) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        LayoutInflater adbInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View eula = adbInflater.inflate(R.layout.totalfdetail, null);
        TextView totalSizeView = (TextView) eula.findViewById(R.id.containfff_name);
        TextView videoCountView = (TextView) eula.findViewById(R.id.totalfffsize_name);
        TextView cancelBtn1 = (TextView) eula.findViewById(R.id.txtfff_Cancel);
        builder.setView(eula);
        totalSizeView.setText(sizedetail);
        videoCountView.setText(noofvideodetal);
        cancelBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                aDialog.dismiss();
            }
        });
        builder.setCancelable(true);
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Deletes the directory's direct children and their MediaStore rows, then drops the entry at
     * position and reloads through refreshAllVideos. File.delete fails on a non-empty
     * subdirectory, so nested content stays.
     */
    public void deleteFolderFiles(String path, int position) {
        int im12 = foldeData.size();
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String childName : children) {
                    File child = new File(file, childName);
                    child.delete();
                    // The MediaStore row is removed whether or not the file delete succeeded.
                    deleteFileFromMediaStore(getContext().getContentResolver(), child);
                }
            }
            // This removal only lasts until refreshAllVideos runs init, which rebuilds foldeData
            // from MediaStore.
            foldeData.remove(position);
            refreshAllVideos();
            // Rescanning the directory path lets the media scanner update its records for it; the
            // callback's result is not used.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    String str = Objects.toString(uri);
                }
            });
        } else {
            // A path that does not exist shows a failure toast and leaves foldeData unchanged.
            Toast.makeText(getContext(), "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the MediaStore Files row whose DATA equals the canonical path; if none matched and
     * the absolute path differs, for example through a symlink, it retries with that path.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }


    // get folder size
    public static long getFolderSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            // A folder that cannot be listed counts as 0.
            File[] fileList = dir.listFiles();
            for (int i = 0; fileList != null && i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += getFolderSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result;
        }
        return 0;
    }

    /**
     * Picks the unit from the floor of log base 1024 of the size. For 5,000,000 that is 6.699 /
     * 3.010 = 2.2, so 2 and MB, giving 5,000,000 / 1,048,576 = "4.8 MB". Non-positive sizes give
     * "0" with no unit.
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    //menu button
    @SuppressLint("ResourceType")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared main menu; its actions are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On API 23 and up most items check the "savepermission" flag in the "Permissioncheck"
        // preferences and show a toast when it is false; below API 23 they run directly. Returning
        // true marks the item handled, and unknown ids return false.
        switch (item.getItemId()) {
            case R.id.action_sss:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getPermissionCheck("savepermission")) {
                        startActivity(new Intent(getActivity(), VideoSearchActivity.class));
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), VideoSearchActivity.class));
                }
                return true;
            case R.id.action_settings:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getPermissionCheck("savepermission")) {
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                return true;
            case R.id.action_refresh:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getPermissionCheck("savepermission")) {
                        // Refresh re-runs init on the stored root view.
                        init(rootView);
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    init(rootView);

                }
                return true;
            case R.id.action_lock:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // commit writes changepass false synchronously, so the value is saved before
                    // the passcode screen starts.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("changepass", false);
                    editor.commit();
                    startActivity(new Intent(getActivity(), PasscodeActivity.class));
                } else {
                    if (getPermissionCheck("savepermission")) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("changepass", false);
                        editor.commit();
                        startActivity(new Intent(getActivity(), PasscodeActivity.class));
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.action_network_stream:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    networkStreamVideo(getContext());
                } else {
                    // With the flag false, this item does nothing and shows no toast.
                    if (getPermissionCheck("savepermission")) {
                        networkStreamVideo(getContext());
                    }
                }
                return true;
            // Warns when the permission flag is false. Otherwise the chosen row index is the sort
            // mode sortArrayList reads (0 name, 1 count).
            case R.id.action_sort_by:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!getPermissionCheck("savepermission")) {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // Preselects the saved mode; picking a row saves it, closes the dialog and reloads
                // so that sortArrayList applies it.
                new AlertDialog.Builder(getContext(), R.style.MyDialogTheme).setSingleChoiceItems(R.array.sort_folders, SettingPreferences.getAllfolder(getContext(), "Allfolders"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SettingPreferences.saveAllFolder(getContext(), "Allfolders", which);
                        dialog.dismiss();
                        refreshAllVideos();
                    }
                }).show();
                return true;
        }
        return false;
    }




    /**
     * Asks for a stream URL. OK checks connectivity first, then validates the URL and opens
     * VideoViewActivity with it; in both outcomes the URL dialog is dismissed.
     */
    private void networkStreamVideo(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LayoutInflater adbInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View eula = adbInflater.inflate(R.layout.nstream_dialog, null);
        final EditText editText = eula.findViewById(R.id.url_edit);
        editText.requestFocus();
        editText.setSelection(0);
        ((TextView) eula.findViewById(R.id.url_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo dataNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // a device without a mobile or wifi radio reports no network info for it
                if ((dataNetworkInfo == null || dataNetworkInfo.getState() != NetworkInfo.State.CONNECTED) &&
                        (wifiNetworkInfo == null || wifiNetworkInfo.getState() != NetworkInfo.State.CONNECTED)) {
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.MyDialogTheme);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please Turn On Internet Connection To Continue.");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCancelable(true);
                    alert.show();
                    aDialog.dismiss();
                } else {
                    String url = editText.getText().toString().trim();
                    if (isValidURL(url)) {
                        Log.d("clickvideodebug", "YEEEEESS9");
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        // Position 0 and the URL go to the player as extras under these keys.
                        intent.putExtra("posss", 0);
                        intent.putExtra("videoItemurl", url);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Video Url Is InValid.", Toast.LENGTH_SHORT).show();
                    }
                    aDialog.dismiss();
                }
            }
        });
        ((TextView) eula.findViewById(R.id.url_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
            }
        });
        builder.setView(eula);
        builder.setCancelable(true);
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Empty or null input is rejected before URLUtil, which checks the form of the string, not
     * whether it can be reached.
     */
    public static boolean isValidURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return URLUtil.isValidUrl(url);
    }


    /**
     * Ascending by video count; for example, folders with 5, 2 and 9 videos sort to 2, 5, 9.
     */
    public static Comparator<MediaFolder> videoCountComparator = new Comparator<MediaFolder>() {
        @Override
        public int compare(MediaFolder o1, MediaFolder o2) {
            return o1.getNoOfVideos() - o2.getNoOfVideos();
        }
    };

    /**
     * Mode 0 sorts by name with String.compareTo, which is case-sensitive, so "Zoo" comes before
     * "apps"; mode 1 sorts by count ascending; other values keep the order. The sort repeats once
     * per element and gives the same result each time.
     */
    public void sortArrayList(ArrayList<MediaFolder> folderItemsList) {
        for (int j = 0; j < folderItemsList.size(); j++) {
            if (SettingPreferences.getAllfolder(getContext(), "Allfolders") == 0) {
                Collections.sort(folderItemsList, new Comparator<MediaFolder>() {
                    @Override
                    public int compare(MediaFolder o1, MediaFolder o2) {
                        return (o1.getVideoFolderName().compareTo(o2.getVideoFolderName()));
                    }
                });
            } else if (SettingPreferences.getAllfolder(getContext(), "Allfolders") == 1) {
                Collections.sort(folderItemsList, videoCountComparator);
            }
        }
    }

    /**
     * Wraps the path in a File and hands it to deleteFiles for disk and MediaStore removal.
     */
    public void deleteVideoFromMediaStore(String filepath) {
        File file = new File(filepath);
        deleteFiles(file);
    }

    /**
     * Deletes from disk first, then removes the MediaStore row by canonical path, falling back to
     * the absolute path when no row matched and the paths differ. If getCanonicalPath throws,
     * delete runs again and the absolute path is used.
     */
    public void deleteFiles(final File file) {
        final ContentResolver contentResolver = getActivity().getContentResolver();
        String canonicalPath;
        try {
            file.delete();
            canonicalPath = file.getCanonicalPath();
        } catch (Exception e) {
            file.delete();
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }


    /**
     * Reads a boolean from the "Permissioncheck" preferences with default false, so a missing key
     * counts as not permitted.
     */
    public boolean getPermissionCheck(String str) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Permissioncheck", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(str, false);
    }

    /**
     * Stops the spinner, reloads, then clears the flag and hides the bar, overriding whatever
     * BottomMenuHandlar set inside init.
     */
    @Override
    public void onRefresh() {
        refresh_folders.setRefreshing(false);
        init(rootView);
        bottomMenuShown = false;
        bottom_main_layout.setVisibility(View.GONE);
    }

    /**
     * The same reload without the spinner handling, used after deletes and sort changes.
     */
    public void refreshAllVideos() {
        init(rootView);
        bottomMenuShown = false;
        bottom_main_layout.setVisibility(View.GONE);
    }

    /**
     * Groups videos in list order. Null input returns null and empty input an empty list; a video
     * with an empty parent path goes under "Video Files".
     */
    private static ArrayList<MediaFolder> classifyAsFolders(ArrayList<Model_Video> info) {
        String folderLabel;
        ArrayList<MediaFolder> vFolder = new ArrayList<MediaFolder>();
        if (info == null) {
            return null;
        }
        final int count = info.size();
        for (int i = 0; i < count; i++) {
            Model_Video video = info.get(i);
            String path = video.getStr_fpath();
            if (TextUtils.isEmpty(path)) {
                folderLabel = "Video Files";
                addFileToFolder(vFolder, folderLabel, video);
            } else {
                folderLabel = getFileName(path);
                addFileToFolder(vFolder, folderLabel, video);
            }
        }
        return vFolder;
    }

    private static void addFileToFolder(ArrayList<MediaFolder> folderArray, String folderLabel,
                                        Model_Video video) {
        // The date is the video's parent directory's modification time; a null path makes the File
        // constructor throw, which getLastModifiedDate turns into 0.
        long lastModifieddate = getLastModifiedDate(video.getStr_fpath());
        MediaFolder dummy = new MediaFolder(folderLabel, null, lastModifieddate);

        // The lookup goes through indexOf, so whether a video joins an existing group depends on
        // MediaFolder's equals. The dummy's null video list and date only matter to that
        // comparison.
        int folderIndex = folderArray.indexOf(dummy);

        // When the matched entry has no video list, a new entry is appended instead of filling
        // that one.
        if (folderIndex > -1) {
            dummy = folderArray.get(folderIndex);
            if (dummy == null || dummy.getVideoList() == null) {
                ArrayList<Model_Video> videoInfo = new ArrayList<Model_Video>();
                videoInfo.add(video);
                folderArray.add(new MediaFolder(folderLabel, videoInfo, lastModifieddate));
            } else {
                dummy.getVideoList().add(video);
                dummy.setNoOfVideos();
            }
        } else {
            ArrayList<Model_Video> videoInfo = new ArrayList<Model_Video>();
            videoInfo.add(video);
            folderArray.add(new MediaFolder(folderLabel, videoInfo, lastModifieddate));
        }
    }


    /**
     * Returns the text after the last slash, for example "/storage/emulated/0/Movies" gives
     * "Movies". No slash, or only one at index 0, gives "Video Files", and a trailing slash gives
     * "".
     */
    private static String getFileName(String path) {
        String fileName;
        try {
            int lastSlashIndex = path.lastIndexOf("/");
            if (lastSlashIndex > 0) {
                fileName = path.substring(lastSlashIndex + 1, path.length());
            } else {
                return "Video Files";
            }
            return fileName;
        } catch (Exception e) {
            return "Video Files";
        }
    }

    /**
     * lastModified returns 0 for a missing file, and the exception path also yields 0.
     */
    private static long getLastModifiedDate(String path) {
        File file;
        try {
            file = new File(path);
            return file.lastModified();
        } catch (Exception e) {
        }
        return 0;
    }


}
