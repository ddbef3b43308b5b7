/*
 * Lists download qualities for the browser activity, one row per label in mList, fetches each
 * row's file size in the background and reports the user's pick through RecyclerCallBack. One
 * constructor takes a map whose values are the URLs to size, and the other takes a list of
 * VideoEntityJson whose url fields are used; either way the row position indexes the URL source.
 * Binding calls getFileSize, which starts one AsyncTask per bind, reads the content length and
 * formats it with getHumanReadableSize. Row and button clicks get QualityListItem listeners, and
 * onItemClick turns a position and title into the code handed to the callback.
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

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class QualityListAdapter extends RecyclerView.Adapter<QualityListAdapter.QualityListHolder> {

    /**
     * Set only by the second constructor; when it is non-null, each row's size comes from the url
     * of the entry at the same position.
     */
    List<VideoEntityJson> videoEntityJsonList;
    /**
     * Set only by the first constructor; its values are read as URLs by row position, in the map's
     * iteration order.
     */
    HashMap<String, String> hashMap;
    /**
     * Row labels, whose size is the item count, so the URL source must have at least as many
     * entries or binding a row throws.
     */
    private ArrayList<String> mList;
    private SearchActivityDataaa browserkActivity;
    private RecyclerCallBack mCallBack;
    /**
     * Chooses how onItemClick builds its code, and must not be null because equalsIgnoreCase is
     * called on it.
     */
    private String mTag;

    public QualityListAdapter(SearchActivityDataaa activity, HashMap<String, String> hashMap, ArrayList<String> list, String tag, RecyclerCallBack callBack) {
        browserkActivity = activity;
        mList = list;
        mCallBack = callBack;
        mTag = tag;
        this.hashMap = hashMap;
    }

    public QualityListAdapter(SearchActivityDataaa activity, ArrayList<String> list, List<VideoEntityJson> videoEntityJsonList, String tag, RecyclerCallBack callBack) {
        browserkActivity = activity;
        mList = list;
        mCallBack = callBack;
        mTag = tag;
        this.videoEntityJsonList = videoEntityJsonList;
    }

    @Override
    public QualityListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QualityListHolder(LayoutInflater.from(browserkActivity).inflate(R.layout.item_quality_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final QualityListHolder holder, final int position) {
        final String title = mList.get(position);

        if (hashMap != null) {
            // The values are copied into a list so the row position can index them.
            ArrayList listOfValue = new ArrayList<>(hashMap.values());
            Objects.toString(hashMap.values());
            getFileSize((String) listOfValue.get(position), holder.mTvSize, browserkActivity);
        }

        if (videoEntityJsonList != null) {
            // The position must also be a valid index into videoEntityJsonList.
            getFileSize(videoEntityJsonList.get(position).url, holder.mTvSize, browserkActivity);
        }
        holder.mTvTitle.setText(title);
        // onClicks
        holder.itemview.setOnClickListener(new QualityListItem(QualityListAdapter.this, position, title));
        holder.mImgIcDownload.setOnClickListener(new QualityListItem(QualityListAdapter.this, position, title));

    }

    /**
     * Fetches a URL's size off the main thread and writes it into the given TextView once it is
     * known; each bind starts a new request.
     */
    public void getFileSize(String url, TextView view, Activity activity) {
        // A recycled row drops the size it showed and takes only the answer for its own url.
        view.setText("");
        view.setTag(url);
        new AsyncTask<Void, Void, Long>() {
            public Long doInBackground(Void... voids) {
                try {
                    // For a URL that is not HTTP, the cast below throws, the catch takes over and
                    // the result is 0.
                    URLConnection connection = new URL(url).openConnection();
                    // getContentLengthLong returns -1 when the server sends no length.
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
     * With tag_vimeo in any letter case, the callback gets the row position as text, so the third
     * row sends "2"; any other tag sends the row's label.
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
     * Keeps the views of one item_quality_list row, so binding does not search the layout again.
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
     * Divides by the largest binary unit the size reaches: 500 passes 500.0 to app_size_b, 1536
     * passes 1.5 to app_size_kib, 5242880 passes 5.0 to app_size_mib, and 1073741824 or more goes
     * to app_size_gib; a null context gives "".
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
     * Receives the code that onItemClick builds for the chosen row.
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
