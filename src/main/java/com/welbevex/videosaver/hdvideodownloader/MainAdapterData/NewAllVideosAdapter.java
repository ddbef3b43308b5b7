/*
 * Binds Model_Video rows to the adapter_all_videos layout for the VideoAllData screen, with the
 * per-row menu hidden. Selection works as in AllVideosAdapter: mSelectedItemsIds keyed by
 * position, multi_select_flag turning taps into toggles, and videoAllData.BottomMenuHandlar called
 * after every change. Outside selection, a tap opens VideoViewActivity with the tapped path, the
 * whole list and the tapped index.
 */
package com.welbevex.videosaver.hdvideodownloader.MainAdapterData;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoAllData;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoViewActivity;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * VideoAllData's rows: tap plays (or toggles the row while selecting), long press selects.
 * Selection as in FolderInVideosAdapter.
 */
public class NewAllVideosAdapter extends RecyclerView.Adapter<NewAllVideosAdapter.ViewHolder> {
    /**
     * Only selected positions have a key, so size() counts the selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    public Context mContext;
    public ArrayList<Model_Video> videoList;
    public VideoAllData videoAllData;
    /**
     * True while any row is selected; while it is set, taps toggle rows instead of playing.
     */
    public boolean multi_select_flag = false;

    public NewAllVideosAdapter(Context mContext, ArrayList<Model_Video> videoList, VideoAllData videoAllData) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.videoAllData = videoAllData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_videos, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Model_Video video = videoList.get(position);
        Glide.with(mContext).load(Uri.fromFile(new File(video.getStr_path()))).placeholder(R.drawable.video_player_icon).into(viewHolder.iv_image);
        viewHolder.video_name.setText(video.getStr_title());
        try {
            // A duration that is null or not numeric throws and shows getDuration(0) instead.
            viewHolder.video_duration.setText(FolderInVideosAdapter.getDuration(Long.parseLong(video.getStr_duration())));
        } catch (Exception unused) {
            viewHolder.video_duration.setText(FolderInVideosAdapter.getDuration(0));
        }
        // Sizes are formatted by Android's Formatter here, not by FolderInVideosAdapter's byte
        // formatter.
        viewHolder.video_size.setText(Formatter.formatFileSize(mContext, Long.parseLong(video.getStr_size())));
        // This screen has no row popup, so the more button from the shared layout is hidden.
        viewHolder.menu_more.setVisibility(View.GONE);
        viewHolder.select_layout.setVisibility(mSelectedItemsIds.get(position) ? View.VISIBLE : View.GONE);

        viewHolder.rl_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (multi_select_flag) {
                    toggleSelection(position);
                    return;
                }
                // Shuffle is turned off before the player opens on the tapped video.
                mContext.getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE).edit().putBoolean("shufflevideoplay", false).commit();
                Intent intent = new Intent(videoAllData, VideoViewActivity.class);
                intent.putExtra("videoItem", videoList.get(position).getStr_path());
                // The list goes as one extra, with the tapped index under "posss" next to the path
                // under "videoItem".
                intent.putExtra("videoList", videoList);
                intent.putExtra("posss", position);
                videoAllData.startActivity(intent);
            }
        });
        viewHolder.rl_select.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                toggleSelection(position);
                // Returning true consumes the long press, so the tap listener does not also run.
                return true;
            }
        });
    }

    public int getItemCount() {
        return videoList.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
        multi_select_flag = false;
        videoAllData.BottomMenuHandlar();
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Deselecting deletes the key, so that getSelectedCount reaches 0 and multi_select_flag clears
     * when the last row is deselected.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
        multi_select_flag = getSelectedCount() > 0;
        videoAllData.BottomMenuHandlar();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv_image;
        RelativeLayout rl_select;
        TextView video_name;
        TextView video_duration;
        TextView video_size;
        View menu_more;
        FrameLayout select_layout;

        public ViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.video_img_all_Videos);
            rl_select = view.findViewById(R.id.mainlayout_all_Videos);
            video_name = view.findViewById(R.id.video_name_all_Videos);
            video_duration = view.findViewById(R.id.video_duration_all_Videos);
            video_size = view.findViewById(R.id.size_all_Videos);
            menu_more = view.findViewById(R.id.menu_more_Videos);
            select_layout = view.findViewById(R.id.selection_bg_all_video);
        }
    }
}
