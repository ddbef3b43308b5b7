/*
 * Binds a list of Model_Video entries to rows that show a thumbnail, title, duration and size, and
 * turns row taps and a per-row popup menu into actions on the video file: play, delete, rename,
 * share, show details, hide, copy or move. Row selection is kept in a SparseBooleanArray keyed by
 * adapter position; a long press, or a tap while multi_select_flag is set, toggles it, and each
 * change calls the owning VideoFolder's BottomMenuHandlar. The popup stores its row in poss, which
 * the menu handler reads later, so showVideoFolderMorePopup must run before onMenuItemClick. Copy
 * and move only write the index and a flag to "checkcopymove" preferences and start FolderPicker
 * for a result, leaving the transfer to the activity. Details load on an AsyncTask that reads the
 * shared modelVideo field, and aDialog holds whichever rename or details dialog was shown last.
 */
package com.welbevex.videosaver.hdvideodownloader.MainAdapterData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.VideoMetaData;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.ExoVideoPlayer;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.PasscodeActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoFolder;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.constants;
import com.makeramen.roundedimageview.RoundedImageView;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

import lib.folderpicker.FolderPicker;

public class FolderInVideosAdapter extends RecyclerView.Adapter<FolderInVideosAdapter.ViewHolder> {
    FrameLayout frameLayout;
    /**
     * Maps an adapter position to true for each selected row; deselected positions are deleted
     * rather than stored as false, so size() is the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    public VideoFolder fInVideo_activity;
    final int adFrameLayoutSize;
    public ArrayList<Model_Video> fInVideoList;
    public Activity mContext;
    /**
     * Row index of the most recently opened popup; onMenuItemClick reads it, and copy/move store
     * it as "arryIndex".
     */
    public int poss;
    /**
     * Video whose details are being loaded; set just before MediaMetaDataTask starts and read by
     * both its background and UI steps.
     */
    public Model_Video modelVideo;
    /**
     * The rename or details dialog shown most recently; their cancel buttons dismiss through this
     * field, so it always points at the later of the two.
     */
    public AlertDialog aDialog;
    private int deviceHeight;
    /**
     * True while at least one row is selected; while it is set, tapping a row toggles its
     * selection instead of playing it.
     */
    public boolean multi_select_flag;
    private int screenwidth;


