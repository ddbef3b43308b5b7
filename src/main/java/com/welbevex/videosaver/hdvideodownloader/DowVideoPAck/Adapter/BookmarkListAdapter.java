/*
 * Shows bookmarks as rows from two parallel lists, URLs and titles, matched by index. Opening a
 * row, either by tapping it or through the menu's search item, stores the URL and a flag in the
 * "saveurlcheck" preferences and finishes the hosting activity, first starting
 * SearchActivityDataaa when the static HomeBrowserAc.checkbookhistory is true. Deleting removes
 * the entry from both lists, clears the SharedPreferences passed to the constructor, and re-saves
 * each remaining entry as JSON arrays in the "PREFERENCES_BOOKMARK" file through saveBookmark.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.HomeBrowserAc;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.ViewHolder> {

    /**
     * Must stay the same length as listTitle and aligned by index; getItemCount counts this list
     * while binding also reads listTitle at the same position.
     */
    public ArrayList<String> listUrl;
    public ArrayList<String> listTitle;
    public FragmentActivity activity;
    /**
     * The preferences cleared on delete; the caller chooses which file this is.
     */
    public SharedPreferences prefs;

    public BookmarkListAdapter(FragmentActivity activity, ArrayList<String> listURL, ArrayList<String> listTitle, SharedPreferences shared) {
        listUrl = listURL;
        this.listTitle = listTitle;
        this.activity = activity;
        prefs = shared;
    }

    @Override
    public BookmarkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_history_list_item, parent, false);
        return new BookmarkListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkListAdapter.ViewHolder holder, final int position) {

        String dataTitle = listTitle.get(position);
        String DataUrl = listUrl.get(position);
        holder.textTitle.setText(listTitle.get(position));
        holder.textURL.setText(listUrl.get(position));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // commit() writes synchronously, so the URL and flag are stored before the
                // activity is finished.
                String url = listUrl.get(position);
                final SharedPreferences urlPrefs = activity.getSharedPreferences("saveurlcheck", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = urlPrefs.edit();
                editor.putBoolean("mybbbhhhcheck", true);
                editor.putString("myurlcheck", url);
                editor.commit();

                // When the flag is false the activity only finishes; when true,
                // SearchActivityDataaa is started first and then the activity finishes.
                final boolean back_Check = HomeBrowserAc.checkbookhistory;
                if (!back_Check) {
                    activity.finish();
                } else if (back_Check) {
                    Intent intent = new Intent(activity, SearchActivityDataaa.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });

        holder.linearLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme wrapper applies R.style.MyPopupMenu to the popup.
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(activity, R.style.MyPopupMenu), v);
                popup.inflate(R.menu.popup_filter);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.popup_search:
                                // Same steps as tapping the row.
                                String url = listUrl.get(position);
                                final SharedPreferences urlPrefs = activity.getSharedPreferences("saveurlcheck", Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = urlPrefs.edit();
                                editor.putBoolean("mybbbhhhcheck", true);
                                editor.putString("myurlcheck", url);
                                editor.commit();

                                final boolean back_Check = HomeBrowserAc.checkbookhistory;
                                if (!back_Check) {
                                    activity.finish();
                                } else if (back_Check) {
                                    Intent intent = new Intent(activity, SearchActivityDataaa.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                                return true;
                            case R.id.popup_delete:
                                String saveUrl = listUrl.get(position);
                                String saveTitle = listTitle.get(position);
                                // Both lists lose the same index, so URLs and titles stay paired.
                                listUrl.remove(position);
                                listTitle.remove(position);

                                // Clears every key in the constructor's preferences before the
                                // loop below writes the remaining entries through saveBookmark.
                                prefs.edit().clear().apply();


                                // Walks from the last entry to the first, and saveBookmark
                                // appends, so the stored order is the reverse of the list: after
                                // deleting B from [A, B, C], C is saved before A, giving ["C",
                                // "A"] if the bookmark file started empty.
                                for (int i = listTitle.size() - 1; i >= 0; i--) {
                                    saveBookmark(activity, listUrl.get(i), listTitle.get(i));
                                }

                                // Rebinds every row, which also refreshes the position each click
                                // listener captured; without it, rows after the removed one would
                                // act on the wrong index.
                                notifyDataSetChanged();

                                return true;
                            default:
                                return false;
                        }

                    }

                });
                popup.show();
            }
        });
    }

    /**
     * Reads the URL and title JSON arrays from "PREFERENCES_BOOKMARK"; if both exist, it appends
     * the pair only when the URL is not already stored, so a duplicate URL is skipped along with
     * its title. If either key is missing, both are overwritten with one-element arrays, e.g.
     * ["u"] and ["t"].
     */
    public void saveBookmark(FragmentActivity context, String url, String title) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES_BOOKMARK", Context.MODE_PRIVATE);
        String jsonBUrl = prefs.getString("bookmarkUrl", null);
        String jsonBTitle = prefs.getString("bookmarkTitle", null);
        if (jsonBUrl != null && jsonBTitle != null) {
            Gson gson = new Gson();
            ArrayList<String> savedBUrl = gson.fromJson(jsonBUrl, new TypeToken<ArrayList<String>>() {
            }.getType());
            ArrayList<String> savedBTitle = gson.fromJson(jsonBTitle, new TypeToken<ArrayList<String>>() {
            }.getType());
            if (!savedBUrl.contains(url)) {
                savedBUrl.add(url);
                // Adding to both lists together keeps title i matched to URL i.
                savedBTitle.add(title);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                String jsonFinalUrl = new Gson().toJson(savedBUrl);
                String jsonFinalTitle = new Gson().toJson(savedBTitle);
                prefsEditor.putString("bookmarkUrl", jsonFinalUrl);
                prefsEditor.putString("bookmarkTitle", jsonFinalTitle);
                // apply() updates memory at once, so the next saveBookmark call in the delete loop
                // reads the lists just written.
                prefsEditor.apply();
            }
        } else {
            ArrayList<String> savedBUrl = new ArrayList<>();
            ArrayList<String> savedBTitle = new ArrayList<>();
            savedBUrl.add(url);
            savedBTitle.add(title);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            String jsonF_url = new Gson().toJson(savedBUrl);
            String jsonF_title = new Gson().toJson(savedBTitle);
            prefsEditor.putString("bookmarkUrl", jsonF_url);
            prefsEditor.putString("bookmarkTitle", jsonF_title);
            prefsEditor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return listUrl.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public TextView textTitle;
        public ImageView imageIcon;
        public TextView textURL;
        public LinearLayout linearLayoutMore;

        ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.bookmark_history_item_Layout);
            textTitle = itemView.findViewById(R.id.bookmark_history_item_title);
            imageIcon = itemView.findViewById(R.id.bookmark_history_item_img);
            textURL = itemView.findViewById(R.id.bookmark_history_item_url);
            linearLayoutMore = itemView.findViewById(R.id.linearLayout_more);

        }
    }


}
