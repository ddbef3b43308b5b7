/*
 * Shows saved browsing entries as a list of title and URL rows and lets the user reopen or delete
 * them. Tapping a row, or picking the search item in its popup menu, writes the chosen URL and a
 * flag into the "saveurlcheck" preferences and then leaves the current activity, opening
 * SearchActivityDataaa first when HomeBrowserAc.checkbookhistory is set, so the next screen can
 * read that URL. Deleting removes the entry from both parallel lists, clears the given preferences
 * and writes the remaining entries back through saveHistory, which appends one pair at a time to
 * JSON arrays.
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

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {
    /**
     * Parallel lists where index i of listUrl and of listTitle describe the same entry, so every
     * removal touches both and getItemCount relies on listUrl alone.
     */
    public ArrayList<String> listUrl;
    public ArrayList<String> listTitle;
    public FragmentActivity activity;
    /**
     * Preferences cleared in full when an entry is deleted, just before the remaining entries are
     * written again through saveHistory.
     */
    public SharedPreferences prefs;

    public HistoryListAdapter(FragmentActivity activity, ArrayList<String> listUrl, ArrayList<String> listTitle, SharedPreferences prefs) {
        this.listUrl = listUrl;
        this.listTitle = listTitle;
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_history_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.textTitle.setText(listTitle.get(position));

        holder.textURL.setText(listUrl.get(position));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the value captured at bind time; the notifyDataSetChanged after a
                // delete rebinds every row, so these listeners are replaced with ones holding the
                // new positions.
                String myurl = listUrl.get(position);

                SharedPreferences.Editor editor = activity.getSharedPreferences("saveurlcheck", Context.MODE_PRIVATE).edit();
                editor.putBoolean("mybbbhhhcheck", true);
                editor.putString("myurlcheck", myurl);
                // commit writes synchronously, so the URL and flag are stored before this activity
                // finishes or the next one starts and reads them.
                editor.commit();

                // When checkbookhistory is false the activity only finishes; when true
                // SearchActivityDataaa is started first, and the else-if test always holds once
                // reached.
                if (!HomeBrowserAc.checkbookhistory) {
                    activity.finish();
                } else if (HomeBrowserAc.checkbookhistory) {
                    activity.startActivity(new Intent(activity, SearchActivityDataaa.class));
                    activity.finish();
                }
            }
        });

        holder.linearLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wrapping the activity in a ContextThemeWrapper makes the popup take the
                // R.style.MyPopupMenu style.
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(activity, R.style.MyPopupMenu), view);
                // Inflating the Popup using xml file

                popup.inflate(R.menu.popup_filter);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {

                            case R.id.popup_delete:
                                String str = listUrl.get(position);
                                String str2 = listTitle.get(position);

                                // Both lists shrink at the same index so they stay aligned.
                                listUrl.remove(position);
                                listTitle.remove(position);

                                // If prefs is the PREFERENCES_HISTORY file that saveHistory uses,
                                // clearing it leaves no stored arrays, so the first saveHistory
                                // call below takes its fresh-list branch and later calls append.
                                prefs.edit().clear().apply();

                                // Walking from the last index down to 0 and appending each time
                                // stores the entries in reverse of the list's order: with [A, B,
                                // C] and B deleted, the loop saves C then A, giving stored [C, A].
                                // When the last entry is deleted the loop does not run and nothing
                                // is written back.
                                for (int i = listTitle.size() - 1; i >= 0; i--) {
                                    saveHistory(activity, listUrl.get(i), listTitle.get(i));
                                }

                                // A full refresh rather than notifyItemRemoved, so every row is
                                // rebound with its new index.
                                notifyDataSetChanged();

                                return true;
                            // Same hand-off as tapping the row itself.
                            case R.id.popup_search:
                                String myurl = listUrl.get(position);

                                SharedPreferences.Editor editor = activity.getSharedPreferences("saveurlcheck", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("mybbbhhhcheck", true);
                                editor.putString("myurlcheck", myurl);
                                editor.commit();

                                if (!HomeBrowserAc.checkbookhistory) {
                                    activity.finish();
                                } else if (HomeBrowserAc.checkbookhistory) {
                                    activity.startActivity(new Intent(activity, SearchActivityDataaa.class));
                                    activity.finish();
                                }
                                return true;
                            default:
                                // Menu items other than delete and search are not consumed.
                                return false;
                        }
                    }
                });

                popup.show();
            }
        });
    }

    /**
     * Appends one url and title pair to the JSON string arrays kept under historyUrl and
     * historyTitle in the PREFERENCES_HISTORY file.
     */
    public void saveHistory(FragmentActivity activity, String url, String title) {
        SharedPreferences prefs = activity.getSharedPreferences("PREFERENCES_HISTORY", Context.MODE_PRIVATE);

        String urlData = prefs.getString("historyUrl", null);
        String titleData = prefs.getString("historyTitle", null);

        // Both arrays must exist to be extended; if either key is missing, the else branch
        // restarts both with only this entry, dropping what the other key held. Example: stored
        // ["a"] and ["A"], saving ("b", "B") gives ["a", "b"] and ["A", "B"].
        if (urlData != null && titleData != null) {
            Gson gson = new Gson();

            ArrayList<String> ListUrlData = gson.fromJson(urlData, new TypeToken<ArrayList<String>>() {
            }.getType());

            ArrayList<String> ListTitleData = gson.fromJson(titleData, new TypeToken<ArrayList<String>>() {
            }.getType());

            ListUrlData.add(url);
            ListTitleData.add(title);

            SharedPreferences.Editor editor = prefs.edit();

            Gson gson2 = new Gson();

            String urlData2 = gson2.toJson(ListUrlData);
            editor.putString("historyUrl", urlData2);

            Gson gson3 = new Gson();

            String titleData2 = gson3.toJson(ListTitleData);
            editor.putString("historyTitle", titleData2);
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new strings, so the next saveHistory call in the delete loop reads them.
            editor.apply();
        } else {
            ArrayList<String> ListUrlData = new ArrayList<>();
            ArrayList<String> ListTitleData = new ArrayList<>();
            ListUrlData.add(url);
            ListTitleData.add(title);
            SharedPreferences.Editor editor = prefs.edit();

            Gson gson2 = new Gson();

            String urlData2 = gson2.toJson(ListUrlData);
            editor.putString("historyUrl", urlData2);

            Gson gson3 = new Gson();

            String titleData2 = gson3.toJson(ListTitleData);
            editor.putString("historyTitle", titleData2);
            editor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return listUrl.size();
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated so binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTitle, textURL;
        public ImageView imageIcon;
        public LinearLayout linearLayoutMore;
        public RelativeLayout mainLayout;

        ViewHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.bookmark_history_item_img);
            textTitle = itemView.findViewById(R.id.bookmark_history_item_title);
            textURL = itemView.findViewById(R.id.bookmark_history_item_url);
            mainLayout = itemView.findViewById(R.id.bookmark_history_item_Layout);
            linearLayoutMore = itemView.findViewById(R.id.linearLayout_more);

        }
    }
}
