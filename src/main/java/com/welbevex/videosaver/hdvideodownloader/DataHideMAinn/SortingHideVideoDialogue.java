/*
 * Sorts a caller-owned list of Model_Video by file name or last-modified time, ascending or
 * descending, hands the sorted list to SortingHideVideoCallBack, and records the chosen field and
 * direction through LoginPreferenceManager. The constructor first stores defaults of "Name" and
 * "Asending" when no choice is saved, so later reads of those keys find a value. Sorting reorders
 * the very list passed to the constructor, so the caller's list changes before the callback runs.
 */
package com.welbevex.videosaver.hdvideodownloader.DataHideMAinn;

import android.content.Context;
import android.graphics.Typeface;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SortingHideVideoDialogue {
    /**
     * Preference keys for the chosen sort field and direction; being public static, they are
     * shared by every instance.
     */
    public static String SortingName = "Nameofsorting";
    public static String SortingType = "Typeofsorting";
    private static final String TAG = "SortingDialogue";
    Context activity;
    private Typeface typeface;
    ArrayList<Model_Video> videoList = new ArrayList<>();
    SortingHideVideoCallBack sortingHideVideoCallBack;

    public SortingHideVideoDialogue(Context activity, ArrayList<Model_Video> videoList, SortingHideVideoCallBack sortingHideVideoCallBack) {
        this.activity = activity;
        this.videoList = videoList;
        this.sortingHideVideoCallBack = sortingHideVideoCallBack;
        // Runs after the fields are set because it needs activity to reach the stored preferences.
        initializePreferences();
    }

    /**
     * Only four exact combinations act, matched case-insensitively: "Name" or "Last modifyDate"
     * with "Asending" or "Desending", spelled as here. Any other pair does nothing and saves
     * nothing. The choice is saved even when the list is empty, but the callback fires only for a
     * non-empty list. Any exception, including one from a null argument, is caught and discarded,
     * so the call simply ends.
     */
    public void Sorting(String namesort, String typesort) {
        try {

            if (namesort.equalsIgnoreCase("Name") && typesort.equalsIgnoreCase("Asending")) {
                if (videoList.size()>0) {
                    if (videoList != null) {
                        Collections.sort(videoList, new NameComparator());
                        sortingHideVideoCallBack.Sorting(videoList);
                    }
                }
                LoginPreferenceManager.SaveStringData(activity, SortingName, namesort);
                LoginPreferenceManager.SaveStringData(activity, SortingType, typesort);
            }

            if (namesort.equalsIgnoreCase("Name") && typesort.equalsIgnoreCase("Desending")) {
                if (videoList.size()>0) {
                    if (videoList != null) {
                        Collections.sort(videoList, new NameReverseComparator());
                        sortingHideVideoCallBack.Sorting(videoList);
                    }
                }
                LoginPreferenceManager.SaveStringData(activity, SortingName, namesort);
                LoginPreferenceManager.SaveStringData(activity, SortingType, typesort);
            }
            if (namesort.equalsIgnoreCase("Last modifyDate") && typesort.equalsIgnoreCase("Asending")) {
                if (videoList.size()>0) {
                    if (videoList != null) {
                        Collections.sort(videoList, new LastModifiedComparator());
                        sortingHideVideoCallBack.Sorting(videoList);
                    }
                }
                LoginPreferenceManager.SaveStringData(activity, SortingName, namesort);
                LoginPreferenceManager.SaveStringData(activity, SortingType, typesort);
            }
            if (namesort.equalsIgnoreCase("Last modifyDate") && typesort.equalsIgnoreCase("Desending")) {
                if (videoList.size()>0) {
                    if (videoList != null) {
                        Collections.sort(videoList, new LastModifiedReverseComparator());
                        sortingHideVideoCallBack.Sorting(videoList);
                    }
                }
                LoginPreferenceManager.SaveStringData(activity, SortingName, namesort);
                LoginPreferenceManager.SaveStringData(activity, SortingType, typesort);
            }


        } catch (Exception e) {
        }
    }

    public void initializePreferences() {
        // The default is written only when the stored value comes back null, so an existing choice
        // survives a new instance.
        if (LoginPreferenceManager.GetStringData(activity, SortingName)==null){
            LoginPreferenceManager.SaveStringData(activity, SortingName, "Name");
        }
        if (LoginPreferenceManager.GetStringData(activity, SortingType)==null){
            LoginPreferenceManager.SaveStringData(activity, SortingType, "Asending");
        }
    }

    /*NameComparator*/
    class NameComparator implements Comparator<Model_Video> {
        public int compare(Model_Video a, Model_Video b) {
            // Compares only the last path segment of the title, ignoring case: "/a/Zeta.mp4"
            // against "beta.mp4" compares "Zeta.mp4" with "beta.mp4", so beta sorts first.
            return new File(a.getStr_title()).getName().compareToIgnoreCase(new File(b.getStr_title()).getName());
        }
    }

    /*NameReverseComparator*/
    class NameReverseComparator implements Comparator<Model_Video> {
        public int compare(Model_Video a, Model_Video b) {
            return new File(b.getStr_title()).getName().compareToIgnoreCase(new File(a.getStr_title()).getName());
        }
    }


    /*LastModifiedComparator*/
    class LastModifiedComparator implements Comparator<Model_Video> {
        public int compare(Model_Video a, Model_Video b) {
            // File.lastModified returns 0 for a missing file or on an I/O error, so such entries
            // come first in this order.
            return new Date(new File(a.getStr_path()).lastModified()).compareTo(new Date(new File(b.getStr_path()).lastModified()));
        }
    }

    /*LastModifiedReverseComparator*/
    class LastModifiedReverseComparator implements Comparator<Model_Video> {
        public int compare(Model_Video a, Model_Video b) {
            String strDate1 = new Date(new File(b.getStr_path()).lastModified()).toString();
            String strDate2 = new Date(new File(a.getStr_path()).lastModified()).toString();
            // Swapping the arguments reverses the ascending order, putting the newest file first
            // and entries whose file is missing last.
            return new Date(new File(b.getStr_path()).lastModified()).compareTo(new Date(new File(a.getStr_path()).lastModified()));
        }
    }


}
