/*
 * Builds and shows download-choice bottom sheets over the browser or TikTok activity passed to the
 * constructor, and reports the user's choice and the sheet's dismissal through a BSCallBack. Each
 * show method creates its own BottomSheetDialog on that activity, inflates a layout, fills in the
 * title and a Glide-loaded thumbnail, and wires the dismiss listener to onBsHidden. The simple
 * sheet has one download button that passes back the duration. The list sheets hand the quality
 * labels and the URL map to QualityListAdapter or TikTokQualityListAdapter and pass back whatever
 * code the adapter reports. The two browser sheets also place the activity's already loaded native
 * ad when its isLoaded flag is 1.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.TikTokActivity;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * None of the show methods shows this fragment itself; each call builds a separate
 * BottomSheetDialog, so the only state kept between calls is the two activities and the last
 * button, ad wrapper and ad.
 */
public class BottomDialogSheet extends BottomSheetDialogFragment {
    /**
     * Download button of the most recent simple sheet; each showSimpleSheet call replaces it.
     */
    Button button;
    private SearchActivityDataaa browserkActivity;
    private TikTokActivity tikTokActivity;
    /**
     * Wrapper around the ad slot of the latest browser sheet; this class makes it visible only
     * after an ad view has been added to it.
     */
    private LinearLayout admobAdView;
    /**
     * Ad taken from the browser activity when its isLoaded flag is 1; this class only displays it
     * and never loads one.
     */
    private NativeAd nativeAd;

    /**
     * Either activity may be null, and a field is set only from a non-null argument, so
     * showSimpleSheet and showListSheet need the browser activity and showListSheetTikTok needs
     * the TikTok activity, or they fail on a null host.
     */
    public BottomDialogSheet(SearchActivityDataaa activity, TikTokActivity tiktok) {
        if (activity != null) {
            browserkActivity = activity;
        }
        if (tiktok != null) {
            tikTokActivity = tiktok;
        }
    }

    /**
     * Shows the single-button sheet; the duration is displayed only when it is non-empty, so a
     * null or empty value leaves the layout's own text in place.
     */
    public void showSimpleSheet(String title, String thumb, final String duration, final BSCallBack bsCallBack) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(browserkActivity);
        View view = browserkActivity.getLayoutInflater().inflate(R.layout.layout_download_sheet_simple, null, false);
        admobAdView = view.findViewById(R.id.admobll);
        bottomSheetDialog.setContentView(view);
        button = view.findViewById(R.id.imgIcDownload);
        ImageView imgThumb = view.findViewById(R.id.imgthumb);
        TextView tvTitle = view.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        TextView tvDuration = view.findViewById(R.id.tvDurationDownloadSheetList);
        tvTitle.setText(title);

        if (duration != null && !TextUtils.isEmpty(duration)) {
            tvDuration.setText(duration);
        }

