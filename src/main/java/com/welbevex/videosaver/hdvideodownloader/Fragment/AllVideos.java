/*
 * Lists the device's videos from MediaStore in a RecyclerView and lets the user sort, refresh,
 * multi-select, hide, delete or share them, stream a typed URL, and apply copy or move results.
 * Control starts in onCreateView, which calls init. If storage access is already granted, init
 * calls fn_video, which fills all_video, sorts it and builds the static allVideosAdapter. The
 * bottom bar's handlers read selected positions from that adapter and index into all_video, so the
 * adapter and the list must be rebuilt together. Several SharedPreferences files gate actions:
 * "Permissioncheck", "checkbox", "MyPrefsFile" and "checkcopymove".
 */
package com.welbevex.videosaver.hdvideodownloader.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.CopyVideo;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MoveVideo;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.PasscodeActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SettingActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoSearchActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoViewActivity;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.Preferences;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;
import com.welbevex.videosaver.hdvideodownloader.MainAdapterData.AllVideosAdapter;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import org.apache.commons.io.FileUtils;

/**
 * Implements OnRefreshListener so that a swipe on the list runs onRefresh; init registers the
 * listener.
 */
public class AllVideos extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    TextView all_video_text;
    /**
     * Filled only by fetchAllVideos, with the .mp4 files found under Downloads.
     */
    public ArrayList<File> videos;
    LinearLayout bottom_main_layout, all_select_layout, hide_layout, share_layout, delete_layout;
    RecyclerView rView_all_video;
    /**
     * Backing list for the adapter; every position taken from the adapter's selection is an index
     * into this list, so it must hold the same items in the same order as the adapter.
     */
    ArrayList<Model_Video> all_video;
    /**
     * Static and replaced each time fn_video runs, so any selection held in the previous adapter
     * is dropped on every reload.
     */
    public static AllVideosAdapter allVideosAdapter;
    /**
     * Mirrors whether bottom_main_layout is visible; BottomMenuHandlar, onRefresh and
     * refreshAllVideos keep the two in step.
     */
    public static boolean bottomMenuShown;
    private SwipeRefreshLayout refresh_all_video;
    public Preferences preferences;
    int count;
    /**
     * Request code that onRequestPermissionsResult matches before it reacts to a permission
     * result.
     */
    static final int REQUEST_PERMISSIONS = 100;
    /**
     * Storage permissions for devices below API 33; permissions() returns this array there.
     */
    public static String[] storge_permissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Media and notification permissions for API 33 and above, returned by permissions() on those
     * devices.
     */
    public static String[] storge_permissions_33 = {
            android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.POST_NOTIFICATIONS

    };

    LinearLayout shuffle_video_play;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allvideos, container, false);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        // Kept so onRefresh and refreshAllVideos can run init again on the same view tree.
        rootView = view;
        // LockVideos reads and writes the "oldPath" list through this object, so it must exist
        // before any hide action.
        preferences = new Preferences(getContext());
        init(view);
        return view;
    }

    /**
     * all_video is reset first because findVideos appends one Model_Video to all_video for each
     * .mp4 it finds, besides returning the File list stored in videos.
     */
    public void fetchAllVideos() {
        all_video = new ArrayList<>();
        videos = findVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    /**
     * Runs on creation and again on every refresh, so the views are looked up, listeners are
     * re-registered, and the list and adapter are rebuilt each time.
     */
    private void init(View view) {
        rView_all_video = view.findViewById(R.id.rAll_all_Video);
        rView_all_video.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh_all_video = view.findViewById(R.id.sLayout_all_video);
        refresh_all_video.setOnRefreshListener(this);

        all_video_text = view.findViewById(R.id.label_allvideo);

        bottom_main_layout = view.findViewById(R.id.bMain_all_video);
        all_select_layout = view.findViewById(R.id.all_select_layout_all_video);
        hide_layout = view.findViewById(R.id.hide_layout_all_video);
        share_layout = view.findViewById(R.id.share_layout_all_video);
        delete_layout = view.findViewById(R.id.delete_layout_all_video);
        shuffle_video_play = view.findViewById(R.id.shuffle_play_video_all_video);
        // Starts hidden; its click handler is attached later, in fn_video.
        shuffle_video_play.setVisibility(View.GONE);

        // Loads the list only when access is already granted; otherwise all_video and the adapter
        // keep whatever they held before.
        fn_checkpermission();


        onBottomMenuClickEvent();
        // Runs after the load so that it sees the adapter fn_video just built; with no permission
        // it sees null or the previous static adapter.
        BottomMenuHandlar();
    }

    private boolean isReadStorageAllowed() {
        boolean granted = false;
        // From API 33 any one of the three media read permissions is enough; below that, either
        // storage permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        // Reached only when no check passed, so the value is false.
        return granted;
    }

    /**
     * Does not request permissions itself; it only loads the list when isReadStorageAllowed
     * already reports access.
     */
    private void fn_checkpermission() {
        if (isReadStorageAllowed()) {
            fn_video();
            // Stops the swipe spinner once the synchronous load has finished.
            refresh_all_video.setRefreshing(false);
        }
    }

    /**
     * Builds all_video from MediaStore, newest first by DATE_ADDED, then applies the saved sort,
     * shows or hides the empty label, and installs a new adapter and shuffle handler.
     */
    public void fn_video() {
        all_video = new ArrayList<>();
        Cursor cursor;
        // DATA appears twice in the projection; getColumnIndexOrThrow resolves one index for it,
        // and that index feeds both the path and the thumb.
        cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        // The thumb column is the same DATA column, so each item's thumb equals its file path.
        int column_index_thumb = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_index_title = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int column_index_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int column_index_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int column_index_date = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

        while (cursor.moveToNext()) {
            // Rows with no display name or size are skipped.
            if (cursor.getString(column_index_title) != null && cursor.getString(column_index_size) != null) {
                String absolutePathOfVideo = cursor.getString(column_index_data);
                File file = new File(absolutePathOfVideo);
                // Skips MediaStore rows whose file is no longer on disk.
                if (file.exists()) {
                    Model_Video obj_model = new Model_Video();
                    obj_model.setStr_path(absolutePathOfVideo);
                    obj_model.setStr_thumb(cursor.getString(column_index_thumb));
                    obj_model.setStr_title(cursor.getString(column_index_title));
                    // A missing duration becomes "0" so durationComparator can still parse it as
                    // an int.
                    if (cursor.getString(column_index_duration) != null) {
                        obj_model.setStr_duration(cursor.getString(column_index_duration));
                    } else {
                        obj_model.setStr_duration("0");
                    }
                    // MediaStore SIZE is in bytes here, while findVideos stores kilobytes in the
                    // same field.
                    obj_model.setStr_size(cursor.getString(column_index_size));
                    // DATE_MODIFIED is seconds since the epoch, stored as its decimal string.
                    obj_model.setStr_date(cursor.getString(column_index_date));
                    all_video.add(obj_model);
                }
            }
        }
        cursor.close();
        int checkSortType = SettingPreferences.getAllVideos(getContext(), "Allvideos");
        sortArrayList(all_video);
        // The "no videos" label is shown when nothing matched and hidden otherwise.
        if (all_video.size() == 0) {
            all_video_text.setVisibility(View.VISIBLE);
        } else {
            all_video_text.setVisibility(View.GONE);
        }
        // The adapter receives this fragment along with the list; each reload discards the
        // previous adapter and its selection.
        allVideosAdapter = new AllVideosAdapter(getActivity(), all_video, AllVideos.this);
        rView_all_video.setAdapter(allVideosAdapter);

        shuffle_video_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffles all_video in place, so the list the adapter shows is reordered too
                // until the next reload.
                Collections.shuffle(all_video);
                // Gives an index from 0 to size-1; for example, with 5 videos and a random value
                // of 0.73, index is 3. With an empty list, index is 0 and get(0) throws.
                int index = (int) (Math.random() * all_video.size()); //Math.random() provide range from 0 to 1
                int max_value =  all_video.size();
                // commit writes synchronously, so "shufflevideoplay" is stored as true before the
                // player activity starts.
                setShuffleVideoPlay("shufflevideoplay", true);
                Intent intent = new Intent(getContext(), VideoViewActivity.class);
                intent.putExtra("videoItem", all_video.get(index).getStr_path());
                // The whole shuffled list travels with the chosen index under "posss", so the
                // player can continue through the same order.
                intent.putExtra("videoList", all_video);
                intent.putExtra("posss", index);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Depth-first scan: non-hidden directories are descended, and every other entry counts as a
     * video only if its name ends in ".mp4" (case-sensitive). The argument must be a readable
     * directory, because listFiles returns null otherwise and the loop then throws
     * NullPointerException.
     */
    public ArrayList<File> findVideos(File file) {
        ArrayList<File> videosList = new ArrayList<File>();
        for (File singleFile : file.listFiles()) {
            // File.isHidden is true for names that start with a dot, so hidden folders such as
            // ".MyGallery", which LockVideos fills, are not scanned.
            if (singleFile.isDirectory() && !singleFile.isHidden()) {
                videosList.addAll(findVideos(singleFile));
            } else {
                if (singleFile.getName().endsWith(".mp4")) {
                    videosList.add(singleFile);
                    Model_Video videoModel = new Model_Video();
                    videoModel.setStr_path(singleFile.getPath());
                    singleFile.getPath();
                    videoModel.setStr_title(singleFile.getName());
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(getContext(), Uri.fromFile(singleFile));
                    metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        metaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Date lastModDate = new Date(singleFile.lastModified());
                    // getVideoDuration returns 0 when MediaStore has no row for this Uri, and the
                    // + "" turns the long into the string form the model uses.
                    videoModel.setStr_duration(getVideoDuration(getContext(), Uri.parse(singleFile.getPath())) + "");

                    // Stored as Date.toString text, such as "Mon Jan 01 10:00:00 GMT 2024", unlike
                    // the epoch-second strings fn_video stores; the date sort compares these
                    // strings as text.
                    videoModel.setStr_date(String.valueOf(lastModDate));
                    // Size in kilobytes with integer division; for example, 2,500,000 bytes gives
                    // 2441.
                    videoModel.setStr_size(singleFile.length() / 1024 + "");
                    videoModel.setStr_FPath(singleFile.getParent());

                    all_video.add(videoModel);
                }
            }
        }
        return videosList;
    }

    /**
     * Returns the DURATION of the first matching row in milliseconds, or 0 when the query gives no
     * cursor or no rows; the cursor is closed in both cases.
     */
    public long getVideoDuration(final Context mContext, final Uri videoUrl) {
        long videoDurationInMillisecond = 0;
        Cursor cursor = MediaStore.Video.query(mContext.getContentResolver(), videoUrl, new String[]{MediaStore.Video.VideoColumns.DURATION});
        if (cursor != null && cursor.moveToFirst()) {
            videoDurationInMillisecond = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
        }
        if (cursor != null) {
            cursor.close();
        }
        return videoDurationInMillisecond;
    }

    /**
     * Writes a boolean into the "PROJECT_NAME" preferences; commit blocks until the value is
     * stored.
     */
    public void setShuffleVideoPlay(String key, boolean value) {
        SharedPreferences sp = getContext().getSharedPreferences("PROJECT_NAME", getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // Copies the given videos into the hidden folder, then deletes the copied originals and remembers their old paths.
    public class LockVideos extends AsyncTask<Void, Void, Void> {
        /**
         * The items to hide. Each one is copied; only when the copy succeeds is its original
         * deleted and its path recorded under "oldPath".
         */
        ArrayList<Model_Video> patharraylist = new ArrayList<Model_Video>();
        /**
         * The items whose copy succeeded.
         */
        ArrayList<Model_Video> hiddenVideos = new ArrayList<Model_Video>();
        /**
         * Created when the task is constructed, so the task must be built while the fragment is
         * attached to an activity.
         */
        ProgressDialog progress = new ProgressDialog(getActivity());

        /**
         * Keeps the caller's list itself rather than a copy.
         */
        public LockVideos(ArrayList<Model_Video> videos) {
            this.patharraylist = videos;

        }

        /**
         * Runs on the main thread before the background work; the dialog cannot be cancelled, so
         * it stays up until onPostExecute dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Hidden Videos Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            if (progress != null) {
                progress.show();
            }
        }

        @Override
        public Void doInBackground(Void... arg0) {
            ArrayList<String> oldPaths = new ArrayList<String>();
            // Replaces the empty list with the stored "oldPath" list, so new paths are appended to
            // the earlier ones.
            oldPaths = preferences.getListString("oldPath");
            // Makes sure the hidden folder exists; mkdirs simply returns false when it is already
            // there.
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + ".MyGallery/downloader/").mkdirs();
            for (int i = 0; i < patharraylist.size(); i++) {
                File source = new File(patharraylist.get(i).getStr_path());

                source.toString();
                File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + ".MyGallery/downloader/" + source.getName());

                dest.getParent();
                try {
                    // A name already in the hidden folder (another folder's video of the same
                    // name) is not copied over; that video stays where it is.
                    if (!dest.exists()) {
                        FileUtils.copyFile(source, dest);
                        // oldPaths starts from the saved "oldPath" list and grows by one path per
                        // copied item. It is written back in one go at the end of the delete pass.
                        oldPaths.add(patharraylist.get(i).getStr_path());

                        hiddenVideos.add(patharraylist.get(i));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dest.delete();
                }
                // The delete pass runs once, after the last copy, so every copied original is
                // removed only after all copies have been attempted.
                if (patharraylist.size() - 1 == i) {

                    for (int j = 0; j < hiddenVideos.size(); j++) {
                        File temp = new File(hiddenVideos.get(j).getStr_path());
                        temp.toString();
                        // Deletes the original file, then removes its MediaStore row by exact path
                        // so the gallery stops listing it.
                        temp.delete();
                        try {
                            getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{temp.getPath()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when patharraylist is non-empty, which HideVideos guarantees.
                    preferences.putListString("oldPath", oldPaths);

                }

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
            // The hidden items leave all_video here, on the main thread, next to the notify.
            all_video.removeAll(hiddenVideos);
            allVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the background hide only for a non-empty list and returns at once, before any copy is
     * done.
     */
    public void HideVideos(ArrayList<Model_Video> data) {
        if (data.size() > 0) {
            new AllVideos.LockVideos(data).execute((Void) null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On API 23 and above, every action except refresh-free ones requires the "savepermission"
     * flag from getPermissionCheck. Most actions show a toast when it is missing, but network
     * stream does nothing. Returns true for handled items and false for the rest, so other
     * handlers can take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_lock:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Clears "changepass" in "MyPrefsFile" before opening PasscodeActivity; commit
                    // stores it synchronously, so it is in place when the activity starts.
                    editor.putBoolean("changepass", false);
                    editor.commit();
                    Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                    startActivity(intent);
                } else {
                    if (getPermissionCheck("savepermission") == true) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("changepass", false);
                        editor.commit();
                        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            case R.id.action_network_stream:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    networkStreamVideo(getContext());
                } else {
                    if (getPermissionCheck("savepermission") == true) {
                        networkStreamVideo(getContext());
                    }
                }
                return true;

            case R.id.action_refresh:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    refreshAllVideos();
                } else {
                    if (getPermissionCheck("savepermission") == true) {
                        refreshAllVideos();
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            case R.id.action_settings:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                } else {
                    if (getPermissionCheck("savepermission") == true) {
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.action_sort_by:
                // Warns when the flag is missing. Otherwise the chosen row index is the sort mode
                // sortArrayList reads (0 name, 1 duration, 2 size, 3 date).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getPermissionCheck("savepermission") == false) {
                    Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                } else {
                    // The saved mode is pre-checked; picking a row saves it, and refreshAllVideos
                    // then reloads and re-sorts through fn_video.
                    new AlertDialog.Builder(getContext(), R.style.MyDialogTheme).setSingleChoiceItems(R.array.sort_videos, SettingPreferences.getAllVideos(getContext(), "Allvideos"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SettingPreferences.saveAllVideos(getContext(), "Allvideos", which);
                            dialog.dismiss();
                            refreshAllVideos();
                        }
                    }).show();
                }
                return true;
            case R.id.action_sss:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getActivity(), VideoSearchActivity.class);
                    startActivity(intent);
                } else {
                    if (getPermissionCheck("savepermission") == true) {
                        Intent intent = new Intent(getActivity(), VideoSearchActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.notpermission, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Holds the stream dialog so the OK and Cancel listeners, which are created before it, can
     * dismiss it. It is assigned before show, so the listeners find it set once the dialog is
     * visible.
     */
    AlertDialog aDialog = null;

    /**
     * Shows a URL input dialog. OK checks connectivity first, then the URL, and opens
     * VideoViewActivity with the URL under "videoItemurl" and "posss" set to 0.
     */
    private void networkStreamVideo(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.nstream_dialog, null);
        final EditText url_edt = (EditText) dialogView.findViewById(R.id.url_edit);
        url_edt.requestFocus();
        url_edt.setSelection(0);
        TextView url_ok = (TextView) dialogView.findViewById(R.id.url_ok);
        TextView url_cancel = (TextView) dialogView.findViewById(R.id.url_cancel);
        url_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });
        url_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Treats the device as online only when the mobile or Wi-Fi network reports
                // CONNECTED.
                if ((mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED)
                        || (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED)) {

                    String url = url_edt.getText().toString().trim();
                    if (isValidURL(url)) {
                        Intent i = new Intent(context, VideoViewActivity.class);
                        i.putExtra("posss", 0);
                        i.putExtra("videoItemurl", url);
                        getActivity().startActivity(i);
                    } else {
                        Toast.makeText(context, "Video Url Is InValid.", Toast.LENGTH_SHORT).show();
                    }
                    // Once a connection exists, the input dialog closes whether or not the URL was
                    // accepted.
                    aDialog.dismiss();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
                    alertDialog.setTitle("No Internet Connection");
                    alertDialog.setMessage("Please Turn On Internet Connection To Continue.");
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alertDialog1 = alertDialog.create();
                    alertDialog1.setCancelable(true);
                    alertDialog1.show();
                    // Without a connection, a separate warning dialog is shown and the input
                    // dialog is closed.
                    aDialog.dismiss();
                }

            }
        });
        builder.setView(dialogView);
        builder.setCancelable(true);
        aDialog = builder.create();
        aDialog.show();
    }

    public static boolean isValidURL(String urlStr) {
        if (TextUtils.isEmpty(urlStr))
            return false;

        boolean isValidURL = android.webkit.URLUtil.isValidUrl(urlStr);
        if (isValidURL)
            return true;
        else
            return false;
    }

    /**
     * Sorts the given list in place by the saved mode. The sort sits inside a loop over the list,
     * so it repeats once per item with the same result, and an empty list is left as it is. A mode
     * outside 0 to 3 keeps the query's DATE_ADDED order.
     */
    public void sortArrayList(ArrayList<Model_Video> all_video) {
        for (int i = 0; i < all_video.size(); i++) {
            int checkSortType = SettingPreferences.getAllVideos(getContext(), "Allvideos");
            if (checkSortType == 0) {

                Collections.sort(all_video, new Comparator<Model_Video>() {
                    public int compare(Model_Video first, Model_Video second) {
                        String firstValue = first.getStr_title();
                        String secondValue = second.getStr_title();

                        // String.compareTo is case-sensitive, so "Zoo" sorts before "apple". A
                        // null title on either side counts as equal.
                        if (first.getStr_title() != null && second.getStr_title() != null) {
                            return first.getStr_title().compareTo(second.getStr_title());
                        } else {
                            return 0;
                        }
                    }
                });

            } else if (checkSortType == 1) {
                Collections.sort(all_video, durationComparator);

            } else if (checkSortType == 2) {
                Collections.sort(all_video, sizeComparator);

            } else if (checkSortType == 3) {

                // Descending text comparison. For the 10-digit epoch-second strings from fn_video
                // this matches numeric order; for example, "1700000500" sorts before "1700000000".
                Collections.sort(all_video, new Comparator<Model_Video>() {
                    public int compare(Model_Video first, Model_Video second) {
                        String firstValue = first.getStr_date();
                        String secondValue = second.getStr_date();
                        //descending order
                        return secondValue.compareTo(firstValue);
                    }
                });
            }
        }
    }

    /**
     * Ascending by duration in milliseconds, parsed as int. A value above 2147483647, or any
     * non-integer text, makes parseInt throw NumberFormatException.
     */
    public static Comparator<Model_Video> durationComparator = new Comparator<Model_Video>() {
        @Override
        public int compare(final Model_Video object1, final Model_Video object2) {
            return Integer.parseInt(String.valueOf(object1.getStr_duration())) -
                    Integer.parseInt(String.valueOf(object2.getStr_duration()));
        }
    };
    /**
     * Both sizes must be integer strings, otherwise parseLong throws.
     */
    public static Comparator<Model_Video> sizeComparator = new Comparator<Model_Video>() {
        @Override
        public int compare(final Model_Video object1, final Model_Video object2) {
            // Ascending by size, using Long.compare on the parsed values.
            return Long.compare(Long.parseLong(String.valueOf(object1.getStr_size())),
                    Long.parseLong(String.valueOf(object2.getStr_size())));
        }
    };

    /**
     * Handles results for REQUEST_PERMISSIONS only. Each granted entry reloads the list through
     * fn_video, so two granted permissions load it twice, and each denied entry shows its own
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        fn_video();
                    } else {
                        Toast.makeText(getContext(), "The app was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    /**
     * Shows the bottom bar and sets bottomMenuShown only when an adapter exists and has at least
     * one selected item; otherwise it hides the bar and clears the flag.
     */
    public void BottomMenuHandlar() {
        if (allVideosAdapter != null) {
            if (allVideosAdapter.getSelectedCount() > 0) {
                bottom_main_layout.setVisibility(View.VISIBLE);
                bottomMenuShown = true;

            } else {
                bottomMenuShown = false;
                bottom_main_layout.setVisibility(View.GONE);
            }
        } else {
            bottomMenuShown = false;
            bottom_main_layout.setVisibility(View.GONE);

        }
    }

    /**
     * Attaches the select-all, hide, delete and share handlers. Because init calls this again on
     * each refresh, setOnClickListener replaces the earlier handlers rather than adding to them.
     */
    public void onBottomMenuClickEvent() {

        all_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: when every item is already selected it clears the selection,
                // otherwise it selects each position and shows the bar once anything is selected.
                if (allVideosAdapter.getSelectedCount() == all_video.size()) {
                    allVideosAdapter.removeSelection();

                } else {
                    for (int i = 0; i < all_video.size(); i++) {
                        allVideosAdapter.selectView(i, true);
                        boolean hasSelection = (allVideosAdapter.getSelectedCount() > 0);

                        if (hasSelection == true && bottom_main_layout.getVisibility() == View.GONE) {
                            bottom_main_layout.setVisibility(View.VISIBLE);
                        } else if (hasSelection == false && bottom_main_layout.getVisibility() == View.VISIBLE) {
                            bottom_main_layout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        hide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("checkbox", Context.MODE_PRIVATE);
                // Hiding requires "isLogin" in the "checkbox" preferences; without it, the user is
                // sent to PasscodeActivity to set up a lock first.
                boolean login = sharedPreferences.getBoolean("isLogin", false);

                if (login) {
                    try {
                        if (allVideosAdapter.getSelectedCount() >= 1) {
                            // Keys are adapter positions and values mark whether they are
                            // selected; each selected key is used as an index into all_video.
                            SparseBooleanArray selected = allVideosAdapter.getSelectedIds();
                            int[] selectedPositions = new int[selected.size()];
                            ArrayList<Model_Video> selectedVideos = new ArrayList<>();
                            for (int i = 0; i < selected.size(); i++) {
                                if (selected.valueAt(i)) {
                                    selectedPositions[i] = selected.keyAt(i);

                                    selected.keyAt(i);
                                    selectedVideos.add(all_video.get(selectedPositions[i]));
                                }
                            }
                            // The hide runs in the background, while the selection is cleared, the
                            // list reloaded and the success toast shown right away, possibly
                            // before any copy has finished.
                            HideVideos(selectedVideos);
                            bottom_main_layout.setVisibility(View.GONE);
                            allVideosAdapter.removeSelection();
                            refreshAllVideos();
                            Toast.makeText(getContext(), "Successfully Hide Video", Toast.LENGTH_SHORT).show();
                            Random rand = new Random();
                            int min = 0, max = 2;
                            int random_no = rand.nextInt(max + min);


                        } else {
                            Toast.makeText(getContext(), "Select downloader", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (!login) {
                        Intent i = new Intent(getContext(), PasscodeActivity.class);
                        startActivity(i);
                        Toast.makeText(getContext(), "Please Set Pin Lock & Security Question", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);

                builder.setTitle(" Delete ");
                builder.setMessage("Are you sure?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gathers the selected positions and the matching items, so the final
                        // toast can check whether any of them is still in the list.
                        SparseBooleanArray selected = allVideosAdapter.getSelectedIds();
                        int[] client_delete_position = new int[selected.size()];
                        ArrayList<Model_Video> arrayList = new ArrayList<>();

                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i)) {
                                client_delete_position[i] = selected.keyAt(i);
                                arrayList.add(all_video.get(client_delete_position[i]));
                            }
                        }

                        // Highest positions first, so earlier removals don't shift the later ones
                        for (int i = client_delete_position.length - 1; i >= 0; i--) {
                            try {
                                File file_delete = new File((all_video.get(client_delete_position[i]).getStr_path()));
                                if (file_delete.exists()) {
                                    // An item leaves all_video only when its file was deleted and
                                    // deleteFiles reported success; otherwise it stays listed.
                                    if (file_delete.isFile() && deleteVideoFromMediaStore(all_video.get(client_delete_position[i]).getStr_path())) {
                                        all_video.remove(client_delete_position[i]);
                                        try {
                                            allVideosAdapter.notifyDataSetChanged();
                                            // The Folders adapter is refreshed inside its own try,
                                            // so a failure there does not stop the deletion loop.
                                            Folders.foldersAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Success only when none of the picked videos is left in the list.
                        Toast.makeText(getContext(), Collections.disjoint(all_video, arrayList) ? "Delete Successfully..." : "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
                        Random rand = new Random();
                        int min = 0, max = 2;
                        int random_no = rand.nextInt(max + min);
                        allVideosAdapter.notifyDataSetChanged();
                        bottom_main_layout.setVisibility(View.GONE);
                        // When nothing is left in the list, the fragment pops the back stack
                        // instead of clearing the selection.
                        if (all_video.size() > 0)
                            allVideosAdapter.removeSelection();
                        else {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Builds file Uris for the selected positions, re-puts the growing list as EXTRA_STREAM on
        // each pass, opens a chooser, then clears the selection and updates the bar through
        // BottomMenuHandlar.
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray selected = allVideosAdapter.getSelectedIds();
                int[] selectedPositions = new int[selected.size()];

                for (int j = 0; j < selected.size(); j++) {
                    if (selected.valueAt(j)) {
                        selectedPositions[j] = selected.keyAt(j);

                        selected.keyAt(j);
                        all_video.get(selectedPositions[j]);
                    }
                }
                final int ll = all_video.size();
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("video/*");

                ArrayList<Uri> files = new ArrayList<Uri>();

                for (int position : selectedPositions) {
                    File fileWithinMyDir = new File(all_video.get(position).getStr_path());

                    files.add(Uri.fromFile(fileWithinMyDir));
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }
                startActivity(Intent.createChooser(intent, "share Video!"));
                allVideosAdapter.removeSelection();
                BottomMenuHandlar();
            }
        });
    }

    /**
     * Deletes the file and its MediaStore row through deleteFiles and returns that method's
     * result.
     */
    public boolean deleteVideoFromMediaStore(String videoPath) {
        return deleteFiles(new File(videoPath));
    }

    /**
     * Returns false, and keeps the MediaStore row, when the file could not be deleted.
     */
    public boolean deleteFiles(File auxFile) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        String filePath;

        try {
            // The file is deleted before its path is resolved. If getCanonicalPath throws, the
            // delete is tried again and the absolute path is used instead.
            auxFile.delete();

            filePath = auxFile.getCanonicalPath();
        } catch (Exception e) {
            auxFile.delete();
            filePath = auxFile.getAbsolutePath();
        }
        if (auxFile.exists()) {
            return false;
        }

        Uri queryUri;
        queryUri = MediaStore.Files.getContentUri("external");
        // Removes MediaStore rows matching the canonical path. When none match and the absolute
        // path differs, as with a symlinked directory, it retries with the absolute path. It
        // returns true once the file is gone, whether or not any rows were removed.
        if (contentResolver.delete(queryUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath}) == 0
                && !auxFile.getAbsolutePath().equals(filePath)) {
            contentResolver.delete(queryUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{auxFile.getAbsolutePath()});
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String result = null;
        try {
            result = data.getExtras().getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("checkcopymove", Context.MODE_PRIVATE);
        int position = sharedPreferences.getInt("arryIndex", 0);
        boolean isCopy = sharedPreferences.getBoolean("ischeck", false);
        // The stored "arryIndex" must be a valid index into all_video, or this line throws before
        // the null check is reached.
        String path = all_video.get(position).getStr_path();
        if (result != null) {
            // The destination is the chosen folder plus "/" and the item's title.
            String destinationPath = result + "/" + all_video.get(position).getStr_title();
            if (all_video.get(position).getStr_path() != null || result != null) {
                if (isCopy) {
                    try {
                        // If the copy throws, the throwable is printed and the success toast is
                        // skipped, because the toast follows the call inside the same try.
                        CopyVideo.startCopy(false, all_video.get(position), destinationPath, getContext(), true);
                        Toast.makeText(getActivity(), "Successfully Video Copy", Toast.LENGTH_SHORT).show();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    Random rand = new Random();
                    int min = 0, max = 2;
                    int random_no = rand.nextInt(max + min);
                } else {
                    if (!isCopy) {
                        try {
                            // The move receives all_video and the position as well as the item,
                            // unlike the copy.
                            MoveVideo.startMove(false, all_video, all_video.get(position), position, destinationPath, getContext(), true);
                            Toast.makeText(getActivity(), "Successfully Video Move", Toast.LENGTH_SHORT).show();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        Random rand = new Random();
                        int min = 0, max = 2;
                        int random_no = rand.nextInt(max + min);
                    }
                }
            }
        }
        // Reloads through init so the list reflects any copy or move.
        refreshAllVideos();
    }

    /**
     * Reads a boolean from "Permissioncheck", defaulting to false, so on API 23 and above the
     * gated menu actions stay blocked until something stores true under that key.
     */
    public boolean getPermissionCheck(String variableName) {
        SharedPreferences setting = getContext().getSharedPreferences("Permissioncheck", Context.MODE_PRIVATE);
        return setting.getBoolean(variableName, false);
    }


    @Override
    public void onRefresh() {
        // Stops the spinner, then rebuilds through init and hides the bottom bar, since the new
        // adapter has no selection.
        refresh_all_video.setRefreshing(false);
        init(rootView);
        bottomMenuShown = false;
        bottom_main_layout.setVisibility(View.GONE);
    }

    /**
     * Same reload as onRefresh, without the spinner, for menu actions and dialog callbacks.
     */
    public void refreshAllVideos() {
        init(rootView);
        bottomMenuShown = false;
        bottom_main_layout.setVisibility(View.GONE);
    }

    /**
     * Returns true below API 23, for a null context or a null array, and for an empty array;
     * otherwise it returns true only if every listed permission is granted.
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
     * Returns the static array itself, not a copy, so changing the result changes the shared
     * field.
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

}
