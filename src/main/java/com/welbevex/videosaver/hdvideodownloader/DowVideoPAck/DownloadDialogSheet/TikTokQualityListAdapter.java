/*
 * Shows the quality choices on the TikTok screen as a list, one row per label, looks up each
 * choice's download size in the background and passes the chosen code to RecyclerCallBack. The
 * map-based constructor, used by the TikTok sheet, sizes the map's values as URLs; the
 * VideoEntityJson-based one sizes the entries' url fields. In both cases the row position picks
 * the URL. Each bind sets the label, starts getFileSize and attaches TikTokQualityListItem
 * listeners to the row and its button, while onItemClick converts a position and title into the
 * callback's code.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.TikTokActivity;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class TikTokQualityListAdapter extends RecyclerView.Adapter<TikTokQualityListAdapter.QualityListHolder> {

    /**
     * Filled only through the second constructor; each row sizes the url of the entry at its own
     * position.
     */
    List<VideoEntityJson> videoEntityJsonList;
    /**
     * Filled only through the first constructor; the row position indexes its values, read in the
     * map's iteration order, as URLs.
     */
    HashMap<String, String> hashMap;
    /**
     * Labels that set the row count, so whichever URL source is in use needs at least this many
     * entries.
     */
    private ArrayList<String> mList;
    private TikTokActivity tikTokActivity;
    private RecyclerCallBack mCallBack;
    /**
     * Decides the form of the code in onItemClick; a null tag makes the equalsIgnoreCase call
     * fail.
     */
    private String mTag;

    public TikTokQualityListAdapter(TikTokActivity activity, HashMap<String, String> hashMap, ArrayList<String> list, String tag, RecyclerCallBack callBack) {
        tikTokActivity = activity;
        mList = list;
        mCallBack = callBack;
        mTag = tag;
        this.hashMap = hashMap;
    }

    public TikTokQualityListAdapter(TikTokActivity activity, ArrayList<String> list, List<VideoEntityJson> videoEntityJsonList, String tag, RecyclerCallBack callBack) {
        tikTokActivity = activity;
        mList = list;
        mCallBack = callBack;
        mTag = tag;
        this.videoEntityJsonList = videoEntityJsonList;
    }

    @Override
    public QualityListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QualityListHolder(LayoutInflater.from(tikTokActivity).inflate(R.layout.item_quality_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final QualityListHolder holder, final int position) {
        final String title = mList.get(position);
        if (hashMap != null) {
            // Copying the values into a list makes them indexable by row position.
            ArrayList listOfValue = new ArrayList<>(hashMap.values());
            Objects.toString(hashMap.values());
            getFileSize((String) listOfValue.get(position), holder.mTvSize, tikTokActivity);
        }
        if (videoEntityJsonList != null) {
            // The row position has to be in range for videoEntityJsonList too.
            getFileSize(videoEntityJsonList.get(position).url, holder.mTvSize, tikTokActivity);
        }
        holder.mTvTitle.setText(title);
        // onClicks
        holder.itemview.setOnClickListener(new TikTokQualityListItem(TikTokQualityListAdapter.this, position, title));
        holder.mImgIcDownload.setOnClickListener(new TikTokQualityListItem(TikTokQualityListAdapter.this, position, title));

    }

    /**
     * Sizes a URL on a background thread and puts the formatted result into the row's size text;
     * every bind issues a fresh request.
     */
    public void getFileSize(String url, TextView view, Activity activity) {
        // A recycled row drops the size it showed and takes only the answer for its own url.
        view.setText("");
        view.setTag(url);
        new AsyncTask<Void, Void, Long>() {
            public Long doInBackground(Void... voids) {
                try {
                    // A URL whose connection is not HTTP fails the cast below, which the catch
                    // turns into 0.
                    URLConnection connection = new URL(url).openConnection();
                    // The result is -1 when the response has no content length.
                    long length = connection.getContentLengthLong();
                    ((HttpURLConnection) connection).disconnect();
                    return length;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure yields 0, which leaves the size text empty.
                    return 0L;
                }
            }

            public void onPostExecute(Long l) {
                super.onPostExecute(l);
                Log.d("SSSVVV--->", "===Value===" + l);
                // An unknown length (-1) shows no size either.
                if (l > 0 && url.equals(view.getTag())) {
                    view.setText(getHumanReadableSize(l, activity));
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * A tag equal to tag_vimeo, ignoring case, sends the position as text (the first row sends
     * "0"); every other tag sends the label shown in the row.
     */
    public final void onItemClick(final int position, final String title, View v) {
        if (mTag.equalsIgnoreCase("tag_vimeo"))
            mCallBack.onItemClicked(String.valueOf(position));
        else
            mCallBack.onItemClicked(title);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the title, size, button and row views of one item_quality_list row for reuse on every
     * bind.
     */
    public class QualityListHolder extends RecyclerView.ViewHolder {

        public TextView mTvTitle;
        public TextView mTvSize;
        public Button mImgIcDownload;
        public RelativeLayout itemview;

        public QualityListHolder(View view) {
            super(view);
            mTvTitle = (TextView) view.findViewById(R.id.tvQualityTitleItemList);
            mTvSize = (TextView) view.findViewById(R.id.tvSizeItemList);
            mImgIcDownload = (Button) view.findViewById(R.id.dVideobtn);
            itemview = view.findViewById(R.id.itemview);
        }
    }

    /**
     * Uses the largest binary unit the size reaches: 800 gives 800.0 with app_size_b, 2048 gives
     * 2.0 with app_size_kib, 3145728 gives 3.0 with app_size_mib, and anything from 1073741824 up
     * uses app_size_gib; without a context it returns "".
     */
    public String getHumanReadableSize(long size, Context context) {
        if (context == null) {
            return "";
        }
        if (size < 1024) {
            return String.format(context.getString(R.string.app_size_b), (double) size);
        } else if (size < Math.pow(1024.0d, 2.0d)) {
            return String.format(context.getString(R.string.app_size_kib), Double.valueOf(size / 1024.0d));
        } else if (size < Math.pow(1024.0d, 3.0d)) {
            return String.format(context.getString(R.string.app_size_mib), Double.valueOf(size / Math.pow(1024.0d, 2.0d)));
        } else {
            return String.format(context.getString(R.string.app_size_gib), Double.valueOf(size / Math.pow(1024.0d, 3.0d)));
        }
    }

    /**
     * Receives the code that onItemClick derives from the tapped row.
     */
    public interface RecyclerCallBack {
        /**
         * On item clicked.
         *
         * @param code the code
         */
        void onItemClicked(String code);
    }
}
