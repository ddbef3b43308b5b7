/*
 * Shows the videos of one folder, which arrives in the launching intent as a MediaFolder, sorted
 * by the saved sort mode and listed in a RecyclerView through FolderInVideosAdapter. Selecting
 * rows shows a bottom bar whose buttons select all, hide, share or delete the chosen videos. Each
 * handler reads the adapter's selected positions and uses them as indexes into mMediaItems' video
 * list, so that list and the adapter must stay in the same order. Hiding copies files into a
 * hidden Downloads folder on an AsyncTask and then removes the originals. The options menu sorts,
 * refreshes, streams a URL, opens the lock and search screens, and onActivityResult copies or
 * moves one video by an index stored in preferences.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MediaFolder;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.CopyVideo;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MoveVideo;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.Preferences;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;
import com.welbevex.videosaver.hdvideodownloader.Fragment.Folders;
import com.welbevex.videosaver.hdvideodownloader.MainAdapterData.FolderInVideosAdapter;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.apache.commons.io.FileUtils;

/**
 * Implements OnRefreshListener so that a swipe-down on the list layout calls onRefresh, which
 * rebuilds the screen through init.
 */
public class VideoFolder extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    Activity activity;
    private LinearLayout adView;

    /**
     * Holds the network-stream input dialog. networkStreamVideo sets it before showing the dialog,
     * so its button listeners can dismiss that dialog through this field.
     */
    AlertDialog aDialog = null;
    public FolderInVideosAdapter folderInVideosAdapter;

    public Preferences preferences;

    /**
     * The folder taken from the intent in init. Its video list is the data the adapter is built
     * on, and every bottom-bar handler, the shuffle button and onActivityResult index into it.
     */
    public MediaFolder mMediaItems;


    public RecyclerView rView_fInVideo;
    private SwipeRefreshLayout sRefreshLayout_fInVideo;

    LinearLayout bottom_main_layout, all_select_layout, hide_layout, share_layout, delete_layout,shuffle_video_play;

    /**
     * This is static, so it is one flag for the whole process rather than one per activity
     * instance. BottomMenuHandlar, onRefresh and refreshAllVideos set it, and onBackPressed reads
     * it.
     */
    public static boolean bottomMenuShown = false;

    RelativeLayout bottomBannerView;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    boolean enableLoad = true;
    private String placementId = "banner";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_in_video);

        // This is created before init, because the hide task later reads and writes the "oldPath"
        // list through it.
        preferences = new Preferences(getApplicationContext());

        init();

        Random myRandom = new Random();
        int wordIndex = myRandom.nextInt(5);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds the whole screen. onRefresh and refreshAllVideos also call it, so each refresh
     * re-reads the intent extra, sorts again, builds a new adapter and registers all click
     * listeners again.
     */
    public void init() {
        Toolbar mToolbar_fInVideo = (Toolbar) findViewById(R.id.toolbar_fInVideo);
        setSupportActionBar(mToolbar_fInVideo);

        // The launching intent must carry a MediaFolder under "fInVideos". A null here fails at
        // the title call below.
        mMediaItems = (MediaFolder) getIntent().getSerializableExtra("fInVideos");

        ActionBar mActionBar = getSupportActionBar();
        if (null != mActionBar) {
            mActionBar.setTitle(mMediaItems.getVideoFolderName());
            mActionBar.setSubtitle(mMediaItems.getNoOfVideosTxt(false));
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        rView_fInVideo = (RecyclerView) findViewById(R.id.rView_fInVideo);

        sRefreshLayout_fInVideo = (SwipeRefreshLayout) findViewById(R.id.sLayout_fInVideo);
        sRefreshLayout_fInVideo.setOnRefreshListener(this);

        bottom_main_layout = (LinearLayout) findViewById(R.id.bMain_fInVideo);
        all_select_layout = (LinearLayout) findViewById(R.id.all_select_layout_fInVideo);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout_fInVideo);
        share_layout = (LinearLayout) findViewById(R.id.share_layout_fInVideo);
        delete_layout = (LinearLayout) findViewById(R.id.delete_layout_fInVideo);
        shuffle_video_play= (LinearLayout) findViewById(R.id.shuffle_play_video_finvideo);

        shuffle_video_play.setVisibility(View.GONE);
        rView_fInVideo.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        SettingPreferences.getAllVideos(getApplicationContext(),"FolderInAllvideos");
        // The list is sorted in place before the adapter is built, so the rows and the handlers'
        // positions follow the saved sort order.
        sortArrayList(mMediaItems.getVideoList());
        shuffle_video_play.setVisibility(View.GONE);
        // With a null list no adapter is set. BottomMenuHandlar then leaves the bar as it is.
        if (null != mMediaItems.getVideoList()) {
            folderInVideosAdapter = new FolderInVideosAdapter(mMediaItems.getVideoList(), this, this);
            rView_fInVideo.setAdapter(folderInVideosAdapter);
        }

        shuffle_video_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared list is shuffled in place, so the list passed to the player below is
                // in this new order. The index is then drawn from 0 to size-1: for 4 videos and a
                // random value of 0.9, 0.9 × 4 = 3.6 truncates to 3.
                Collections.shuffle(mMediaItems.getVideoList());
                int randomIndex = (int) (Math.random() * mMediaItems.getVideoList().size());

                int arraysizeee = mMediaItems.getVideoList().size();

                // The flag is written synchronously through commit before the player starts.
                setShuffleVideoPlay("shufflevideoplay" , true);

                Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                // The player gets the chosen path, the whole shuffled list and the chosen index
                // under "posss", so the index points into that same list.
                intent.putExtra("videoItem", mMediaItems.getVideoList().get(randomIndex).getStr_path());
                intent.putExtra("videoList", mMediaItems.getVideoList());
                intent.putExtra("posss", randomIndex);
                Log.d("clickvideodebug", "YEEEEESS1");
                startActivity(intent);
            }
        });
        // The listeners are attached first. BottomMenuHandlar then matches the bar to the new
        // adapter's selection count.
        onBottomMenuClickEvent();

        BottomMenuHandlar();


    }



    /**
     * Stores a boolean in the "PROJECT_NAME" preferences file. commit writes it before returning,
     * so the value is saved before the caller goes on to start the next activity.
     */
    public  void setShuffleVideoPlay(String key, boolean value) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PROJECT_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    /**
     * bottomMenuShown mirrors whether the bottom bar is shown. onBackPressed reads it to decide
     * between clearing the selection and leaving. Without an adapter nothing changes.
     */
    public void BottomMenuHandlar() {

        if (null != folderInVideosAdapter) {
            if (folderInVideosAdapter.getSelectedCount() > 0) {

                bottom_main_layout.setVisibility(View.VISIBLE);
                bottomMenuShown = true;
            } else {
                bottomMenuShown = false;
                bottom_main_layout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The spinner is stopped at once and the rebuild runs on the UI thread. The bar is hidden and
     * the flag cleared whatever was selected before.
     */
    public void onRefresh() {
        sRefreshLayout_fInVideo.setRefreshing(false);
        init();
        bottomMenuShown = false;
        bottom_main_layout.setVisibility(View.GONE);
    }


    /**
     * Does the same as onRefresh without touching the spinner. The menu's refresh item, the sort
     * dialog and onActivityResult call it.
     */
    public void refreshAllVideos() {
        init();
        bottomMenuShown = false;
        bottom_main_layout.setVisibility(View.GONE);
    }


    /**
     * Registers the four bottom-bar handlers. They read folderInVideosAdapter when clicked, not
     * when registered, so after init builds a new adapter they act on the new one.
     */
    public void onBottomMenuClickEvent() {

        all_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. With 5 videos and all 5 selected, the click clears the
                // selection. With 3 of the 5 selected, selectView runs for each of the 5
                // positions.
                if (folderInVideosAdapter.getSelectedCount() == mMediaItems.getVideoList().size()) {
                    folderInVideosAdapter.removeSelection();
                } else {




                    for (int i = 0; i < mMediaItems.getVideoList().size(); i++) {
                        folderInVideosAdapter.selectView(i, true);
                        boolean hasSelectedItems = folderInVideosAdapter.getSelectedCount() > 0;

                        // The bar becomes visible on the first selected item. Later passes find it
                        // already visible and change nothing.
                        if (hasSelectedItems && bottom_main_layout.getVisibility() == View.GONE) {
                            bottom_main_layout.setVisibility(View.VISIBLE);
                        } else if (!hasSelectedItems && bottom_main_layout.getVisibility() == View.VISIBLE) {
                            bottom_main_layout.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });

        hide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding goes ahead only when "isLogin" in the "checkbox" preferences is true.
                // With no saved value it defaults to false, and the user is sent to
                // PasscodeActivity instead.
                SharedPreferences sharedPreferences = VideoFolder.this.getSharedPreferences("checkbox", Context.MODE_PRIVATE);
                final boolean check = sharedPreferences.getBoolean("isLogin", false);

                if (check == true) {
                    try {
                        if (folderInVideosAdapter.getSelectedCount() >= 1) {

                            // Only entries whose value is true are collected. Their keys are
                            // adapter positions, which are used to look up videos in mMediaItems'
                            // list.
                            SparseBooleanArray selectedItemsIds = folderInVideosAdapter.getSelectedIds();
                            int[] selectedPositions = new int[selectedItemsIds.size()];
                            ArrayList<Model_Video> videoItem = new ArrayList<>();

                            for (int i = 0; i < selectedItemsIds.size(); i++) {
                                if (selectedItemsIds.valueAt(i)) {
                                    selectedPositions[i] = selectedItemsIds.keyAt(i);
                                    selectedItemsIds.keyAt(i);
                                    videoItem.add(mMediaItems.getVideoList().get(selectedPositions[i]));
                                }
                            }
                            // HideVideos only starts the background task. The bar, the cleared
                            // selection and the toast below happen at once, and the list loses the
                            // hidden rows later, in onPostExecute.
                            HideVideos(videoItem);

                            bottom_main_layout.setVisibility(View.GONE);
                            folderInVideosAdapter.removeSelection();
                            Toast.makeText(getApplicationContext(), "Successfully Hide Video", Toast.LENGTH_LONG).show();



                            Random myRandom = new Random();
                            int wordIndex = myRandom.nextInt(2);





                        } else {
                            Toast.makeText(VideoFolder.this, "Select downloader", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (check != true) {
                        Intent intent = new Intent(VideoFolder.this, PasscodeActivity.class);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "Please Set Pin Lock & Security Question", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user confirms with "Yes". "No" only cancels the
                // dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoFolder.this, R.style.MyDialogTheme);
                alertDialog.setTitle(" Delete ");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {

                                // The positions come from the selection as it is when "Yes" is
                                // pressed, not when the dialog opened.
                                SparseBooleanArray selectedItemsIds = folderInVideosAdapter.getSelectedIds();
                                int[] selectedPositions = new int[selectedItemsIds.size()];
                                ArrayList<Model_Video> videoItem = new ArrayList<>();

                                for (int i = 0; i < selectedItemsIds.size(); i++) {
                                    if (selectedItemsIds.valueAt(i)) {
                                        selectedPositions[i] = selectedItemsIds.keyAt(i);
                                        selectedItemsIds.keyAt(i);
                                        videoItem.add(mMediaItems.getVideoList().get(selectedPositions[i]));
                                    }
                                }


                                // walk positions from the end so removals don't shift the remaining ones
                                for (int i = selectedPositions.length - 1; i >= 0; i--) {
                                    try {

                                        // SparseBooleanArray keys come in ascending order, so this
                                        // loop goes from high positions to low. For selected
                                        // positions 1 and 4, position 4 is removed first, and
                                        // position 1 still points at its original video. A list
                                        // entry is removed only when its path is an existing
                                        // regular file, so entries whose file is missing stay in
                                        // the list.
                                        File file = new File(mMediaItems.getVideoList().get(selectedPositions[i]).getStr_path());
                                        if (file.exists() && file.isFile()) {



                                                // This deletes both the file and its MediaStore row
                                                // before the entry leaves the list.
                                                deleteVideoFromMediaStore(mMediaItems.getVideoList().get(selectedPositions[i]).getStr_path());
                                                mMediaItems.getVideoList().remove(selectedPositions[i]);
                                                try {
                                                    folderInVideosAdapter.notifyDataSetChanged();
                                                    // Updates the static folder-list adapter of the
                                                    // Folders screen too. If this throws, for example
                                                    // because that adapter is null, the exception is
                                                    // printed and the loop goes on.
                                                    Folders.foldersAdapter.notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                // The toast is shown however many files were actually deleted.
                                Toast.makeText(getApplicationContext(),"Delete Successfully...", Toast.LENGTH_SHORT).show();

                                Random myRandom = new Random();
                                int wordIndex = myRandom.nextInt(2);


                                folderInVideosAdapter.notifyDataSetChanged();
                                bottom_main_layout.setVisibility(View.GONE);

                                // Once the last video is gone the folder screen closes. Otherwise
                                // only the selection is cleared.
                                if (mMediaItems.getVideoList().size() > 0){

                                    folderInVideosAdapter.removeSelection();
                                }else {
                                    finish();
                                }
                            }
                        });


                alertDialog.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });


        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected positions are gathered in the same way as for hide and delete. The
                // intent allows several streams, and the MIME type covers any video.
                Intent sendIntent = null;
                SparseBooleanArray selectedItemsIds = folderInVideosAdapter.getSelectedIds();
                int[] selectedPositions = new int[selectedItemsIds.size()];
                ArrayList<Model_Video> videoItem = new ArrayList<>();

                for (int i = 0; i < selectedItemsIds.size(); i++) {
                    if (selectedItemsIds.valueAt(i)) {
                        selectedPositions[i] = selectedItemsIds.keyAt(i);
                        selectedItemsIds.keyAt(i);
                        videoItem.add(mMediaItems.getVideoList().get(selectedPositions[i]));
                    }
                }

                sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("video/*");

                ArrayList uris = new ArrayList();
                String filepath = null;

                // One file URI is added for each slot of selectedPositions. The extra is set again
                // on each pass with the same growing list, so after the loop it holds every URI.
                for (int i = 0; i < selectedPositions.length; i++) {

                    int selectedItemPosition = selectedPositions[i];
                    filepath = mMediaItems.getVideoList().get(selectedItemPosition).getStr_path();
                    uris.add(Uri.fromFile(new File(filepath)));



                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }

                // The selection is cleared right after the chooser is launched. BottomMenuHandlar
                // then reads the count again to hide the bar and reset bottomMenuShown.
                VideoFolder.this.startActivity(Intent.createChooser(sendIntent, "share Video!"));
                folderInVideosAdapter.removeSelection();
                BottomMenuHandlar();

            }
        });


    }


    /**
     * Turns the path into a File and hands it to deleteFiles, which removes the file and its media
     * row.
     */
    public void deleteVideoFromMediaStore(String absolutePath) {
        File file = new File(absolutePath);
        deleteFiles(file);
    }

    /**
     * Deletes the file first and then works out its canonical path. If that throws, it deletes
     * again and uses the absolute path instead. The resolved path string does not need the file to
     * exist.
     */
    public void deleteFiles(File file) {
        ContentResolver localContentResolver = getContentResolver();
        String canonicalPath;
        try {

            file.delete();
            canonicalPath = file.getCanonicalPath();
        } catch (Exception ex) {
            file.delete();
            canonicalPath = file.getAbsolutePath();
        }
        // The query matches the DATA column ("_data") across all media types in external storage,
        // not only the video table.
        int deletedRows = localContentResolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.Video.Media.DATA + "=?", new String[]{canonicalPath});

        // When the canonical query removed nothing and the two path strings differ, for example
        // because the path passes through a symbolic link, the query is tried again with the
        // absolute path. That way a row stored under either form is removed.
        if ((deletedRows == 0) && (!file.getAbsolutePath().equals(canonicalPath))) {
            localContentResolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        }


    }


    /**
     * An empty list does nothing. Otherwise a new task is created each time, since an AsyncTask
     * instance can run only once.
     */
    public void HideVideos(ArrayList<Model_Video> arrayList) {
        if (arrayList.size() > 0) {
            LockVideo fileCopy = new LockVideo(arrayList);
            fileCopy.execute((Void) null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }



    /**
     * Both sizes must be plain decimal integer text. Otherwise Long.parseLong throws and the
     * exception propagates out of Collections.sort.
     */
    public static Comparator<Model_Video> sizeComparator = new Comparator<Model_Video>() {
        // Sizes are compared as numbers, not as text. "500" against "1200" gives -1, so the
        // smaller file comes first, while comparing the strings would put "500" after "1200".
        public int compare(final Model_Video s1, final Model_Video s2) {
            String stringA = String.valueOf(s1.getStr_size());
            String stringB = String.valueOf(s2.getStr_size());

            long size1 = Long.parseLong(stringA);
            long size2 = Long.parseLong(stringB);

            return Long.compare(size1, size2);
        }
    };

    /**
     * Durations must parse as int, or the sort throws. Smaller values sort first.
     */
    public static Comparator<Model_Video> durationComparator = new Comparator<Model_Video>() {
        // The order is ascending, and the result is the plain difference: durations 3000 and 65000
        // give -62000, so the first item sorts before the second.
        public int compare(final Model_Video s1, final Model_Video s2) {
            String stringA = String.valueOf(s1.getStr_duration());
            String stringB = String.valueOf(s2.getStr_duration());

            int duration1 = Integer.parseInt(stringA);
            int duration2 = Integer.parseInt(stringB);

            return duration1 - duration2;
        }
    };





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(VideoFolder.this, SettingActivity.class));
                return true;
            case R.id.action_refresh:

                refreshAllVideos();
                return true;
            case R.id.action_network_stream:
                networkStreamVideo(VideoFolder.this);
                return true;
            case R.id.action_sort_by:
                // The chosen row index is the sort mode sortArrayList reads (0 name, 1 duration,
                // 2 size, 3 date).
                new AlertDialog.Builder(VideoFolder.this, R.style.MyDialogTheme).setSingleChoiceItems(R.array.sort_videos, SettingPreferences.getFolderInAllvideos(this, "FolderInAllvideos"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved before refreshAllVideos runs, because init's call to
                        // sortArrayList reads it back from SettingPreferences.
                        SettingPreferences.saveFolderInAllvideos(VideoFolder.this, "FolderInAllvideos", which);
                        dialog.dismiss();
                        refreshAllVideos();
                    }
                }).show();
                return true;

            case R.id.action_lock:

                // "changepass" is written to "MyPrefsFile" synchronously, before PasscodeActivity
                // is started.
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putBoolean("changepass", false);
                editor.commit();

                Intent i = new Intent(VideoFolder.this, PasscodeActivity.class);
                startActivity(i);
                return true;

            case R.id.action_sss:
                Intent searchIntent = new Intent(VideoFolder.this, VideoSearchActivity.class);
                // The search screen gets the list in its current order, including any shuffle or
                // sort applied so far.
                searchIntent.putExtra("searchvideoList", mMediaItems.getVideoList());
                startActivity(searchIntent);
                return true;

            default:
                return false;

        }

    }


    /**
     * Reads a boolean from the "Permissioncheck" preferences by key. It returns false when the key
     * was never stored.
     */
    public boolean getPermissionCheck(String key) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Permissioncheck", Context.MODE_PRIVATE);
        boolean val = sharedPreferences.getBoolean(key, false);
        return val;
    }


    /**
     * Builds the stream-URL dialog from the nstream_dialog layout. aDialog is assigned and shown
     * before either button can be pressed, so the cancel and OK listeners always dismiss this
     * dialog.
     */
    private void networkStreamVideo(Context context) {
        final Context context2 = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nstream_dialog, null);
        final EditText textBox = (EditText) view.findViewById(R.id.url_edit);
        // Focus and the cursor go to the start of the URL box when the dialog opens.
        textBox.requestFocus();
        textBox.setSelection(0);
        TextView okButton = (TextView) view.findViewById(R.id.url_ok);
        ((TextView) view.findViewById(R.id.url_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFolder.this.aDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConnectivityManager connectivity = (ConnectivityManager) VideoFolder.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Mobile or Wi-Fi info is null where the device has none. The
                // URL is checked only when one of them is connected; otherwise a "No Internet Connection" dialog is shown. The
                // input dialog is closed in both cases.
                NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
                    String videoTxt = textBox.getText().toString().trim();
                    if (isValidURL(videoTxt)) {
                        Log.d("clickvideodebug", "YEEEEESS3");
                        Intent in = new Intent(context2, VideoViewActivity.class);
                        // A URL is sent under "videoItemurl" with position 0 and no list, unlike
                        // the local playback that sends "videoItem" and "videoList".
                        in.putExtra("posss", 0);

                        in.putExtra("videoItemurl", videoTxt);
                        startActivity(in);
                    } else {
                        Toast.makeText(context2, "Video Url Is InValid.", Toast.LENGTH_SHORT).show();
                    }
                    VideoFolder.this.aDialog.dismiss();
                    return;
                }
                // This is reached only when neither mobile nor Wi-Fi is connected.
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoFolder.this,R.style.MyDialogTheme);
                builder.setTitle("No Internet Connection");
                builder.setMessage("Please Turn On Internet Connection To Continue.");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
                VideoFolder.this.aDialog.dismiss();
            }
        });
        builder.setView(view);
        builder.setCancelable(true);
        this.aDialog = builder.create();
        this.aDialog.show();
    }

    public static boolean isValidURL(String url) {
        // Null or empty text is rejected before URLUtil checks it. Text that URLUtil rejects also
        // returns false.
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            return false;
        }
        return true;
    }


    /**
     * Sorts the list in place by the mode saved in SettingPreferences. The sort runs once per
     * element, and each pass gives the same order, so n items end as after one sort. An empty list
     * is never sorted, and a mode outside 0 to 3 leaves the order unchanged.
     */
    public void sortArrayList(ArrayList<Model_Video> arrayList) {
        for (int i=0; i<arrayList.size(); i++) {

            if (SettingPreferences.getFolderInAllvideos(VideoFolder.this,"FolderInAllvideos") == 0) {
                Collections.sort(arrayList, new Comparator<Model_Video>() {
                    public int compare(Model_Video lhs, Model_Video rhs) {
                        // Titles are compared with String.compareTo, which is case-sensitive, so
                        // "Zoo" comes before "apple".
                        return lhs.getStr_title().compareTo(rhs.getStr_title());
                    }
                });
            } else if (SettingPreferences.getFolderInAllvideos(VideoFolder.this,"FolderInAllvideos") == 1) {
                Collections.sort(arrayList, durationComparator);
            } else if (SettingPreferences.getFolderInAllvideos(VideoFolder.this,"FolderInAllvideos") == 2) {
                Collections.sort(arrayList, sizeComparator);
            } else if (SettingPreferences.getFolderInAllvideos(VideoFolder.this,"FolderInAllvideos") == 3) {
                Collections.sort(arrayList, new Comparator<Model_Video>() {
                    public int compare(Model_Video s1, Model_Video s2) {

                        // The arguments are swapped, so dates are ordered by descending string
                        // value.
                        return s2.getStr_date().compareTo(s1.getStr_date());
                    }
                });
            }

        }
    }

    /**
     * Every result runs through this method, whatever the requestCode. If the returned intent or
     * its extras are missing, the exception is printed and directoryPath stays null, so no copy or
     * move happens, but the list is still refreshed at the end.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String directoryPath = null;
        try {
            Bundle extras = data.getExtras();
            directoryPath = extras.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPref = getSharedPreferences("checkcopymove", Context.MODE_PRIVATE);
        // The video index and the copy-or-move choice come from the "checkcopymove" preferences,
        // not from the result intent. The defaults are index 0 and false, which means move.
        int arryIndex = sharedPref.getInt("arryIndex", 0);
        boolean ischeckCopy = sharedPref.getBoolean("ischeck", false);

        String path2 = mMediaItems.getVideoList().get(arryIndex).getStr_path();

        if (directoryPath != null) {
            // The target is the chosen directory plus the video's title. For example, "/storage/X"
            // and "clip.mp4" give "/storage/X/clip.mp4".
            String destinationPath = directoryPath + "/" + mMediaItems.getVideoList().get(arryIndex).getStr_title();


            if (mMediaItems.getVideoList().get(arryIndex).getStr_path() != null || directoryPath != null) {
                try {
                    if (ischeckCopy == true) {
                        CopyVideo.startCopy(false, mMediaItems.getVideoList().get(arryIndex), destinationPath, getApplicationContext(), true);
                        Toast.makeText(VideoFolder.this, "Successfully Video Copy", Toast.LENGTH_LONG).show();

                        Random myRandom = new Random();
                        int wordIndex = myRandom.nextInt(2);


                    } else if (ischeckCopy != true) {
                        // MoveVideo also receives the list and the index, together with the chosen
                        // video and the destination.
                        MoveVideo.startMove(false,mMediaItems.getVideoList(), mMediaItems.getVideoList().get(arryIndex), arryIndex, destinationPath, getApplicationContext(), true);
                        Toast.makeText(VideoFolder.this, "Successfully Video Move", Toast.LENGTH_LONG).show();

                        Random myRandom = new Random();
                        int wordIndex = myRandom.nextInt(2);


                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }
        }
        // The list is rebuilt from the intent and sorted again whether or not a copy or move ran.
        refreshAllVideos();

    }





    /**
     * The toolbar's up arrow acts like the back button, so it also clears an active selection
     * before leaving.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // While the bottom bar is shown, a back press only clears the selection, and the activity
        // stays open.
        if (bottomMenuShown) {
            folderInVideosAdapter.removeSelection();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * This is an inner class, so it uses the activity's preferences, mMediaItems and adapter
     * directly. patharraylist holds the videos to hide, and lockVideo collects only the ones
     * actually copied.
     */
    public class LockVideo extends AsyncTask<Void, Void, Void> {

        ArrayList<Model_Video> patharraylist = new ArrayList<>();
        ArrayList<Model_Video> lockVideo = new ArrayList<>();
        /**
         * The progress dialog is created together with the task, on the thread that constructs it,
         * which is the UI thread when HideVideos is the caller.
         */
        ProgressDialog progress = new ProgressDialog(VideoFolder.this);

        public LockVideo(ArrayList<Model_Video> pathlistarray) {
            this.patharraylist = pathlistarray;
        }



        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it stays
         * up until onPostExecute dismisses it.
         */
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
        public Void doInBackground(Void... params) {

            ArrayList<String> copyPathArrayLIst = new ArrayList<>();

            // The paths already stored under "oldPath" are loaded, the new ones are added to them,
            // and the whole list is saved back at the end.
            copyPathArrayLIst = preferences.getListString("oldPath");

            // Hidden copies go to ".MyGallery/downloader/" under Downloads. mkdirs creates
            // the whole chain and does nothing if it already exists.
            String hiddenFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + ".MyGallery/downloader/";

            File file = new File(hiddenFolderPath);
            file.mkdirs();
            // Each selected file is copied into the hidden folder and its original path is added
            // to the "oldPath" list. The copied originals are deleted only after the last item has
            // been tried; a file whose name is already hidden, or whose copy fails, stays.
            for (int i = 0; i < patharraylist.size(); i++) {

                File sourceFile = new File(patharraylist.get(i).getStr_path());

                // Only the file name is kept, so a/x.mp4 and b/x.mp4 map to the same hidden file.
                // After the first is copied, the second is skipped because the target exists, and
                // it stays in place.
                String destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + ".MyGallery/downloader/" + sourceFile.getName();
                File destinationFile = new File(destinationPath);


                try {
                    if (!destinationFile.exists()) {
                        FileUtils.copyFile(sourceFile, destinationFile);
                        copyPathArrayLIst.add(patharraylist.get(i).getStr_path());

                        lockVideo.add(patharraylist.get(i));
                    }
                } catch (IOException e) {
                    // When a copy fails, any partial target is removed. The source is neither
                    // recorded nor deleted.
                    e.printStackTrace();
                    destinationFile.delete();
                }

                int lastIndex = (patharraylist.size() - 1);
                // This runs once, on the last pass (i == size - 1). For 3 items that is i == 2. It
                // removes every copied original from the disk and MediaStore, then saves the path
                // list.
                if (lastIndex == i) {
                    for (int j = 0; j < lockVideo.size(); j++) {
                        File hiddenOriginal = new File(lockVideo.get(j).getStr_path());
                        // The original is deleted from disk and its row is then removed from the
                        // video table by "_data" path. A failed row delete is printed and does not
                        // stop the loop.
                        hiddenOriginal.delete();
                        try {
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{hiddenOriginal.getPath()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The path list is saved once, after all deletions, even when nothing new was
                    // copied.
                    preferences.putListString("oldPath", copyPathArrayLIst);
                }


            }

            return null;
        }

        /**
         * This runs on the UI thread after doInBackground, so the shown list loses the hidden
         * videos (matched by path) only here, and the adapter is refreshed after that.
         */
        public void onPostExecute(Void result) {
            // The dialog is dismissed only if it is still showing.
            super.onPostExecute(result);
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
            mMediaItems.getVideoList().removeAll(lockVideo);
            // The adapter is notified only after the list has changed, so the rows match the
            // list's new size.
            folderInVideosAdapter.notifyDataSetChanged();
        }
    }



}