    /**
     * Stores the caller's list object itself, so removals made here by deleteVideo also change the
     * list the caller holds.
     */
    public FolderInVideosAdapter(ArrayList<Model_Video> fInVideoList, Activity mContext, VideoFolder fInVideo_activity) {
        this.aDialog = null;
        this.adFrameLayoutSize = 300;
        this.deviceHeight = 0;
        this.multi_select_flag = false;
        this.screenwidth = 0;
        this.fInVideoList = fInVideoList;
        this.mContext = mContext;
        this.fInVideo_activity = fInVideo_activity;
        this.mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public FolderInVideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_videos, parent, false);
        return new FolderInVideosAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderInVideosAdapter.ViewHolder viewHolder, final int position) {
        // Glide loads the thumbnail from the local file path and shows video_player_icon until it
        // is ready.
        Glide.with(mContext).load(Uri.fromFile(new File(fInVideoList.get(position).getStr_path()))).placeholder(R.drawable.video_player_icon).into(viewHolder.iv_image);
        viewHolder.video_fName.setText(fInVideoList.get(position).getStr_title());
        try {
            // Duration is a millisecond string; if it is null or not numeric the parse throws and
            // the fallback shows 0, which getDuration renders as "00:00".
            viewHolder.video_fDuration.setText(getDuration(Long.parseLong(fInVideoList.get(position).getStr_duration())));
        } catch (Exception unused) {
            viewHolder.video_fDuration.setText(getDuration(Long.parseLong("0000")));
        }
        // Str_size must hold a decimal byte count; this parse has no fallback like the duration
        // above.
        viewHolder.video_fSize.setText(humanReadableByteCount(Long.parseLong(fInVideoList.get(position).getStr_size())));
        viewHolder.select_layout.setVisibility(View.GONE);

        // Rows are recycled and may still carry another row's overlay, so visibility is set from
        // the selection map on every bind.
        if (mSelectedItemsIds.get(position)) {
            viewHolder.select_layout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.select_layout.setVisibility(View.GONE);
        }

        viewHolder.rl_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In selection mode a tap only toggles this row.
                if (multi_select_flag) {
                    toggleSelection(position);
                    return;
                }
                // Clears constants.show_onappopen and stores shufflevideoplay=false before
                // playback starts, the same steps the popup's play item takes.
                constants.show_onappopen = false;
                setShuffleVideoPlay("shufflevideoplay", false);

                // API 24 and above play in the in-app ExoVideoPlayer; older versions hand the file
                // to an external ACTION_VIEW video handler.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Intent intent = new Intent(mContext, ExoVideoPlayer.class);
                    intent.putExtra("videoPath", fInVideoList.get(position).getStr_path());
                    fInVideo_activity.startActivity(intent);
                } else {
                    Uri data = Uri.fromFile(new File(fInVideoList.get(position).getStr_path()));
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(data, "video/*");
                    // resolveActivity returns null when no installed app handles the intent;
                    // starting it anyway would throw ActivityNotFoundException, so the toast is
                    // shown instead.
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "The Built-In video player does not support your Android version. Please use a file manager to play the video.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        viewHolder.rl_select.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click is delivered afterwards and
                // the video does not start.
                toggleSelection(position);
                return true;
            }
        });

        viewHolder.mOtherMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the position captured at bind time; the popup records it in poss.
                viewHolder.showVideoFolderMorePopup(v, position);
            }
        });

    }

    public int getItemCount() {
        return this.fInVideoList.size();
    }

    /**
     * Holds the row views and also acts as the popup menu's item listener, so menu clicks arrive
     * in onMenuItemClick below.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        RoundedImageView iv_image;
        RelativeLayout rl_select;
        TextView video_fName;
        TextView video_fDuration;
        TextView video_fSize;
        View mPopMenu;
        ImageView mOtherMenu;
        FrameLayout select_layout;

        public ViewHolder(View view) {
            super(view);
            iv_image = (RoundedImageView) view.findViewById(R.id.video_img_all_Videos);
            rl_select = (RelativeLayout) view.findViewById(R.id.mainlayout_all_Videos);
            video_fName = (TextView) view.findViewById(R.id.video_name_all_Videos);
            video_fDuration = (TextView) view.findViewById(R.id.video_duration_all_Videos);
            video_fSize = (TextView) view.findViewById(R.id.size_all_Videos);
            mPopMenu = view.findViewById(R.id.view_all_Videos);
            mOtherMenu = (ImageView) view.findViewById(R.id.menu_more_Videos);
            select_layout = (FrameLayout) view.findViewById(R.id.selection_bg_all_video);

        }

        public void showVideoFolderMorePopup(View view, int position) {
            // The popup is anchored to the mPopMenu view, not to the tapped icon, and themed with
            // MyPopupMenu.
            PopupMenu mPopup = new PopupMenu(new ContextThemeWrapper(view.getContext(), R.style.MyPopupMenu), mPopMenu);
            mPopup.inflate(R.menu.avpopupmenu);
            mPopup.setOnMenuItemClickListener(this);
            mPopup.show();
            // show() returns at once and item clicks arrive later on the UI thread, so poss is set
            // before any item is handled.
            poss = position;
        }

        /**
         * Dispatches on the item id; every branch acts on the row stored in poss.
         */
        public boolean onMenuItemClick(MenuItem item) {
            int menuItemSelect = item.getItemId();
            fInVideoList.get(poss).getStr_path();

            if (menuItemSelect == R.id.av_play) {
                constants.show_onappopen = false;
                setShuffleVideoPlay("shufflevideoplay", false);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Intent intent = new Intent(mContext, ExoVideoPlayer.class);
                    intent.putExtra("videoPath", fInVideoList.get(poss).getStr_path());
                    fInVideo_activity.startActivity(intent);
                } else {
                    Uri data = Uri.fromFile(new File(fInVideoList.get(poss).getStr_path()));
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(data, "video/*");
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "The Built-In video player does not support your Android version. Please use a file manager to play the video.", Toast.LENGTH_LONG).show();
                    }

                }

            } else if (menuItemSelect == R.id.av_delete) {
                // Only asks for confirmation; the file is removed when the user taps "Yes".
                showDeleteConfirmDialog(fInVideoList.get(poss), poss);

            } else if (menuItemSelect == R.id.av_details) {
                // The task takes no parameters, so the target video is handed over through
                // modelVideo before it starts.
                modelVideo = fInVideoList.get(poss);
                fInVideoList.get(poss).getStr_path();
                new MediaMetaDataTask().execute();

            } else if (menuItemSelect == R.id.av_share) {
                share_Video(fInVideoList.get(poss).getStr_path());

            } else if (menuItemSelect == R.id.av_rename) {
                renameDialog(fInVideoList.get(poss), poss);

            } else if (menuItemSelect == R.id.av_hide) {
                // Hiding needs "isLogin" set in the "checkbox" preferences; without it nothing is
                // hidden and the user is sent to PasscodeActivity to set a PIN.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("checkbox", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
                if (isLogin) {
                    ArrayList<Model_Video> toHide = new ArrayList<>();
                    toHide.add(fInVideoList.get(poss));
                    // Hands a one-element list to the activity's HideVideos.
                    fInVideo_activity.HideVideos(toHide);
                    Toast.makeText(mContext, "Successfully Hide Video", Toast.LENGTH_LONG).show();

                } else if (!isLogin) {
                    fInVideo_activity.startActivity(new Intent(mContext, PasscodeActivity.class));
                    Toast.makeText(mContext, "Please Set Pin Lock & Security Question", Toast.LENGTH_LONG).show();
                }


            } else if (menuItemSelect == R.id.av_copy) {
                // Copy and move differ only in "ischeck" (true for copy, false for move); commit()
                // writes synchronously, so both values are stored before FolderPicker is started
                // with request code 0.
                SharedPreferences.Editor editor = mContext.getSharedPreferences("checkcopymove", Context.MODE_PRIVATE).edit();
                editor.putInt("arryIndex", poss);
                editor.putBoolean("ischeck", true);
                editor.commit();
                fInVideo_activity.startActivityForResult(new Intent(mContext, FolderPicker.class), 0);

            } else if (menuItemSelect == R.id.av_move) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences("checkcopymove", Context.MODE_PRIVATE).edit();
                editor.putInt("arryIndex", poss);
                editor.putBoolean("ischeck", false);
                editor.commit();
                fInVideo_activity.startActivityForResult(new Intent(mContext, FolderPicker.class), 0);
            }
            return false;
        }

    }

    /**
     * Shows a dialog prefilled with the file name; the rename button validates the text and closes
     * the dialog only on success or when the name is unchanged.
     */
    public void renameDialog(final Model_Video videos, int position) {
        String filename = videos.getStr_title();
        AlertDialog.Builder builder = new AlertDialog.Builder(fInVideo_activity);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.rename_dialog, null);
        EditText editText = (EditText) view.findViewById(R.id.rename_edit);
        TextView cancel = (TextView) view.findViewById(R.id.rename_cancel);
        TextView rename = (TextView) view.findViewById(R.id.rename_ok);
        videos.getStr_title();

        // oldName is the last path segment, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4".
        int startIndex = videos.getStr_path().lastIndexOf('/');
        final String oldName = videos.getStr_path().substring(startIndex + 1, videos.getStr_path().length());
        editText.setText(oldName);
        // Puts the cursor after the prefilled name.
        editText.setSelection(editText.getText().length());
        editText.requestFocus();

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Becomes true only when the name is unchanged or the rename succeeded; every
                // error path returns with the dialog left open.
                Boolean ok = Boolean.valueOf(false);
                String rename = editText.getText().toString().trim();
                String fullPath = "";
                // Rebuilds the parent directory by joining every segment but the last with "/":
                // "/sdcard/Movies/a.mp4" splits into "", "sdcard", "Movies", "a.mp4" and gives
                // "/sdcard/Movies/".
                String[] split = videos.getStr_path().split("/");
                for (int i = 0; i < split.length; i++) {
                    if (i != split.length - 1) {
                        fullPath = fullPath + split[i] + "/";
                    }
                }
                // Treats the title as the file name inside that directory; the new name replaces
                // oldName within the title.
                File originalFile = new File(fullPath, videos.getStr_title());

                originalFile.setWritable(true);
                // With title "a.mp4", oldName "a.mp4" and typed "b.mp4", newFile is
                // "/sdcard/Movies/b.mp4".
                File newFile = new File(fullPath, videos.getStr_title().replace(oldName, rename));

                // Checks run in order: empty name, unchanged name (closes without touching the
                // disk), existing target, then the actual rename.
                if (rename.isEmpty()) {
                    editText.setError("Invalid input");
                    return;
                } else if (rename.equals(oldName)) {
                    ok = Boolean.valueOf(true);
                } else if (newFile.exists()) {
                    editText.setError("File name already exists");
                    return;
                } else if (originalFile.renameTo(newFile)) {
                    ok = Boolean.valueOf(true);
                    // Title and path are updated on the model in place, so the row shows the new
                    // name after notifyDataSetChanged.
                    videos.setStr_title(videos.getStr_title().replace(oldName, rename));
                    videos.setStr_path(videos.getStr_path().replace(oldName, rename));


                    // Asks the media scanner to rescan both the old and the new path so the media
                    // index drops the old entry and picks up the renamed file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(originalFile));
                    mContext.sendBroadcast(intent);
                    Intent newIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile));
                    mContext.sendBroadcast(newIntent);
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fInVideo_activity.refreshAllVideos();
                } else {
                    // renameTo returned false; the error is shown and the dialog stays open.
                    editText.setError("Invalid format");
                    return;
                }
                if (ok.booleanValue()) {
                    aDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        builder.setCancelable(true);
        // aDialog is assigned before show so the cancel and rename listeners above dismiss this
        // dialog.
        aDialog = builder.create();
        aDialog.show();
    }

    public void share_Video(String path) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(path)));
        fInVideo_activity.startActivity(Intent.createChooser(sharingIntent, "Share Video !!!"));
    }

    /**
     * "Yes" deletes the file at the video's path and passes the row position through to
     * deleteVideo; "No" only dismisses.
     */
    public void showDeleteConfirmDialog(final Model_Video videos, final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(fInVideo_activity, R.style.MyDialogTheme).create();
        alertDialog.setTitle("Delete Video");
        alertDialog.setMessage("Are You Sure Want To Delete Video?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteVideo(videos.getStr_path(), position);
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes the file first; only if that succeeds does it remove the MediaStore row and the list
     * entry, refresh the activity and request a scan of the removed path.
     */
    public void deleteVideo(String deletpath, int position) {
        int d = fInVideoList.size();

        for (int b = 0; b < fInVideoList.size(); b++) {
            fInVideoList.get(b).getStr_path();

        }

        File fileDelete = new File(deletpath);
        // If the file is already gone or cannot be deleted, only the failure toast is shown and
        // the list is left unchanged.
        boolean deletefile = fileDelete.exists() && fileDelete.delete();
        if (deletefile) {

            // A failure in the MediaStore delete or the list removal is printed and skipped; the
            // scan below still runs.
            try {
                deleteFileFromMediaStore(fInVideo_activity.getContentResolver(), fileDelete);

                // Removes by position, not by path, so the position must still refer to the
                // deleted video.
                fInVideoList.remove(position);
                fInVideo_activity.refreshAllVideos();

                int r = fInVideoList.size();

                Toast.makeText(fInVideo_activity, "Video Delete Successfully...", Toast.LENGTH_SHORT).show();
                int AdsPosition = new Random().nextInt(2);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null MIME types let the scanner infer the type; the callback only logs the scanned
            // path and URI.
            MediaScannerConnection.scanFile(
                    fInVideo_activity, new String[]{fileDelete.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            // Returning here keeps the failure toast for the path where the file was missing or
            // could not be deleted.
            return;
        }
        Toast.makeText(fInVideo_activity, "Video Does Not Delete...", Toast.LENGTH_SHORT).show();

    }

    /**
     * Deletes MediaStore "files" rows whose _data equals the file's canonical path; if none
     * matched and the canonical path differs from the absolute one, as when the path holds a
     * symbolic link or "..", it retries with the absolute path.
     */
    public void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String absolutePath;
        try {
            absolutePath = file.getCanonicalPath();
        } catch (IOException e) {
            // Canonical resolution touches the file system and can throw; the absolute path is
            // used instead.
            absolutePath = file.getAbsolutePath();
        }
        Uri filesUri = MediaStore.Files.getContentUri("external");
        if (contentResolver.delete(filesUri, "_data=?", new String[]{absolutePath}) == 0 && !file.getAbsolutePath().equals(absolutePath)) {
            contentResolver.delete(filesUri, "_data=?", new String[]{file.getAbsolutePath()});
        }
    }

    /**
     * Returns the live map, not a copy, so later selection changes show through it.
     */
    public SparseBooleanArray getSelectedIds() {
        return this.mSelectedItemsIds;
    }

    /**
     * Replaces the map with an empty one, redraws every row, leaves selection mode and lets the
     * activity update its bottom menu.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
        multi_select_flag = false;
        fInVideo_activity.BottomMenuHandlar();
    }

    public void toggleSelection(int position) {
        // A missing position reads as false, so the first toggle selects the row.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * true stores the position and false deletes it, keeping size() equal to the selected count;
     * the whole list is redrawn and the activity is notified on every call.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
        if (!multi_select_flag) {
            multi_select_flag = true;
        }
        // Selection mode is switched on first and off again when nothing is left, e.g. deselecting
        // the only selected row leaves size 0 and ends the mode.
        if (getSelectedCount() <= 0) {
            multi_select_flag = false;
        }
        fInVideo_activity.BottomMenuHandlar();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Divides by 1024 step by step and uses the largest unit whose value is strictly above 1, with
     * one decimal: 1536000 bytes gives 1500 KB and 1.46 MB, so "1.5 MB"; exactly 1024 bytes gives
     * "1024.0 B".
     */
    public static String humanReadableByteCount(long bytes) {
        double d = bytes;
        double Kbyte = d / 1024.0d;
        double Mbyte = Kbyte / 1024.0d;
        double Gbyte = Mbyte / 1024.0d;
        double Tbyte = Gbyte / 1024.0d;
        // DecimalFormat uses the default locale's symbols, so the decimal separator may be a
        // comma.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (Tbyte > 1.0d) {
            return decimalFormat.format(Tbyte).concat(" TB");
        }
        if (Gbyte > 1.0d) {
            return decimalFormat.format(Gbyte).concat(" GB");
        }
        if (Mbyte > 1.0d) {
            return decimalFormat.format(Mbyte).concat(" MB");
        }
        if (Kbyte > 1.0d) {
            return decimalFormat.format(Kbyte).concat(" KB");
        }
        return decimalFormat.format(d).concat(" B");
    }

    /**
     * Takes milliseconds; anything at or below 0, or a full day or more, gives "00:00". 3725000 ms
     * is 3725 s, giving 5 s, 2 min, 1 h and "1:02:05"; 65000 ms gives "01:05" because the hour is
     * dropped when zero.
     */
    public static String getDuration(long duration) {

        if (duration <= 0 || duration >= 86400000) {
            return "00:00";
        } else {
            duration = duration / 1000;
            int seconds = (int) (duration % 60);
            int minutes = (int) ((duration / 60) % 60);
            int hours = (int) (duration / 3600);
            Formatter mFormatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * Reads the file's metadata off the UI thread and shows the details dialog in onPostExecute;
     * any exception makes the result null and no dialog appears.
     */
    class MediaMetaDataTask extends AsyncTask<Void, Void, VideoMetaData> {


        MediaMetaDataTask() {
        }

        public VideoMetaData doInBackground(Void... voids) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Reads modelVideo when the task runs, not when it was created.
                retriever.setDataSource(modelVideo.getStr_path());
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Integer.parseInt throws on a missing duration, which ends in the null result.
                String videoDuration = FolderInVideosAdapter.getDuration(Integer.parseInt(time));
                String videoDimension = null;
                // The dimension is shown only when both values exist, as height then width, e.g.
                // "1080 X 1920".
                if (!(height == null || width == null)) {
                    videoDimension = height + " X " + width;
                }
                // The size comes from the model's Str_size, not from the retriever.
                VideoMetaData myVideoMetaData = new VideoMetaData(videoDuration, title, mimeType, videoDimension, humanReadableByteCount(Long.parseLong(modelVideo.getStr_size())));
                return myVideoMetaData;
            } catch (Exception e) {
                return null;
            } finally {
                // release runs on success and failure alike; errors while releasing are ignored so
                // they cannot replace the result.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Runs on the UI thread, so the dialog can be built here.
         */
        public void onPostExecute(VideoMetaData videoMetaData) {
            if (videoMetaData != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fInVideo_activity);
                LayoutInflater inflater = (LayoutInflater) fInVideo_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.vdetaildialog, null);
                TextView vDialog_Fname = (TextView) view.findViewById(R.id.vDialog_Fname);
                TextView vDialog_Duration = (TextView) view.findViewById(R.id.vDialog_Duration);
                TextView vDialog_Location = (TextView) view.findViewById(R.id.vDialog_Location);
                TextView vDialog_Size = (TextView) view.findViewById(R.id.vDialog_Size);
                TextView vDialog_Format = (TextView) view.findViewById(R.id.vDialog_Format);
                TextView vDialog_res = (TextView) view.findViewById(R.id.vDialog_resol);
                TextView cancel = (TextView) view.findViewById(R.id.vDialog_Cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        aDialog.dismiss();
                    }
                });
                builder.setView(view);
                vDialog_Fname.setText(modelVideo.getStr_title());
                vDialog_Duration.setText(videoMetaData.getVideoDuration());
                vDialog_Location.setText(modelVideo.getStr_path());
                modelVideo.getStr_path();
                vDialog_Size.setText(videoMetaData.getFileSize());
                // The format line shows the file extension, e.g. "mp4", not the MIME type read in
                // doInBackground.
                vDialog_Format.setText(FilenameUtils.getExtension(modelVideo.getStr_path()));
                vDialog_res.setText(videoMetaData.getVideoDimension());
                builder.setCancelable(true);
                // Replacing aDialog lets the cancel button above close this dialog.
                aDialog = builder.create();
                aDialog.show();
            }
        }
    }

    /**
     * Writes one boolean to the "PROJECT_NAME" preferences with commit(), so it is stored before
     * the player activity starts; both play paths call it with false.
     */
    public void setShuffleVideoPlay(String key, boolean val) {
        SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

}
