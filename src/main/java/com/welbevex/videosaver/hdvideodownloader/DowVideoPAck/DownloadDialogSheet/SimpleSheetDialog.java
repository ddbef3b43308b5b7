/*
 * Manages a two-stage download sheet for the browser activity. createListSheet builds a preload
 * sheet with a progress bar, stores its views in static fields and returns it for the caller to
 * show. showListSheet_vimeo later replaces it with a quality list, or turns it into a retry
 * message. Because showListSheet_vimeo reads those static fields, createListSheet has to run
 * first, and only the most recently created preload sheet is tracked. Picks from the list reach
 * BSCallBack through a QualityListAdapter built from VideoEntityJson entries.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class SimpleSheetDialog {

    /**
     * Static views of the latest preload sheet, shared by createListSheet and showListSheet_vimeo;
     * each createListSheet call replaces all of them.
     */
    public static LinearLayout bottomSheetList, bottomSheetPreLoad;
    public static ProgressBar progressBar;
    public static TextView progressText, tvTitleLayoutDownloadSheetList, tvDurationDownloadSheetList;
    public static RecyclerView recyclerDownloadSheetList;
    /**
     * The preload dialog itself, which showListSheet_vimeo dismisses once a non-empty list
     * arrives.
     */
    public static BottomSheetDialog sheetDialog;

    /**
     * Returns the dialog without showing it; the preload section starts visible and the list
     * section hidden.
     */
    public static Dialog createListSheet(Context context) {
        // create the bottom sheet dialog
        sheetDialog = new BottomSheetDialog(context);
        //declare the view
        sheetDialog.setContentView(R.layout.layout_simple_download_list2);

        bottomSheetList = sheetDialog.findViewById(R.id.bottom_sheet_list);
        bottomSheetPreLoad = sheetDialog.findViewById(R.id.bottom_sheet_preLoad);
        progressBar = sheetDialog.findViewById(R.id.progressBar);
        progressText = sheetDialog.findViewById(R.id.progressText);
        recyclerDownloadSheetList = sheetDialog.findViewById(R.id.recyclerDownloadSheetList);
        tvDurationDownloadSheetList = sheetDialog.findViewById(R.id.tvDurationDownloadSheetList);
        tvTitleLayoutDownloadSheetList = sheetDialog.findViewById(R.id.tvTitleLayoutDownloadSheetList);

        // Starting on the preload section lets the progress bar and text show while the quality
        // list is still unknown.
        bottomSheetPreLoad.setVisibility(View.VISIBLE);
        bottomSheetList.setVisibility(View.GONE);

        return sheetDialog;
    }

    //vimeo
    public static void showListSheet_vimeo(SearchActivityDataaa activity, String thumb, String title, ArrayList<String> list, List<VideoEntityJson> videoEntityJsonList, final String mTag, final BSCallBack listener) {
        //  create the bottom sheet dialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        // The list goes into a new dialog built from layout_simple_download_list1, not into the
        // preload dialog's own list section.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_simple_download_list1, null, false);
        bottomSheetDialog.setContentView(view);
        //declare the component
        TextView tvTitle = view.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        TextView tvDuration = view.findViewById(R.id.tvDurationDownloadSheetList);
        ImageView imgThumb = view.findViewById(R.id.imagethumb);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerDownloadSheetList);
        // set data
        Glide.with(activity).load(thumb)
                .placeholder(R.drawable.download_but1)
                .into(imgThumb);
        // A null or empty list means there is nothing to offer: the preload sheet stays open with
        // its spinner hidden and its text set to Try Again!, and the new dialog is never shown.
        if (list != null && list.size() > 0) {
            bottomSheetPreLoad.setVisibility(View.GONE);
            // Needs createListSheet to have run earlier, since sheetDialog and bottomSheetPreLoad
            // are otherwise null.
            sheetDialog.dismiss();
            tvTitle.setText(title);
            tvDuration.setText("");
            // create the adapter
            QualityListAdapter adapter = new QualityListAdapter(activity, list, videoEntityJsonList, mTag, new QualityListAdapter.RecyclerCallBack() {
                @Override
                public void onItemClicked(String videoUrl) {
                    // A pick does not dismiss this sheet, so onBsHidden runs only when the sheet
                    // is closed some other way.
                    listener.onDownloadClicked(videoUrl);
                }
            });
            // set data for recycler view
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            // bottom sheet dialog on dismiss listener
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface p1) {
                    listener.onBsHidden();
                }
            });
            if (!bottomSheetDialog.isShowing()) {
                bottomSheetDialog.show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setText("Try Again!");
        }
    }

    /**
     * onDownloadClicked gets whatever code the adapter reports for the chosen row, and onBsHidden
     * runs when the list sheet is dismissed.
     */
    public interface BSCallBack {
        /**
         * On download clicked.
         *
         * @param code the code
         */
        void onDownloadClicked(String code);

        /**
         * On bs hidden.
         */
        void onBsHidden();
    }

}
