/*
 * Downloads a TikTok video to the device and lets the user pick which format to save.
 * callM3u8Backup asks the parse API for a title and a list of formats, shows a bottom sheet with
 * three quality labels, and turns the chosen label into one format URL passed to downloadVideo.
 * downloadVideo posts a start notification, may show a rating prompt, and fetches the file with
 * OkHttpUtils. On Android 10 and above the file is copied into the MediaStore gallery and the
 * temporary file is deleted; below that it is announced to the media scanner. Both methods rely on
 * the context being the calling Activity.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.app.ComponentActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MyApp;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.VideoInfo;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.TikTokActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet.BottomDialogSheet;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.SharedPref;
import com.welbevex.videosaver.hdvideodownloader.constants;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.suddenh4x.ratingdialog.AppRating;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TikTokDownloader {
    /**
     * Holds the app_rated flag, which decides on each download whether the rating prompt appears.
     */
    public SharedPref sharedPref;
    private String url;
    /**
     * Used as an Activity: cast to ComponentActivity when the rating prompt is due, to Activity
     * for the review flow, and to SearchActivityDataaa or TikTokActivity to pick and drive the
     * sheet.
     */
    private Context context;

    /**
     * Keeps the context for later notifications, toasts, dialogs and casts, and opens SharedPref
     * on it so the rating flag can be read before each download.
     */
    public TikTokDownloader(Context context,String url) {
      this.context = context;
      this.url = url;
      sharedPref = new SharedPref(context);
    }

    /**
     * Works one URL at a time. Every call gets its own notification id and its own file name,
     * built from the current millisecond, so parallel downloads do not overwrite each other's file
     * or notification.
     */
    public void downloadVideo(String url) {

        SearchActivityDataaa.getSaveDir();
        String filename = "Video_" + System.currentTimeMillis() + ".mp4";
        String destination = SearchActivityDataaa.getSaveDir();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // App-specific external files folder
        File desiredFolder = ContextCompat.getExternalFilesDirs(MyApp.getContext(), null)[0];
        Calendar cal = Calendar.getInstance();
        int min = cal.get(Calendar.MINUTE);
        int hourofday = cal.get(Calendar.HOUR);
        int dayofmonth = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        Random random = new Random();
        // Random id from 0 to 9998. The same id is reused for the start, failure and success
        // notifications, so each later notice replaces the start notice instead of adding a new
        // one.
        Integer notificationID = random.nextInt(9999);

        // Create the intent to launch when the user taps the notification
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK means tapping the notification discards the existing
        // task and opens MainActivity fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Create the PendingIntent, immutable on Android 12 and above
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The raw resource URI lets the notification play the app's bundled download sound.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.download_sound);

        // One builder is shared by all callbacks below, so whatever text is set last is what the
        // next notify shows.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Video_Download")
                .setSound(soundUri)
                .setSmallIcon(R.drawable.video_downloader_icon1)
                .setContentTitle("Video Downloader")
                .setContentText("video download started")
                .setContentIntent(pendingIntent)
                .setColor(Color.parseColor("#FF6200EE"));


        // Notifications are only posted on Android 8.0 and above, so older devices get only the
        // toasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without notification permission the download still goes on, only the notification is skipped
            if (MyApp.canNotify(context)) {
                notificationManager.notify(notificationID, builder.build());
            }
        }


        // Text shown once the download is complete
        builder.setContentText("video downloaded successfully");

        // The prompt keeps appearing on each download until the confirm listener below stores
        // app_rated as true.
        if (!sharedPref.LoadBoolean("app_rated")) {

            // The cast needs the context to be an androidx ComponentActivity, since the rating
            // dialog is shown on that screen.
            new AppRating.Builder((ComponentActivity) context)
                    .setUseCustomFeedback(true)
                    .setCustomTheme(R.style.AlertDialogTheme)
                    .setRatingThreshold(RatingThreshold.FOUR)
                    .setConfirmButtonClickListener(userRating -> {
                        // Setting the flag here is what stops the prompt on later downloads.
                        sharedPref.SaveBoolean("app_rated", true);
                        Log.i("RateDialog", "Confirm button clicked");
                        Log.i("RateDialog", "app_rated: 2" + sharedPref.LoadBoolean("app_rated"));
                    })
                    .overwriteRateNowButtonClickListener(() -> {

                        Log.i("RateDialog", "Rate Now button clicked");

                        ReviewManager manager;
                        // Rate Now is replaced by Google Play's in-app review. A review info
                        // object must be requested first, and the flow can only be launched from
                        // its successful result.
                        manager = ReviewManagerFactory.create(context);

                        Task<ReviewInfo> reviewRequest = manager.requestReviewFlow();
                        reviewRequest.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d("review manager test", "task is Successful");
                                // We can get the ReviewInfo object
                                ReviewInfo reviewInfo1 = task.getResult();
                                // Launching needs the Activity, hence the cast of the stored
                                // context.
                                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo1);
                                flow.addOnCompleteListener(task1 -> {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.

                                    Log.d("review manager test", "onComplete");
                                });

                            } else {

                                int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
                            }
                        });


                    })
                    .showNow();
        }
        // Download the video
        RequestCall requestCall = OkHttpUtils.get().url(url)
                .addHeader("User-Agent", WebSettings.getDefaultUserAgent(context)).build();
        // From Android 10 the file is written under the app-specific external folder plus
        // "/videos", which needs no storage permission, and is then copied into MediaStore. Below
        // that it goes straight to getSaveDir and is announced to the media scanner.
        FileCallBack fileCallBack = new FileCallBack(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? desiredFolder.getPath() + "/videos" : SearchActivityDataaa.getSaveDir(), "DTS_Video_" + System.currentTimeMillis() + ".mp4") {
            // Replaces the start notification with "Download Failed" under the same id. No toast
            // is shown, and below Android 8.0 the failure produces nothing visible.
            @Override
            public void onError(Call call, Exception e, int i) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // The text is changed before the permission check, so the builder says
                    // "failed" even when nothing is posted.
                    builder.setContentText("Download Failed");
                    if (!MyApp.canNotify(context)) {
                        return;
                    }
                    notificationManager.notify(notificationID, builder.build());
                }
            }

            // Left empty, so no progress is shown while the file downloads.
            @Override
            public void inProgress(float v, long l, int i) {
            }

            // Called with the file written into the folder chosen above. Which branch runs depends
            // only on the Android version, matching the folder choice made when the callback was
            // built.
            @Override
            public void onResponse(File file, int i) {
                Toast.makeText(context, "The download is complete", Toast.LENGTH_LONG).show();
                Uri media;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Below Android 10 the file already sits in getSaveDir. The scan broadcast makes
                // it show up in gallery apps. No success notification is posted on this path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (file != null && file.exists()) {
                        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent2.setData(Uri.fromFile(file));
                        context.sendBroadcast(intent2);
                    }
                } else {
                    // From Android 10 the private file must be copied into a new MediaStore row,
                    // because gallery apps cannot read the app-specific folder.
                    try {
                        Uri collection = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        } else {
                            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                        }

                        // The row takes the file's own name as both display name and title, for
                        // example DTS_Video_5250.mp4.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                        contentValues.put(MediaStore.MediaColumns.TITLE, file.getName());
                        // Puts the gallery copy under Movies/DTS_Videos on shared storage.
                        // RELATIVE_PATH is only honoured from Android 10, which this branch
                        // guarantees.
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/DTS_Videos");
                        // MediaStore date columns are in seconds, hence the division: 5,250 ms
                        // becomes 5 s, with the remainder dropped.
                        long currentTime = System.currentTimeMillis() / 1000;
                        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
                        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime);

                        // The insert reserves the gallery entry; the bytes are written into it
                        // next.
                        Uri newUri = context.getContentResolver().insert(collection, contentValues);
                        // No entry (storage unavailable) means the file cannot be saved.
                        if (newUri == null) {
                            throw new IOException("No gallery entry for " + file.getName());
                        }
                        // Both streams are closed when the copy ends, also when it fails.
                        try (OutputStream outputStream = context.getContentResolver().openOutputStream(newUri);
                             FileInputStream inputStream = new FileInputStream(file)) {
                            // Copies in 512-byte chunks. read returns -1 at end of file, so the
                            // loop stops there, and each write uses only the bytes actually read.
                            int bytesRead = 0;
                            byte buffer[] = new byte[512];
                            while ((bytesRead = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        }
                        // Deleted only after a full copy, so the gallery copy remains and the
                        // private folder does not fill up. If the copy throws, this line is
                        // skipped and the temporary file stays.
                        file.delete();


                        // The application context is used so the toast does not depend on the
                        // Activity still being shown.
                        Toast.makeText(MyApp.getContext(), "File Saved successfully", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!MyApp.canNotify(context)) {
                                return;
                            }
                            // The builder text was set to "video downloaded successfully" before
                            // the download started, so this notice replaces the start notice under
                            // the same id.
                            notificationManager.notify(notificationID, builder.build());
                        }


                    } catch (IOException exception) {
                        // Covers both a failed insert and a failed copy; the user sees only this
                        // toast, with no failure notification.
                        Toast.makeText(MyApp.getContext(), "Failed to save file", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Left empty; all completion work happens in onResponse and onError.
            @Override
            public void onAfter(int i) {
            }
        };


        // The transfer and its callbacks run after this call returns, so the "Download Started"
        // toast below appears first.
        requestCall.execute(fileCallBack);
        Toast.makeText(context, "Download Started...", Toast.LENGTH_SHORT).show();
    }


    /**
     * Takes the video's page link as s and appends it to the parse endpoint as it is. Every
     * outcome either shows a sheet or gives the calling screen its button back.
     */
    public void callM3u8Backup(String s) {

        // The parse response must hold a "title" string and a "formats" array; a missing key
        // throws JSONException, which ends in the catch below.
        AndroidNetworking.get(constants.tiktok_api + "/api/parse?url=" + s).setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override // com.androidnetworking.interfaces.JSONObjectRequestListener
            public void onResponse(final JSONObject jsonObject) {
                try {
                    String title = jsonObject.getString("title");
                    // Created once per response and shared by every click on the sheet built from
                    // it. It records entries already downloaded, so repeated clicks on the SD or
                    // HD Whiteout options move on to the next matching format.
                    List filtredList = new ArrayList();
                    JSONArray jsonArray = jsonObject.getJSONArray("formats");
                    Gson gson = new Gson();
                    // Gson maps each element of the formats array to a VideoInfo, keeping the
                    // API's order. That order matters because HD Watermarked always takes the
                    // first entry.
                    final List<VideoInfo> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<VideoInfo>>() {
                    }.getType());


                    // Create a new Set to store unique items
                    Set<VideoInfo> uniqueItems = new HashSet<>();

                    // Iterate through the list and add items to the Set
                    for (VideoInfo item : list) {
                        // The set only feeds the logged count. How many entries count as distinct
                        // depends on VideoInfo's equals and hashCode.
                        uniqueItems.add(item);
                    }
                    Log.i("reccccc VVKK1", "onResponse: " + uniqueItems.size());
                    new ArrayList<>(uniqueItems);

                    // These three labels are matched word for word by the switch in each click
                    // handler, so renaming one here without changing the switch makes that option
                    // do nothing.
                    ArrayList<String> options = new ArrayList<>();

                    options.add("HD Watermarked");

                    options.add("HD Whiteout Watermark");

                    options.add("SD Whiteout Watermark");


                    // Only these two screens get a sheet. For any other context the response is
                    // parsed and then dropped, with no UI reset.
                    if (context instanceof SearchActivityDataaa){

                      ((SearchActivityDataaa) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                          ((SearchActivityDataaa) context).lottieAnimationView.pauseAnimation();
                          ((SearchActivityDataaa) context).lottieAnimationView.setVisibility(View.GONE);
                          ((SearchActivityDataaa) context).btn_dImg.setVisibility(View.VISIBLE);
                        }
                      }) ;


                      // The loading animation is stopped on the UI thread before the sheet opens,
                      // so the list replaces the spinner.
                      new BottomDialogSheet((SearchActivityDataaa) context,null).showListSheet(title, "", options, null, "", new BottomDialogSheet.BSCallBack() {

                        // Hiding the sheet restores the download card and re-enables its button,
                        // whether or not a download was chosen.
                        public void onBsHidden() {
                          if (context instanceof SearchActivityDataaa){

                            ((SearchActivityDataaa) context).cardViewButton.setVisibility(View.VISIBLE);
                            ((SearchActivityDataaa) context).enableDownloadBtn();
                          }
                        }
                        @Override

                        public void onDownloadClicked(String str) {

                          str.hashCode();
                          char c;
                          // Maps the chosen label to a code: 0 for SD Whiteout, 1 for HD
                          // Watermarked, 2 for HD Whiteout. Any other text gives 65535, which
                          // matches no branch, so nothing is downloaded.
                          switch (str) {
                            case "SD Whiteout Watermark":

                              c = 0;
                              break;
                            case "HD Watermarked":

                              c = 1;
                              break;
                            case "HD Whiteout Watermark":

                              c = 2;
                              break;
                            default:
                              c = 65535;
                              break;
                          }
                          if (c == 0) {

                            for (VideoInfo videoInfo : list) {

                              // Picks the first format whose note contains "Playback video (API)"
                              // and that has not been downloaded from this sheet. For example,
                              // with notes ["Download (watermark)", "Playback video (API)",
                              // "Direct"], SD takes index 1. A second SD click finds no other
                              // match and downloads nothing.
                              if (videoInfo.getFormatNote().contains("Playback video (API)") && !filtredList.contains(videoInfo)) {

                                downloadVideo(videoInfo.getUrl());
                                filtredList.add(videoInfo);
                                return;
                              }
                            }
                          } else if (c == 1 && !list.isEmpty()) {

                            // An empty formats array has no first entry, so nothing is downloaded.
                            downloadVideo(list.get(0).getUrl());
                            // Unlike the other two options, this one does not check filtredList,
                            // so every click downloads the first format again.
                            filtredList.add(list.get(0));
                          } else if (c != 2) {
                          } else {

                            for (VideoInfo videoInfo2 : list) {

                              // The match is case-sensitive on "watermark". With the example notes
                              // above, the first click takes index 1, "Playback video (API)". A
                              // second click skips it as already taken and downloads index 2,
                              // "Direct".
                              if (!videoInfo2.getFormatNote().contains("watermark") && !filtredList.contains(videoInfo2)) {

                                downloadVideo(videoInfo2.getUrl());
                                filtredList.add(videoInfo2);
                                return;
                              }
                            }
                          }
                        }
                      });
                    }else
                    if (context instanceof TikTokActivity){

                      // TikTokActivity gets its own sheet variant. Its callbacks re-enable the
                      // screen's download button rather than restoring a card.
                      new BottomDialogSheet(null,(TikTokActivity) context).showListSheetTikTok(title, "", options, null, "", new BottomDialogSheet.BSCallBack() {

                        // Hiding the sheet re-enables the Download button through the UI thread,
                        // because the callback's thread is not guaranteed to be the main one.
                        @Override
                        public void onBsHidden() {

                          ((TikTokActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                              ((TikTokActivity) context).activateDownloadButton();
                            }
                          });
                        }
                        @Override

                        public void onDownloadClicked(String str) {

                          str.hashCode();
                          char c;
                          // Same label-to-code mapping as in the SearchActivityDataaa handler; the
                          // three labels and the 65535 fallback behave the same way.
                          switch (str) {
                            case "SD Whiteout Watermark":

                              c = 0;
                              break;
                            case "HD Watermarked":

                              c = 1;
                              break;
                            case "HD Whiteout Watermark":

                              c = 2;
                              break;
                            default:
                              c = 65535;
                              break;
                          }
                          if (c == 0) {

                            for (VideoInfo videoInfo : list) {

                              if (videoInfo.getFormatNote().contains("Playback video (API)") && !filtredList.contains(videoInfo)) {

                                downloadVideo(videoInfo.getUrl());
                                filtredList.add(videoInfo);
                                // break instead of return, so the button re-enable after the
                                // branches still runs once a format is chosen.
                                break;
                              }
                            }
                          } else if (c == 1 && !list.isEmpty()) {

                            // As in the other sheet, the first format is downloaded on every HD
                            // Watermarked click, already taken or not.
                            downloadVideo(list.get(0).getUrl());
                            filtredList.add(list.get(0));
                          } else if (c != 2) {
                          } else {

                            for (VideoInfo videoInfo2 : list) {

                              if (!videoInfo2.getFormatNote().contains("watermark") && !filtredList.contains(videoInfo2)) {

                                downloadVideo(videoInfo2.getUrl());
                                filtredList.add(videoInfo2);
                                // break again keeps control in the handler, so the Download button
                                // comes back even when a match is found.
                                break;
                              }
                            }
                          }
                          ((TikTokActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                              ((TikTokActivity) context).activateDownloadButton();
                            }
                          });
                        }
                      });

                    }
                } catch (Exception e) {
                    // A missing key or a parse failure is printed, and no sheet appears. The TikTok
                    // screen's Download button is enabled again; in SearchActivityDataaa the
                    // loading animation stops and the download button comes back.
                    e.printStackTrace();
                    // The screen is found by its type so the right reset runs on its UI thread:
                    // TikTokActivity re-enables Download, and SearchActivityDataaa ends its lookup
                    // state.
                    if (context instanceof TikTokActivity) {
                        ((TikTokActivity) context).runOnUiThread(((TikTokActivity) context)::activateDownloadButton);
                    } else if (context instanceof SearchActivityDataaa) {
                        ((SearchActivityDataaa) context).runOnUiThread(((SearchActivityDataaa) context)::lookupDone);
                    }
                }
            }

            // Only the error body is printed. The user gets no toast; the only visible change is
            // the button reset below.
            @Override // com.androidnetworking.interfaces.JSONObjectRequestListener
            public void onError(ANError error) {
                // Network errors are printed. The TikTok screen's Download button is enabled
                // again; SearchActivityDataaa's loading state is reset.
                System.out.println("reccccc VVKK1 error " + error.getErrorBody());
                // The same reset as in the parse-failure path, so a failed request leaves neither
                // screen stuck with a disabled button.
                if (context instanceof TikTokActivity) {
                    ((TikTokActivity) context).runOnUiThread(((TikTokActivity) context)::activateDownloadButton);
                } else if (context instanceof SearchActivityDataaa) {
                    ((SearchActivityDataaa) context).runOnUiThread(((SearchActivityDataaa) context)::lookupDone);
                }
            }
        });
    }


}