        // Glide shows the download_but1 drawable until the thumbnail URL has loaded, and keeps it
        // if the load fails.
        Glide.with(browserkActivity).load(thumb).placeholder(R.drawable.download_but1).into(imgThumb);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty duration becomes "", so the callback never receives null; a
                // value such as "03:12" is passed unchanged.
                bsCallBack.onDownloadClicked(duration == null || duration.isEmpty() ? "" : duration);
                // Dismissing here also fires the dismiss listener below, so onBsHidden comes after
                // a download click just as it does after a swipe or outside tap.
                bottomSheetDialog.dismiss();
            }
        });

        // Runs for every way the sheet closes, which makes onBsHidden the one place to react to
        // the sheet going away.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface p1) {
                bsCallBack.onBsHidden();
            }
        });
        bottomSheetDialog.show();

        // The ad is placed after show(); an isLoaded value of 1 means the activity already holds a
        // native ad, and any other value only logs the flag and leaves the wrapper as the layout
        // declares it.
        if (browserkActivity.isLoaded == 1) {
            nativeAd = browserkActivity.nativeAd;
            FrameLayout frameLayout = view.findViewById(R.id.fl_adplaceholder);
            // Inflated with the placeholder as parent only for its layout params and left
            // unattached, because it is added explicitly once the placeholder has been cleared.
            NativeAdView adView = (NativeAdView) browserkActivity.getLayoutInflater().inflate(R.layout.admob_native_ad, frameLayout, false);
            browserkActivity.populateNativeAdView(nativeAd, adView, true);
            // Clearing first keeps exactly one ad view in the placeholder.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            admobAdView.setVisibility(View.VISIBLE);
        } else {
            Log.e("check52", "showSimpleSheet: " + browserkActivity.isLoaded);

        }

    }

    /**
     * Shows one row per entry of segment; the adapter reads the segmentSize values as URLs to show
     * each row's size, and the code of a tapped row (its position for tag_vimeo, its label
     * otherwise) goes to onDownloadClicked.
     */
    public void showListSheet(String title, String thumb, ArrayList<String> segment, HashMap<String, String> segmentSize, final String mTag, final BSCallBack listener) {

        //  create the bottom sheet dialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(browserkActivity);
        View view = browserkActivity.getLayoutInflater().inflate(R.layout.layout_simple_download_list1, null, false);
        admobAdView = view.findViewById(R.id.admobll);
        bottomSheetDialog.setContentView(view);

        //declare the component
        TextView tvTitle = view.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        ImageView imgThumb = view.findViewById(R.id.imagethumb);
        TextView tvDuration = view.findViewById(R.id.tvDurationDownloadSheetList);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerDownloadSheetList);

        // set data
        Glide.with(browserkActivity).load(thumb).placeholder(R.drawable.download_but1).into(imgThumb);
        tvTitle.setText(title);
        // Duration is blanked because list sheets show none.
        tvDuration.setText("");

        // create the adapter
        QualityListAdapter adapter = new QualityListAdapter(browserkActivity, segmentSize, segment, mTag, new QualityListAdapter.RecyclerCallBack() {
            @Override
            public void onItemClicked(String code) {
                // The sheet is closed before the code is reported, and closing it also triggers
                // onBsHidden through the dismiss listener.
                bottomSheetDialog.dismiss();
                listener.onDownloadClicked(code);
            }
        });

        // set data for recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(browserkActivity));
        recyclerView.setAdapter(adapter);

        // bottom sheet dialog on dismiss listener
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface p1) {
                listener.onBsHidden();
            }
        });
        //show the bottom sheet dialog
        bottomSheetDialog.show();

        // Same ad placement as in the simple sheet, using this sheet's own placeholder and
        // wrapper.
        if (browserkActivity.isLoaded == 1) {
            nativeAd = browserkActivity.nativeAd;
            FrameLayout frameLayout = view.findViewById(R.id.fl_adplaceholder);
            NativeAdView adView = (NativeAdView) browserkActivity.getLayoutInflater().inflate(R.layout.admob_native_ad, frameLayout, false);
            browserkActivity.populateNativeAdView(nativeAd, adView, true);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            admobAdView.setVisibility(View.VISIBLE);
        } else {
            Log.e("check52", "showSimpleSheet: " + browserkActivity.isLoaded);

        }

    }

    /**
     * TikTok counterpart of showListSheet: it runs on the TikTok activity, uses
     * TikTokQualityListAdapter and places no native ad.
     */
    public void showListSheetTikTok(String title, String thumb, ArrayList<String> segment, HashMap<String, String> segmentSize, final String mTag, final BSCallBack listener) {

        //  create the bottom sheet dialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(tikTokActivity);
        View view = tikTokActivity.getLayoutInflater().inflate(R.layout.layout_simple_download_list1, null, false);
        bottomSheetDialog.setContentView(view);

        //declare the component
        TextView tvTitle = view.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        ImageView imgThumb = view.findViewById(R.id.imagethumb);
        TextView tvDuration = view.findViewById(R.id.tvDurationDownloadSheetList);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerDownloadSheetList);

        // set data
        Glide.with(tikTokActivity).load(thumb).placeholder(R.drawable.download_but1).into(imgThumb);
        tvTitle.setText(title);
        tvDuration.setText("");

        // create the adapter
        TikTokQualityListAdapter adapter = new TikTokQualityListAdapter(tikTokActivity, segmentSize, segment, mTag, new TikTokQualityListAdapter.RecyclerCallBack() {
            @Override
            public void onItemClicked(String code) {
                bottomSheetDialog.dismiss();
                listener.onDownloadClicked(code);
            }
        });

        // set data for recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(tikTokActivity));
        recyclerView.setAdapter(adapter);

        // bottom sheet dialog on dismiss listener
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface p1) {
                listener.onBsHidden();
            }
        });
        //show the bottom sheet dialog
        bottomSheetDialog.show();
    }

    /**
     * Closes the dialog first and then reports a positive answer carrying an empty Bundle.
     */
    static final void dismissAndPositive(Dialog dialog, DialogCallBack dialogCallBack, View view) {
        dialog.dismiss();
        dialogCallBack.onPosButtonClicked(new Bundle());
    }

    /**
     * onDownloadClicked receives the chosen code, and onBsHidden runs whenever a sheet built by
     * this class is dismissed.
     */
    public interface BSCallBack {

        void onDownloadClicked(String code);

        void onBsHidden();
    }

    /**
     * Positive and negative answers of a dialog, each carrying a Bundle; dismissAndPositive
     * reports the positive one.
     */
    public interface DialogCallBack {

        void onPosButtonClicked(Bundle bundle);

        void onNegButtonClicked(Bundle bundle);
    }
}
