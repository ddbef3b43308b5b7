/*
 * Binds each Model_Video in videoList to an adapter_all_videos row for the AllVideos fragment, and
 * reports every selection change back through allVideos.BottomMenuHandlar so the fragment can
 * update its bottom menu. Selection lives in mSelectedItemsIds, keyed by adapter position, and
 * multi_select_flag decides whether a tap plays the video or toggles the row. Opening a row's
 * popup stores that row in poss, and every menu action reads it from there, so only one popup's
 * position is live at a time. Details run MediaMetaDataTask off the main thread on the modelVideo
 * field set just before it starts. Rename and delete change the file and media store first, then
 * call allVideos.refreshAllVideos.
 */
package com.welbevex.videosaver.hdvideodownloader.MainAdapterData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.VideoMetaData;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.ExoVideoPlayer;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.PasscodeActivity;
import com.welbevex.videosaver.hdvideodownloader.Fragment.AllVideos;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.constants;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;

import lib.folderpicker.FolderPicker;

/**
 * Rows of the AllVideos fragment; tap plays, long press selects, and the row menu runs play,
 * delete, details, share, rename, hide, copy and move (as FolderInVideosAdapter does for a folder).
 */
public class AllVideosAdapter extends RecyclerView.Adapter<AllVideosAdapter.ViewHolder> {
    /**
     * Keys are adapter positions and only selected rows have a key, because deselecting deletes
     * the key rather than storing false, so size() is the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    public ArrayList<Model_Video> videoList;
    public Activity mContext;
    public AllVideos allVideos;
    /**
     * Position of the row whose popup was opened last; showMorePopup sets it, and onMenuItemClick
     * and pickFolder read it.
     */
    public int poss;
    /**
     * Video whose details MediaMetaDataTask reads; it is set right before the task starts.
     */
    public Model_Video modelVideo;
    /**
     * The rename or details dialog shown last; their cancel and ok handlers dismiss through this
     * field, so opening another dialog repoints it.
     */
    public AlertDialog aDialog;
    /**
     * True while at least one row is selected; selectView recomputes it from the count and
     * removeSelection clears it.
     */
    public boolean multi_select_flag;

    public AllVideosAdapter(Activity mContext, ArrayList<Model_Video> videoList, AllVideos allVideos) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.allVideos = allVideos;
        this.mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_videos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Glide loads a frame from the local file and shows the player icon until it arrives or if
        // it fails.
        Glide.with(mContext).load(Uri.fromFile(new File(videoList.get(position).getStr_path()))).placeholder(R.drawable.video_player_icon).into(viewHolder.iv_image);
        viewHolder.video_fName.setText(videoList.get(position).getStr_title());
        try {
            // A duration that is null or not numeric throws here and falls back to getDuration(0).
            viewHolder.video_fDuration.setText(FolderInVideosAdapter.getDuration(Long.parseLong(videoList.get(position).getStr_duration())));
        } catch (Exception unused) {
            viewHolder.video_fDuration.setText(FolderInVideosAdapter.getDuration(0));
        }
        viewHolder.video_fSize.setText(FolderInVideosAdapter.humanReadableByteCount(Long.parseLong(videoList.get(position).getStr_size())));
        // SparseBooleanArray.get returns false for a missing key, so only stored positions show
        // the selection overlay; recycled rows are reset either way.
        viewHolder.select_layout.setVisibility(mSelectedItemsIds.get(position) ? View.VISIBLE : View.GONE);

