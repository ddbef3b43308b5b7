/*
 * Fills a grid whose first cells come from the applist entries, each shown with a remotely loaded
 * image and its description, followed by fixed shortcut tiles with bundled icons and titles from
 * txtTitle. Which fixed tiles appear depends on comparing the current time with constants.time2:
 * before it six tiles are drawn, from then on eleven. The cell count is the sum of both list
 * sizes, and getView builds a new cell on every call.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbevex.videosaver.hdvideodownloader.AppVersion;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.constants;

import java.util.ArrayList;

public class ScreenGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Titles for the fixed tiles, read by offset past the end of applist; its size also sets how
     * many cells follow the app entries.
     */
    private final ArrayList<String> txtTitle;
    /**
     * Raw list whose elements are cast to AppVersion; they fill positions 0 to size minus 1.
     */
    private final ArrayList applist;


    public ScreenGridAdapter(Context c, ArrayList<String> text, ArrayList applist) {
        mContext = c;
        txtTitle = text;
        this.applist = applist;
    }

    @Override
    public int getCount() {
        // Example: 3 app entries and 11 titles give 14 cells, positions 0 to 13.
        return txtTitle.size() + applist.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is offered; cells are built from their position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            grid = new View(mContext);
            // Inflating with a null parent means the layout params of the XML root are not applied
            // by this call.
            grid = inflater.inflate(R.layout.grid_screen_item, null);
            TextView textView = (TextView) grid.findViewById(R.id.grid_text);
            ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);

            long currentTime = System.currentTimeMillis();

            // Positions below applist.size() are app entries; Glide scales the image to 100 by
            // 100, crops it and shows app_android while loading or on failure.
            if (applist != null && applist.size() > 0 && position < applist.size()) {
                AppVersion appVersion = (AppVersion) applist.get(position);
                Glide.with(mContext).load(appVersion.getImage_link()).override(100, 100).centerCrop().placeholder(R.drawable.app_android).error(R.drawable.app_android).into(imageView);
                textView.setText(appVersion.getDesc());
            }
            // Fixed tiles start at index applist.size(), and tile k takes txtTitle.get(k).
            // Example: with 3 app entries, position 5 is tile 2, drawn as the settings icon before
            // time2 and as the facebook icon afterwards.
            if (currentTime < constants.time2) {
                if (position == applist.size()) {
                    imageView.setImageResource(R.drawable.whats);
                    textView.setText(txtTitle.get(0));
                }
                if (position == applist.size() + 1) {
                    imageView.setImageResource(R.drawable.vimeo);
                    textView.setText(txtTitle.get(1));
                }
                if (position == applist.size() + 2) {
                    imageView.setImageResource(R.drawable.btn_settings);
                    textView.setText(txtTitle.get(2));
                }
                if (position == applist.size() + 3) {
                    imageView.setImageResource(R.drawable.downloads);
                    textView.setText(txtTitle.get(3));
                }
                if (position == applist.size() + 4) {
                    imageView.setImageResource(R.drawable.shapes);
                    textView.setText(txtTitle.get(4));
                }
                if (position == applist.size() + 5) {
                    imageView.setImageResource(R.drawable.history);
                    textView.setText(txtTitle.get(5));
                }

            } else {
                // The eleven-tile set inserts the facebook, instagram, pinterest, twitter and
                // tiktok tiles after vimeo, moving settings, downloads, shapes and history to
                // tiles 7 to 10.
                if (position == applist.size()) {
                    imageView.setImageResource(R.drawable.whats);
                    textView.setText(txtTitle.get(0));
                }
                if (position == applist.size() + 1) {
                    imageView.setImageResource(R.drawable.vimeo);
                    textView.setText(txtTitle.get(1));
                }
                if (position == applist.size() + 2) {
                    imageView.setImageResource(R.drawable.facebook);
                    textView.setText(txtTitle.get(2));
                }
                if (position == applist.size() + 3) {
                    imageView.setImageResource(R.drawable.instagram);
                    textView.setText(txtTitle.get(3));
                }
                if (position == applist.size() + 4) {
                    imageView.setImageResource(R.drawable.btn_pinterest);
                    textView.setText(txtTitle.get(4));
                }
                if (position == applist.size() + 5) {
                    imageView.setImageResource(R.drawable.btn_twitter);
                    textView.setText(txtTitle.get(5));
                }
                if (position == applist.size() + 6) {
                    imageView.setImageResource(R.drawable.btn_tiktok);
                    textView.setText(txtTitle.get(6));
                }
                if (position == applist.size() + 7) {
                    imageView.setImageResource(R.drawable.btn_settings);
                    textView.setText(txtTitle.get(7));
                }
                if (position == applist.size() + 8) {
                    imageView.setImageResource(R.drawable.downloads);
                    textView.setText(txtTitle.get(8));
                }
                if (position == applist.size() + 9) {
                    imageView.setImageResource(R.drawable.shapes);
                    textView.setText(txtTitle.get(9));
                }
                if (position == applist.size() + 10) {
                    imageView.setImageResource(R.drawable.history);
                    textView.setText(txtTitle.get(10));
                }
            }
        } else {
            // A recycled cell would keep its old position's icon and title, so a new one is made.
            grid = getView(position, null, parent);
        }

        // A position matching no branch returns the inflated layout with its default image and
        // text.
        return grid;
    }
}
