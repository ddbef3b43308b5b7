/*
 * Lists the MediaStore videos whose file still exists, in an order set by a saved sort mode, and
 * runs actions on them from the options menu. init, run at creation and on every refresh, checks
 * storage permission, rebuilds all_video in fn_video, sorts it with sortArrayList and installs a
 * new NewAllVideosAdapter in a static field that the menu actions and the background task read.
 * Hiding runs a LockVideos task that copies the chosen videos into the dot-named .MyGallery folder
 * under Downloads, deletes the originals and their MediaStore rows, and appends the old paths to
 * the "oldPath" list in Preferences. onActivityResult copies or moves the one video whose index
 * was saved under "arryIndex" and then reloads. The sort mode is stored in SettingPreferences
 * under "Allvideosss" and is read again on each load.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.Cache;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.CopyVideo;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MoveVideo;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.Preferences;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;
import com.welbevex.videosaver.hdvideodownloader.MainAdapterData.NewAllVideosAdapter;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public class VideoAllData extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so it outlives this activity instance; fn_video replaces it with a fresh adapter on
     * every load, and LockVideos, onBackPressed and BottomMenuHandlar act on whichever adapter it
     * holds at that moment.
     */
    public static NewAllVideosAdapter newallVideosAdapter;


    /**
     * Holds the URL dialog built in networkStreamVideo; both button listeners close it through
     * this field, which is assigned before the dialog is shown.
     */
    AlertDialog aDialog = null;
    public Preferences preferences;

    TextView allvideo_text;
    /**
     * Request code that onRequestPermissionsResult matches; results under any other code are
     * ignored there.
     */
    static final int REQUEST_PERMISSIONS = 100;
    RecyclerView rView_all_video;
    /**
     * Backs the adapter, so adapter positions (selected ids, the saved "arryIndex") are indexes
     * into this list; fn_video and fetchAllVideos each replace it with a new list.
     */
    ArrayList<Model_Video> all_video;

    private SwipeRefreshLayout refresh_all_video;
    private boolean bottomMenuShown = false;

    /**
     * Filled only by fetchAllVideos with the .mp4 files found under Downloads.
     */
    public ArrayList<File> videos;
    /**
     * Permission set that permissions() returns below API 33.
     */
    public static String[] storge_permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Permission set that permissions() returns on API 33 and later, where media reads are split
     * by type and notifications need their own permission.
     */
    public static String[] storge_permissions_33 = new String[]{
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS

    };

    /**
     * Ascending by duration in milliseconds, parsed from the stored string; "900" sorts before
     * "1500" because 900 - 1500 is negative. A string that is not a plain integer throws
     * NumberFormatException out of the sort.
     */
    public static Comparator<Model_Video> durationComparator = new Comparator<Model_Video>() {
        @Override
        public int compare(Model_Video model_video, Model_Video t1) {
            int duration1 = Integer.parseInt(String.valueOf(model_video.getStr_duration()));
            int duration2 = Integer.parseInt(String.valueOf(t1.getStr_duration()));
            return duration1 - duration2;

        }
    };

    /**
     * Ascending by the size string parsed as a long; Long.compare gives the sign without
     * subtracting.
     */
    public static Comparator<Model_Video> sizeComparator = new Comparator<Model_Video>() {
        @Override
        public int compare(Model_Video model_video, Model_Video t1) {
            long size1 = Long.parseLong(String.valueOf(model_video.getStr_size()));
            long size2 = Long.parseLong(String.valueOf(t1.getStr_size()));
            return Long.compare(size1, size2);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allvidesssos);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_all_video));
        getSupportActionBar().setTitle("All Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created before init because a LockVideos task started later reads and writes the
        // "oldPath" list through this field.
        preferences = new Preferences(this);
        init();
    }

    /**
     * Rebinds the views and reloads everything; refreshes call it again, so the layout manager and
     * refresh listener are set anew each time, and bottomMenuShown is recomputed at the end.
     */
    private void init() {
        rView_all_video = findViewById(R.id.rAll_all_Video);
        rView_all_video.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        refresh_all_video = findViewById(R.id.sLayout_all_video);
        refresh_all_video.setOnRefreshListener(this);
        allvideo_text = findViewById(R.id.label_allvideo);
        fn_checkpermission();
        BottomMenuHandlar();
    }

    /**
     * Returns true when any one of the checked permissions is granted, not all of them; on API 33
     * and later, for example, a grant for images alone is enough.
     */
    private boolean isReadStorageAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
            int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            int result4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
            return result2 == PackageManager.PERMISSION_GRANTED || result3 == PackageManager.PERMISSION_GRANTED || result4 == PackageManager.PERMISSION_GRANTED;
        } else {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED || result1 == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * When the check fails, nothing is loaded and no permission request is made here, so the list
     * keeps its earlier contents.
     */
    private void fn_checkpermission() {
        if (isReadStorageAllowed()) {
            fn_video();
            // Stops the swipe spinner once the synchronous load has finished.
            refresh_all_video.setRefreshing(false);
        }
    }

    /**
     * Builds all_video from the MediaStore video table on the calling thread, shows the empty
     * label or sorts the list, and binds a new adapter; the cursor is read in query order.
     */
    public void fn_video() {
        all_video = new ArrayList<>();

        // Rows come newest-added first; that order is kept unless sortArrayList re-sorts it.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        // pathColumn and thumbColumn both point at DATA, so each video's thumb string is the same
        // as its path.
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int thumbColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int title = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int date = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
        while (cursor.moveToNext()) {
            // Rows without a display name or a size are dropped, so every listed video has a
            // non-null title and size, which the name and size sorts depend on.
            if (cursor.getString(title) == null) {
                continue;
            }
            if (cursor.getString(size) == null) {
                continue;
            }

            Model_Video video = new Model_Video();
            String dataPath = cursor.getString(pathColumn);
            // Only list videos whose file is still present on disk
            File path = new File(dataPath);
            if (path.exists()) {
                video.setStr_path(dataPath);
                video.setStr_thumb(cursor.getString(thumbColumn));
                video.setStr_title(cursor.getString(title));

                // MediaStore's duration is used when present; otherwise the file is opened with
                // MediaMetadataRetriever through the ActiveAndroid Cache context and its duration
                // key is read.
                if (cursor.getString(duration) != null) {
                    video.setStr_duration(cursor.getString(duration));
                } else {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(Cache.getContext(), Uri.parse(dataPath));
                    // A file without readable duration metadata counts as 0.
                    String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationLong = durationText == null ? 0 : Long.parseLong(durationText);
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    // Kept as decimal text, for example 0 becomes "0", so durationComparator can
                    // parse it back.
                    video.setStr_duration(durationLong + "");
                }
                // Size is MediaStore's byte count and the date is the DATE_MODIFIED value in
                // seconds, both kept as the text the cursor returns.
                video.setStr_size(cursor.getString(size));
                video.setStr_date(cursor.getString(date));

                all_video.add(video);
            }
        }
        cursor.close();

        SettingPreferences.getAllVideos(getApplicationContext(), "Allvideosss");

        // The label only shows for an empty result; an empty list is bound to the adapter
        // unsorted.
        if (all_video.size() == 0) {
            allvideo_text.setVisibility(View.VISIBLE);
        } else {
            allvideo_text.setVisibility(View.GONE);
            sortArrayList(all_video);
        }


        // The activity is passed as well, so the adapter can call back into it.
        newallVideosAdapter = new NewAllVideosAdapter(getApplicationContext(), all_video, VideoAllData.this);
        rView_all_video.setAdapter(newallVideosAdapter);
    }

    /**
     * Replaces all_video with the videos findVideos collects from the public Downloads folder; the
     * adapter is not rebuilt here.
     */
    public void fetchAllVideos() {
        all_video = new ArrayList<>();
        videos = findVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

    }

    /**
     * Walks the tree depth first and returns every file whose name ends in the lowercase ".mp4",
     * adding a Model_Video to all_video for each as it goes. Hidden directories such as .MyGallery
     * are not entered, so hidden videos are not listed.
     */
    public ArrayList<File> findVideos(File file) {
        ArrayList<File> arrayList = new ArrayList<>();

        for (File child : file.listFiles()) {

            if (child.isDirectory() && !child.isHidden()) {

                arrayList.addAll(findVideos(child));

            } else {
                // The suffix check is case-sensitive, so a name ending in ".MP4" is not collected.
                if (child.getName().endsWith(".mp4")) {
                    arrayList.add(child);
                    Model_Video video = new Model_Video();
                    video.setStr_path(child.getPath());
                    video.setStr_title(child.getName());

                    String duration = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this.getApplicationContext(), Uri.fromFile(child));
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Date lastModified = new Date(child.lastModified());
                    long dur = Long.parseLong(duration);
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    video.setStr_duration(String.valueOf(dur));
                    // Unlike fn_video, the date is Date.toString text and the size is in KiB; a
                    // file of 5,242,880 bytes is stored as "5120".
                    video.setStr_date(String.valueOf(lastModified));
                    video.setStr_size(String.valueOf(child.length() / (1024)));
                    // The parent folder is set here only; fn_video leaves it unset.
                    video.setStr_FPath(child.getParent());
                    all_video.add(video);

                }
            }
        }

        return arrayList;
    }

    /**
     * An empty selection starts no task, so LockVideos always gets at least one path.
     */
    public void HideVideos(ArrayList<Model_Video> paths) {
        if (paths.size() > 0) {
            new LockVideos(paths).execute((Void) null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_hide, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {

            case R.id.action_hide_sss:
                // Opens the search screen; this list is left as it is.
                startActivity(new Intent(this, VideoSearchActivity.class));


                return true;
            case R.id.action_network_stream_hide:
                // From API 23 on, the stream dialog opens only when the "savepermission" flag in
                // the "Permissioncheck" preferences is true; below that it always opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getPermissionCheck("savepermission")) {
                        networkStreamVideo(getApplicationContext());
                    }
                } else {
                    networkStreamVideo(getApplicationContext());
                }
                return true;
            case R.id.action_hide_refresh:

                refreshAllVideos();
                return true;
            case R.id.action_sort_by_hide:
                // The chosen row index is the sort mode sortArrayList reads (0 name, 1 duration,
                // 2 size, 3 date).
                new AlertDialog.Builder(this, R.style.MyDialogTheme).setSingleChoiceItems(R.array.sort_videos, SettingPreferences.getAllVideos(this, "Allvideosss"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SettingPreferences.saveAllVideos(VideoAllData.this, "Allvideosss", which);
                        dialog.dismiss();
                        refreshAllVideos();
                    }
                }).show();
                return true;
            case R.id.action_hide_lock:
                // Hiding needs the "isLogin" flag from the "checkbox" preferences; without it the
                // user is sent to PasscodeActivity to set a PIN.
                SharedPreferences preferencescheck = getSharedPreferences("checkbox", Context.MODE_PRIVATE);
                boolean islogin = preferencescheck.getBoolean("isLogin", false);
                if (islogin) {
                    try {
                        if (newallVideosAdapter.getSelectedCount() >= 1) {
                            SparseBooleanArray selectedids = newallVideosAdapter.getSelectedIds();
                            int[] selectedPositions = new int[selectedids.size()];
                            ArrayList<Model_Video> paths = new ArrayList<Model_Video>();
                            for (int i = 0; i < selectedids.size(); i++) {

                                // Entries whose value is false are skipped, which leaves their
                                // slot in selectedPositions at 0.
                                if (selectedids.valueAt(i)) {
                                    selectedPositions[i] = selectedids.keyAt(i);
                                    // Each key is an adapter position and is used as an index into
                                    // all_video, which relies on the adapter showing all_video in
                                    // the same order.
                                    paths.add(all_video.get(selectedPositions[i]));
                                }

                            }
                            // The task runs in the background, so the reload and the success toast
                            // below happen while files may still be copying; the reload swaps in a
                            // new all_video and adapter, which onPostExecute then updates.
                            HideVideos(paths);
                            newallVideosAdapter.removeSelection();
                            refreshAllVideos();
                            Toast.makeText(getApplicationContext(), "Successfully Hide Video", Toast.LENGTH_LONG).show();
                            int min = 0;
                            int max = 2;

                            Random r = new Random();
                            int i1 = r.nextInt(max - min) + min;
                        } else {
                            Toast.makeText(getApplicationContext(), "Select downloader", Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!islogin) {
                    startActivity(new Intent(getApplicationContext(), PasscodeActivity.class));
                    Toast.makeText(getApplicationContext(), "Please Set Pin Lock & Security Question", Toast.LENGTH_LONG).show();
                }
                return true;
        }
        // Items not matched above are left to default handling.
        return false;
    }

    public boolean getPermissionCheck(String key) {
        // Defaults to false when the flag has never been written.
        return getApplicationContext().getSharedPreferences("Permissioncheck", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    //Network Stream Video
    private void networkStreamVideo(final Context context) {
        // Builds a dialog with a URL field whose OK button checks the connection first, then the
        // URL, and opens VideoViewActivity with position 0 and the URL as extras.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.nstream_dialog, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.url_edit);
        editText.requestFocus();
        editText.setSelection(0);
        TextView okButton = (TextView) dialogView.findViewById(R.id.url_ok);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.url_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without a connection, the URL dialog is closed and playback is not started.
                // Either type is null on a device without that radio.
                NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // When a mobile or Wi-Fi network reports CONNECTED, this branch does nothing and
                // control falls through to the URL check.
                if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

                } else {
                    AlertDialog.Builder alertDialog3 = new AlertDialog.Builder(VideoAllData.this, R.style.MyDialogTheme);

                    // Setting Dialog Title
                    alertDialog3.setTitle("No Internet Connection");

                    // Setting Dialog Message
                    alertDialog3.setMessage("Please Turn On Internet Connection To Continue.");

                    alertDialog3.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    // Showing Alert Message
                    AlertDialog dialog = alertDialog3.create();
                    dialog.setCancelable(true);
                    dialog.show();
                    // The URL dialog is closed as well, so the user must open it again once
                    // online.
                    aDialog.dismiss();
                    return;

                }

                // Surrounding spaces are trimmed before the check, so a pasted URL with stray
                // spaces still passes.
                String videoItemUrl = editText.getText().toString().trim();
                if (isValidURL(videoItemUrl)) {

                    Log.d("clickvideodebug", "YEEEEESS2");
                    Intent videoIntent = new Intent(context, VideoViewActivity.class);
                    videoIntent.putExtra("posss", 0);
                    videoIntent.putExtra("videoItemurl", videoItemUrl);
                    startActivity(videoIntent);

                } else {
                    Toast.makeText(context, "Video Url Is InValid.", Toast.LENGTH_SHORT).show();
                }
                // Runs after both the valid and the invalid case, so the dialog never stays open
                // after OK.
                aDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        builder.setCancelable(true);

        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Null or empty input gives false without reaching URLUtil.isValidUrl, which decides
     * everything else.
     */
    public static boolean isValidURL(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        return URLUtil.isValidUrl(urlString);
    }

    /**
     * Sorts in place by the saved mode: 0 by title, 1 by duration, 2 by size, 3 by date; any other
     * value keeps the incoming order. The loop re-reads the mode and sorts the whole list once per
     * element, each pass giving the same order, and an empty list is never sorted.
     */
    public void sortArrayList(ArrayList<Model_Video> model_video_all) {
        for (int i = 0; i < model_video_all.size(); i++) {

            if (SettingPreferences.getAllVideos(getApplicationContext(), "Allvideosss") == 0) {

                Collections.sort(model_video_all, new Comparator<Model_Video>() {

                    @Override
                    public int compare(Model_Video name1, Model_Video name2) {
                        // String.compareTo is case-sensitive, so "Zoo.mp4" sorts before
                        // "apple.mp4" because uppercase letters have lower code points.
                        return name1.getStr_title().compareTo(name2.getStr_title());
                    }
                });

            } else if (SettingPreferences.getAllVideos(getApplicationContext(), "Allvideosss") == 1) {
                Collections.sort(model_video_all, durationComparator);

            } else if (SettingPreferences.getAllVideos(getApplicationContext(), "Allvideosss") == 2) {
                Collections.sort(model_video_all, sizeComparator);

            } else if (SettingPreferences.getAllVideos(getApplicationContext(), "Allvideosss") == 3) {


                Collections.sort(model_video_all, new Comparator<Model_Video>() {
                    @Override
                    public int compare(Model_Video model_video, Model_Video t1) {

                        // Arguments are swapped, so the order is descending; the dates are
                        // compared as text, which matches numeric order only while the strings
                        // have the same length.
                        return t1.getStr_date().compareTo(model_video.getStr_date());
                    }
                });

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // fn_video runs once per granted entry, so two granted permissions reload the list
                // twice, and each denied entry shows the toast.
                for (int i = 0; i < grantResults.length; i++) {

                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        fn_video();
                    } else {
                        Toast.makeText(getApplicationContext(), "The app was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


    /**
     * True only when every listed permission is granted; below API 23, or with a null context or
     * array, it returns true without checking.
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
     * Chooses the permission set by SDK level; the arrays are returned directly, so a caller that
     * changes one changes the shared static array.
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
     * Hides the selected videos off the UI thread; the progress dialog blocks the screen from
     * onPreExecute until onPostExecute.
     */
    public class LockVideos extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task is constructed, on the UI thread, with the activity as its
         * context.
         */
        ProgressDialog progress = new ProgressDialog(VideoAllData.this);

        ArrayList<Model_Video> patharraylist = new ArrayList<>();
        ArrayList<Model_Video> hiddenVideos = new ArrayList<Model_Video>();


        /**
         * Keeps the caller's list itself, so the caller should not change it while the task runs.
         */
        public LockVideos(ArrayList<Model_Video> paths) {
            this.patharraylist = paths;
        }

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


        /**
         * Copies every selected video into the hidden folder under Downloads, then deletes the
         * copied originals and their MediaStore rows, and stores the original paths so they can be looked
         * up later.
         */
        @Override
        public Void doInBackground(Void... urls) {
            // Starts from the paths already saved, so each batch adds to the stored list instead
            // of replacing it.
            ArrayList<String> tempList = preferences.getListString("oldPath");
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + ".MyGallery" + File.separator + "downloader/");
            // The folder name starts with a dot, so findVideos skips it; mkdirs does nothing when
            // it already exists.
            file.mkdirs();
            for (int i = 0; i < patharraylist.size(); i++) {
                File source = new File(patharraylist.get(i).getStr_path());
                // Only the file name is kept, so a video whose name is already in the hidden
                // folder (another folder's video of the same name) is not copied over it and
                // stays where it is.
                String destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + ".MyGallery" + File.separator + "downloader" + File.separator + source.getName();
                File destinyPath = new File(destinationPath);
                try {

                    if (!destinyPath.exists()) {
                        FileUtils.copyFile(source, destinyPath);
                        // Only a copied video is recorded and later removed from its folder.
                        tempList.add(patharraylist.get(i).getStr_path());
                        hiddenVideos.add(patharraylist.get(i));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy removes any partial destination; the source is neither
                    // recorded nor deleted.
                    destinyPath.delete();
                }

                // Once the last file is copied, remove the copied originals and their media entries
                if (patharraylist.size() - 1 == i) {
                    for (int position = 0; position < hiddenVideos.size(); position++) {

                        File original = new File(hiddenVideos.get(position).getStr_path());

                        original.delete();
                        try {
                            ContentResolver resolver = getContentResolver();
                            // Removing the MediaStore row by path keeps fn_video from listing the
                            // video again on the next query.
                            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.MediaColumns.DATA + "=?", new String[]{original.getPath()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Written once, after every path has been appended, so the stored list holds
                    // either all of this batch's copied videos or none of them.
                    preferences.putListString("oldPath", tempList);
                }


            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            // Runs on the UI thread, so all_video loses the hidden rows (matched by path) only
            // here, and the list redraws without them.
            all_video.removeAll(hiddenVideos);
            newallVideosAdapter.notifyDataSetChanged();
        }
    }

    //delete file
    public void deleteFiles(File file) {
        // Deletes the file, then removes its MediaStore Files row by canonical path; when that
        // matches no row and the absolute path differs, it retries with the absolute path, so a
        // path reached through a symlink still finds its row.
        String canonicalPath = null;
        ContentResolver resolver = getContentResolver();
        try {
            file.delete();
            canonicalPath = file.getCanonicalPath();
        } catch (Exception e) {
            file.delete();
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0 && !file.getAbsolutePath().equals(canonicalPath))
            result = resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String directoryPath = null;
        try {
            // A result without extras leaves directoryPath null, so copy and move are skipped; the list is
            // still reloaded below.
            directoryPath = intent.getExtras().getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = getSharedPreferences("checkcopymove", Context.MODE_PRIVATE);
        int pos = preferences.getInt("arryIndex", 0);
        boolean isCheck = preferences.getBoolean("ischeck", false);
        all_video.get(pos).getStr_path();
        if (directoryPath != null) {
            // The target is the chosen folder plus the video's title; a folder "dir" and a title
            // "clip.mp4" give "dir/clip.mp4".
            String path = directoryPath + "/" + all_video.get(pos).getStr_title();
            if (all_video.get(pos).getStr_path() != null || directoryPath != null) {

                try {
                    if (isCheck) {
                        CopyVideo.startCopy(false, all_video.get(pos), path,
                                getApplicationContext(), true);
                        Toast.makeText(VideoAllData.this, "Successfully Video Copy", Toast.LENGTH_LONG).show();
                        int min = 0;
                        int max = 2;

                        Random r = new Random();
                        int i1 = r.nextInt(max - min) + min;
                    } else if (!isCheck) {
                        // The move gets the list and the position as well as the video.
                        MoveVideo.startMove(false, all_video, all_video.get(pos), pos, path,
                                getApplicationContext(), true);
                        Toast.makeText(VideoAllData.this, "Successfully Video Move", Toast.LENGTH_LONG).show();
                        int min = 0;
                        int max = 2;

                        Random r = new Random();
                        int i1 = r.nextInt(max - min) + min;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        refreshAllVideos();
    }

    @Override
    public void onRefresh() {
        // Stops the spinner before the reload, since init only stops it again when permission is
        // granted.
        refresh_all_video.setRefreshing(false);
        init();
        bottomMenuShown = false;
    }

    /**
     * Same reload as a swipe, without the spinner; used after sorting, hiding and copy or move.
     */
    public void refreshAllVideos() {
        init();
        bottomMenuShown = false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it also clears a selection instead of
        // leaving when one is active.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With bottomMenuShown set, Back clears the selection and stays on this screen; otherwise
        // it closes the screen.
        if (bottomMenuShown) {
            newallVideosAdapter.removeSelection();
        } else {
            super.onBackPressed();
        }
        // Set on every Back press, whether or not the screen closes.
        DataHideActivity.checkhidevideo = true;
    }

    /**
     * bottomMenuShown reflects the adapter selection only at the time this is called; it is called
     * from init.
     */
    public void BottomMenuHandlar() {

        // Also false when the adapter has not been created yet.
        if (newallVideosAdapter != null && newallVideosAdapter.getSelectedCount() > 0) {
            bottomMenuShown = true;
        } else {
            bottomMenuShown = false;
        }


    }

}