        viewHolder.rl_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Once any row is selected, taps keep toggling rows instead of playing, until the
                // selection is empty again.
                if (multi_select_flag) {
                    toggleSelection(position);
                    return;
                }
                playVideo(position);
            }
        });

        viewHolder.rl_select.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                toggleSelection(position);
                // Returning true consumes the long press, so the click listener does not also run
                // and toggle the row back.
                return true;
            }
        });

        viewHolder.mOtherMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewHolder.showMorePopup(position);
            }
        });
    }

    public int getItemCount() {
        return videoList.size();
    }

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
            iv_image = view.findViewById(R.id.video_img_all_Videos);
            rl_select = view.findViewById(R.id.mainlayout_all_Videos);
            video_fName = view.findViewById(R.id.video_name_all_Videos);
            video_fDuration = view.findViewById(R.id.video_duration_all_Videos);
            video_fSize = view.findViewById(R.id.size_all_Videos);
            mPopMenu = view.findViewById(R.id.view_all_Videos);
            mOtherMenu = view.findViewById(R.id.menu_more_Videos);
            select_layout = view.findViewById(R.id.selection_bg_all_video);
        }

        public void showMorePopup(int position) {
            PopupMenu mPopup = new PopupMenu(new ContextThemeWrapper(mContext, R.style.MyPopupMenu), mPopMenu);
            mPopup.inflate(R.menu.avpopupmenu);
            mPopup.setOnMenuItemClickListener(this);
            mPopup.show();
            // The position is stored when the popup opens; menu clicks arrive later, so they
            // already see it.
            poss = position;
        }

        public boolean onMenuItemClick(MenuItem item) {
            int menuItemSelect = item.getItemId();
            if (menuItemSelect == R.id.av_play) {
                playVideo(poss);
            } else if (menuItemSelect == R.id.av_delete) {
                showDeleteConfirmDialog(videoList.get(poss), poss);
            } else if (menuItemSelect == R.id.av_details) {
                modelVideo = videoList.get(poss);
                new MediaMetaDataTask().execute();
            } else if (menuItemSelect == R.id.av_share) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoList.get(poss).getStr_path())));
                allVideos.startActivity(Intent.createChooser(sharingIntent, "Share Video !!!"));
            } else if (menuItemSelect == R.id.av_rename) {
                renameDialog(videoList.get(poss));
            } else if (menuItemSelect == R.id.av_hide) {
                // Hiding is allowed only after a passcode has been set ("isLogin" in "checkbox");
                // otherwise the passcode screen opens instead.
                boolean isLogin = mContext.getSharedPreferences("checkbox", Context.MODE_PRIVATE).getBoolean("isLogin", false);
                if (isLogin) {
                    // HideVideos takes a list, so the single row is wrapped in one.
                    ArrayList<Model_Video> toHide = new ArrayList<>();
                    toHide.add(videoList.get(poss));
                    allVideos.HideVideos(toHide);
                    Toast.makeText(mContext, "Successfully Hide Video", Toast.LENGTH_LONG).show();
                } else {
                    allVideos.startActivity(new Intent(mContext, PasscodeActivity.class));
                    Toast.makeText(mContext, "Please Set Pin Lock & Security Question", Toast.LENGTH_LONG).show();
                }
            } else if (menuItemSelect == R.id.av_copy) {
                pickFolder(true);
            } else if (menuItemSelect == R.id.av_move) {
                pickFolder(false);
            }
            return false;
        }
    }

    public void playVideo(int position) {
        // Both flags are cleared before the player starts, so it opens this single path without
        // shuffle.
        constants.show_onappopen = false;
        mContext.getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE).edit().putBoolean("shufflevideoplay", false).commit();
        Intent intent = new Intent(mContext, ExoVideoPlayer.class);
        intent.putExtra("videoPath", videoList.get(position).getStr_path());
        allVideos.startActivity(intent);
    }

    /**
     * AllVideos.onActivityResult reads the row and the mode (ischeck true = copy) back from
     * "checkcopymove".
     */
    public void pickFolder(boolean isCopy) {
        // commit writes synchronously, so the row index and mode are stored before FolderPicker
        // returns to the fragment with request code 0.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("checkcopymove", Context.MODE_PRIVATE).edit();
        editor.putInt("arryIndex", poss);
        editor.putBoolean("ischeck", isCopy);
        editor.commit();
        allVideos.startActivityForResult(new Intent(mContext, FolderPicker.class), 0);
    }

    public void renameDialog(final Model_Video videos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.rename_dialog, null);
        final EditText editText = view.findViewById(R.id.rename_edit);
        TextView cancel = view.findViewById(R.id.rename_cancel);
        TextView rename = view.findViewById(R.id.rename_ok);

        // The field starts with the full file name, extension included, with the cursor at its
        // end.
        final File originalFile = new File(videos.getStr_path());
        final String oldName = originalFile.getName();
        editText.setText(oldName);
        editText.setSelection(editText.getText().length());
        editText.requestFocus();

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: empty name, unchanged name, existing target, then the
                // rename itself. For example, "clip.mp4" left as "clip.mp4" just closes the dialog
                // without touching the disk, and a failed renameTo keeps the dialog open with an
                // error.
                String name = editText.getText().toString().trim();
                // The new file stays in the same folder as the original.
                File newFile = new File(originalFile.getParent(), name);
                if (name.isEmpty()) {
                    editText.setError("Invalid input");
                    return;
                } else if (name.equals(oldName)) {
                    aDialog.dismiss();
                    return;
                } else if (newFile.exists()) {
                    editText.setError("File name already exists");
                    return;
                } else if (!originalFile.renameTo(newFile)) {
                    editText.setError("Invalid format");
                    return;
                }
                // The list is rebuilt from the media store, so its row follows the file.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, newFile.getPath());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                // Only media store rows whose DATA equals the old path are updated to the new path
                // and display name.
                mContext.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                        MediaStore.Video.Media.DATA + "=?", new String[]{originalFile.getPath()});
                aDialog.dismiss();
                allVideos.refreshAllVideos();
            }
        });
        builder.setView(view);
        builder.setCancelable(true);
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * The video and position are captured when the dialog is built and used when Yes is pressed.
     */
    public void showDeleteConfirmDialog(final Model_Video videos, final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme).create();
        alertDialog.setTitle("Delete Video");
        alertDialog.setMessage("Are You Sure Want To Delete Video?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The row leaves the list only when the file exists and the fragment reports its
                // media store deletion succeeded; otherwise the failure toast shows and the list
                // is unchanged.
                if (new File(videos.getStr_path()).exists() && allVideos.deleteVideoFromMediaStore(videos.getStr_path())) {
                    videoList.remove(position);
                    Toast.makeText(mContext, "Video Delete Successfully...", Toast.LENGTH_SHORT).show();
                    allVideos.refreshAllVideos();
                } else {
                    Toast.makeText(mContext, "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
                }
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

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * A fresh array drops every selected position at once; the fragment is told afterwards so its
     * menu sees the cleared flag.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
        multi_select_flag = false;
        allVideos.BottomMenuHandlar();
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Example: selecting rows 2 and 5 gives a count of 2; toggling 5 removes its key and leaves 1;
     * toggling 2 leaves 0, which clears multi_select_flag and returns taps to playing.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, true);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
        multi_select_flag = getSelectedCount() > 0;
        allVideos.BottomMenuHandlar();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Reads the file's metadata in the background, then shows the details dialog on the main
     * thread.
     */
    class MediaMetaDataTask extends AsyncTask<Void, Void, VideoMetaData> {

        public VideoMetaData doInBackground(Void... voids) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(modelVideo.getStr_path());
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoDimension = null;
                // The dimension is height first, e.g. height 1080 and width 1920 give "1080 X
                // 1920", and it stays null when either value is missing.
                if (height != null && width != null) {
                    videoDimension = height + " X " + width;
                }
                // Any exception here, including a duration that cannot be parsed, makes the task
                // return null.
                VideoMetaData data = new VideoMetaData(FolderInVideosAdapter.getDuration(Integer.parseInt(time)), title, mimeType, videoDimension, FolderInVideosAdapter.humanReadableByteCount(Long.parseLong(modelVideo.getStr_size())));
                return data;
            } catch (Exception e) {
                return null;
            } finally {
                // release runs on every path, and its own exception is ignored so it cannot
                // replace the result.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }

        public void onPostExecute(VideoMetaData videoMetaData) {
            // A null result shows no dialog and no message.
            if (videoMetaData == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.vdetaildialog, null);
            ((TextView) view.findViewById(R.id.vDialog_Fname)).setText(modelVideo.getStr_title());
            ((TextView) view.findViewById(R.id.vDialog_Duration)).setText(videoMetaData.getVideoDuration());
            ((TextView) view.findViewById(R.id.vDialog_Location)).setText(modelVideo.getStr_path());
            ((TextView) view.findViewById(R.id.vDialog_Size)).setText(videoMetaData.getFileSize());
            ((TextView) view.findViewById(R.id.vDialog_Format)).setText(FilenameUtils.getExtension(modelVideo.getStr_path()));
            ((TextView) view.findViewById(R.id.vDialog_resol)).setText(videoMetaData.getVideoDimension());
            view.findViewById(R.id.vDialog_Cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    aDialog.dismiss();
                }
            });
            builder.setView(view);
            builder.setCancelable(true);
            aDialog = builder.create();
            aDialog.show();
        }
    }
}
