/*
 * Connects a WebView page's scripts to the browser screen: methods marked @JavascriptInterface
 * receive intercepted media URLs and a JSON parse result, and the native side reacts on the UI
 * thread. The four intercept callbacks share the static title, so a call is forwarded to the
 * interact listener, after a 500 ms delay, only while that field is empty. receiveJsParseResult
 * turns the JSON into VideoData, shows a quality sheet, and passes the chosen quality's first
 * media URL to downloadVideo. downloadVideo fetches the file with OkHttpUtils, posts notifications
 * under one random ID, may show a rating prompt, and on Android 10+ copies the result into the
 * shared Movies collection before deleting the temporary file.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Interfaces;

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
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.app.ComponentActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.DataListItem;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MyApp;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.VideoData;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet.BottomDialogSheet;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.SharedPref;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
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
import java.util.List;
import java.util.Objects;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ajax {
    /**
     * Used by the four intercept callbacks only to get onto the UI thread.
     */
    public SearchActivityDataaa browserActivity;
    /**
     * May be null; each delayed forward checks it when it runs, not when it is posted.
     */
    public interact con;
    /**
     * Cast to SearchActivityDataaa, ComponentActivity and Activity in several places, so it must
     * be an instance of all three or those casts throw ClassCastException.
     */
    public Context context;
    public SharedPref sharedPref;
    /**
     * Static, so one value gates the intercept callbacks of every Ajax instance at once.
     */
    public static String title = "";
    /**
     * The SharedPref built here holds only the app_rated flag that decides whether downloadVideo
     * shows the rating prompt.
     */
    public Ajax(SearchActivityDataaa browserActivity, interact con, Context context) {
        this.browserActivity = browserActivity;
        this.con = con;
        this.context = context;
        sharedPref = new SharedPref(context);
    }

    @JavascriptInterface
    public void onAudioSourcesItercept(String url, String title) {


        // The parameter title hides the static field, so the field is named through the class. For
        // example, a first call with "Song" stores it and forwards; a second call with "Other"
        // finds "Song" and is dropped. An empty title leaves the field empty, so the next call is
        // forwarded too.
        if (Ajax.title.equals("")) {
            Ajax.title = title;

            // The Handler runs the task after 500 ms, and the task then hands the actual listener
            // call to the activity's UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    browserActivity.runOnUiThread(new AudioSourcesRunnable());
                }

                class AudioSourcesRunnable implements Runnable {

                    public void run() {

                        if (con != null) {
                            con.onAudioSourcesItercept(url, title);

                        }
                    }

                }
            }, 500);

        }


    }

    /**
     * Same gate and delay as onAudioSourcesItercept. Because the page title is stored in the
     * shared field, a call here also blocks the other three callbacks.
     */
    @JavascriptInterface
        public void onAudioSrcItercept(String url, String pageTitle) {


        if (title.equals("")) {
            title = pageTitle;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    browserActivity.runOnUiThread(new AudioSrcRunnable());
                }

                class AudioSrcRunnable implements Runnable {

                    public void run() {

                        if (con != null) {
                            con.onAudioSrcItercept(url, pageTitle);

                        }
                    }

                }
            }, 500);

        }
    }

    /**
     * Same first-call-only gate on the shared title, forwarding to onVideoSourcesItercept after
     * 500 ms on the UI thread.
     */
    @JavascriptInterface
        public void onVideoSourcesItercept(String url, String pageTitle) {


        if (title.equals("")) {
            title = pageTitle;


            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    browserActivity.runOnUiThread(new VideoSourcesRunnable());
                }

                class VideoSourcesRunnable implements Runnable {

                    public void run() {
                        if (con != null)
                            con.onVideoSourcesItercept(url, pageTitle);
                    }

                }
            }, 500);


        }

    }

    /**
     * Same first-call-only gate on the shared title, forwarding to onVideoSrcItercept after 500 ms
     * on the UI thread.
     */
    @JavascriptInterface
        public void onVideoSrcItercept(String url, String pageTitle) {
        if (title.equals("")) {
            title = pageTitle;


            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    browserActivity.runOnUiThread(new VideoSrcRunnable());
                }

                class VideoSrcRunnable implements Runnable {


                    public void run() {

                        if (con != null) {
                            con.onVideoSrcItercept(url, pageTitle);

                        }
                    }
                }
            }, 500);


        }
    }

    public void ajaxBegin() {

    }


    public void ajaxDone() {

    }


    /**
     * Reached from the quality sheet's click callback on the UI thread. It posts a start
     * notification, may show the rating dialog, starts the HTTP download and shows a toast. The
     * later steps happen in the FileCallBack methods.
     */
    public void downloadVideo(String videoUrl) {

        String timestamp = String.valueOf(System.currentTimeMillis());
        String filename = "Video_" + timestamp + ".mp4";
        String saveDir = SearchActivityDataaa.getSaveDir();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));





        // The first entry is the app-specific directory on primary external storage. Its path is
        // used only for the Android 10+ temporary file.
        File appExternal[] = ContextCompat.getExternalFilesDirs(MyApp.getContext(), null);
        File file = appExternal[0];


        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR);
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        Random random = new Random();
        // nextInt(9999) yields 0 to 9998. The start, success and failure notifications share this
        // ID, so each one replaces the previous one in the tray.
        Integer notificationID = random.nextInt(9999);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with an equal intent makes every download reuse one PendingIntent. From
        // Android 12 on, a mutability flag must be given explicitly.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Uri soundUri =  Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_tone);
        // On Android 8+ the "Video_Download" channel's own settings decide sound and importance,
        // and setSound applies only on older versions.
        NotificationCompat.Builder   builder = new NotificationCompat.Builder(context, "Video_Download")
                .setSound(soundUri)
                .setSmallIcon(R.drawable.video_downloader_icon1)
                .setContentTitle("Video Downloader")
                .setContentText("video download started")
                .setContentIntent(pendingIntent)
                .setColor(Color.parseColor("#FF6200EE") );



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The start notification is posted only when allowed (a permission from Android 13
            // on); the rating prompt and the HTTP request below run either way. On versions below
            // Android 8 no start notification is posted, but the download still proceeds.
            if (MyApp.canNotify(context)) {

                notificationManager.notify(notificationID , builder.build());

            }

        }

        // The builder is changed after the start notification is posted, so the later build() in
        // onResponse shows this text. onError overwrites it before building.
        builder.setContentText("video downloaded successfully");

        // The dialog appears on every download until the confirm listener stores app_rated as
        // true.
        if (!sharedPref.LoadBoolean("app_rated")) {
            new AppRating.Builder((ComponentActivity) context)
                    .setUseCustomFeedback(true)
                    .setCustomTheme(R.style.AlertDialogTheme)
                    .setRatingThreshold(RatingThreshold.FOUR)
                    .setConfirmButtonClickListener(userRating -> {
                        sharedPref.SaveBoolean("app_rated", true);
                        Log.i("RateDialog", "Confirm button clicked");

                        Log.i("RateDialog", "app_rated: 2" + sharedPref.LoadBoolean("app_rated"));
                    })
                    .overwriteRateNowButtonClickListener(() -> {

                        Log.i("RateDialog", "Rate Now button clicked");
                        // Starts the Play In-App Review flow. A successful request yields the
                        // ReviewInfo needed to launch it.
                        ReviewManager manager = ReviewManagerFactory.create(context);
                        manager.requestReviewFlow().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d("review manager test", "task is Successful");
                                ReviewInfo reviewInfo = task.getResult();
                                // launchReviewFlow needs an Activity, hence the cast of context.
                                manager.launchReviewFlow((Activity) context, reviewInfo)
                                        .addOnCompleteListener(flowTask -> Log.d("review manager test", "onComplete"));
                            } else {
                                ((ReviewException) task.getException()).getErrorCode();
                            }
                        });
                    })
                    .showNow();
        }


        // Sends the WebView's default user agent, so the server sees the same client string as the
        // browser that found the URL.
        RequestCall requestCall = OkHttpUtils.get().url(videoUrl)
                .addHeader("User-Agent", WebSettings.getDefaultUserAgent(context.getApplicationContext()))
                .build();


        // On Android 10+ the temporary file goes under /videos in the first app-specific external
        // directory. Older versions write straight into getSaveDir. The file name carries the
        // current millisecond, for example DTS_Video_1234.mp4.
        FileCallBack fileCallBack = new FileCallBack(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?file.getPath()+"/videos"  :SearchActivityDataaa.getSaveDir() , "DTS_Video_" + System.currentTimeMillis() + ".mp4") {

            @Override
            public void onAfter(int id) {


            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

            // response is the finished temporary file. On Android 10+ it is copied into
            // MediaStore. Older versions leave it in the save directory and only ask the media
            // scanner to index it.
            @Override
            public void onResponse(File response, int id) {
                Toast.makeText(context.getApplicationContext(),  "The download is complete", Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Inside this branch the condition is always true, so the primary external
                    // volume's video collection is used.
                    Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri(
                            MediaStore.VOLUME_EXTERNAL_PRIMARY) : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                    try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME,
                                response.getName());
                        values.put(MediaStore.MediaColumns.MIME_TYPE,"video/mp4");
                        values.put(MediaStore.MediaColumns.TITLE, response.getName());
                        // The system places the entry under Movies/DTS_Videos and creates that
                        // folder if needed.
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_MOVIES+"/DTS_Videos");

                        // MediaStore date columns are in seconds. For example, 12,345,678 ms
                        // becomes 12,345.
                        Long now = System.currentTimeMillis() / 1000;
                        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
                        // insert creates the gallery row before any bytes exist. The stream opened
                        // on videoUri below fills it.
                        Uri videoUri = ((SearchActivityDataaa) context).getContentResolver().insert(collection, values);
                        // No entry (storage unavailable) means the file cannot be saved.
                        if (videoUri == null) {
                            throw new IOException("No gallery entry for " + response.getName());
                        }
                        // Both streams are closed when the copy ends, also when it fails.
                        try (OutputStream out = ((SearchActivityDataaa) context).getContentResolver().openOutputStream(videoUri);
                             FileInputStream fileInputStream = new FileInputStream(response)) {

                            // Copy the bits from instream to outstream
                            byte[] buffer = new byte[512];
                            int len;
                            while ((len = fileInputStream.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                        }
                        // Runs only after the copy loop finishes. If the copy throws, the catch
                        // skips this line and the temporary file stays on disk.
                        response.delete();

                        Toast.makeText(MyApp.getContext(), "File Saved successfully", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            // Without notification permission the method returns here. The "File
                            // Saved" toast has already been shown, but no success notification is
                            // posted.
                            if (!MyApp.canNotify(context)) {
                                return;
                            }
                            notificationManager.notify(notificationID , builder.build());
                        }


                    } catch (IOException e) {

                        // Both a null insert and a failed copy end here with a toast. No failure
                        // notification is posted on this path.
                        Toast.makeText(MyApp.getContext(), "Failed to save file", Toast.LENGTH_SHORT).show();

                        return;
                    }
                }
                else{
                    // The media scan broadcast makes the file in the save directory visible to
                    // gallery apps. This path posts no success notification.
                    if (response != null) {
                        if (response.exists()) {

                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(response);
                            mediaScanIntent.setData(contentUri);
                            ((SearchActivityDataaa) context).getApplicationContext().sendBroadcast(mediaScanIntent);
                        }
                    }

                }



            }



            @Override
            public void onError(Call call, Exception e, int id) {
                // Handle download error

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The failure text and notification apply only on Android 8+. On older
                    // versions an error is silent.
                    builder.setContentText("Download Failed");
                    if (!MyApp.canNotify(context)) {
                        return;
                    }
                    notificationManager.notify(notificationID , builder.build());
                }
            }



        };

// Execute the request with the file callback
        requestCall.execute(fileCallBack);

        // execute with a callback runs the request asynchronously, so this toast appears before
        // the download completes.
        Toast.makeText(context, "Download Started...", Toast.LENGTH_SHORT).show();
    }


    /**
     * Receives the page script's parse result as JSON. Each key read with getString, getInt or
     * getJSONArray throws JSONException when it is missing, and that exception is caught, logged
     * and reported as a video that cannot be parsed. A null argument also ends up in the catch.
     */
    @JavascriptInterface
    public void receiveJsParseResult(String jsResultJson) {


        // Null is not equal to "", so a null argument goes into the try. An empty string skips
        // parsing and goes straight to the restore block at the end, with no toast.
        if (!Objects.equals(jsResultJson, "")) {


            try {
                JSONObject jsonObject = new JSONObject(jsResultJson);

                VideoData videoData = new VideoData();
                videoData.setStatus(jsonObject.getString("status"));
                videoData.setFromType(jsonObject.getString("fromType"));
                videoData.setParseType(jsonObject.getString("parseType"));
                videoData.setFromUrl(jsonObject.getString("fromUrl"));
                videoData.setDataSource(jsonObject.getString("dataSource"));

                // Parse the dataList array
                List<DataListItem> dataList = new ArrayList<>();
                JSONArray dataListArray = jsonObject.getJSONArray("dataList");

                // An empty list restores the controls and shows the toast itself, then returns so
                // the final restore block does not run.
                if (dataListArray.length() == 0) {
                    ((SearchActivityDataaa) context).runOnUiThread(() -> {
                        ((SearchActivityDataaa) context).lottieAnimationView.pauseAnimation();
                        ((SearchActivityDataaa) context).lottieAnimationView.setVisibility(View.GONE);
                        ((SearchActivityDataaa) context).btn_dImg.setVisibility(View.VISIBLE);
                        ((SearchActivityDataaa) context).cardViewButton.setVisibility(View.VISIBLE);
                        ((SearchActivityDataaa) context).enableDownloadBtn();
                        Toast.makeText(context, "Video cannot be parsed", Toast.LENGTH_SHORT).show();
                    });
                    return;

                }

                // Any missing key or wrongly typed value in an item throws and abandons the whole
                // result, not just that item.
                for (int i = 0; i < dataListArray.length(); i++) {
                    JSONObject dataListItemJson = dataListArray.getJSONObject(i);

                    DataListItem dataListItem = new DataListItem();
                    dataListItem.setName(dataListItemJson.getString("name"));
                    dataListItem.setDuration(dataListItemJson.getInt("duration"));
                    dataListItem.setThumbnailUrl(dataListItemJson.getString("thumbnailUrl"));
                    dataListItem.setSourceUrl(dataListItemJson.getString("sourceUrl"));
                    dataListItem.setQuality(dataListItemJson.getString("quality"));
                    dataListItem.setFromUrl(dataListItemJson.getString("fromUrl"));
                    dataListItem.setHeaderReferer(dataListItemJson.getString("headerReferer"));
                    dataListItem.setHeaderUserAgent(dataListItemJson.getString("headerUserAgent"));

                    // Parse the mediaUrlList array
                    JSONArray mediaUrlListArray = dataListItemJson.getJSONArray("mediaUrlList");
                    List<String> mediaUrlList = new ArrayList<>();
                    // The URLs keep their array order. downloadVideo is given only the first one.
                    for (int j = 0; j < mediaUrlListArray.length(); j++) {
                        mediaUrlList.add(mediaUrlListArray.getString(j));
                    }
                    dataListItem.setMediaUrlList(mediaUrlList);

                    dataList.add(dataListItem);
                }
                videoData.setDataList(dataList);
                // At least one item exists here, because an empty array returned earlier. The
                // sheet's title is the first item's name.
                String videoTitle  = videoData.getDataList().get(0).getName();
                // Qualities are listed in array order and duplicates are kept. For example, items
                // of 720p, 360p and 720p give three rows.
                ArrayList<String> qualityArrayList = new ArrayList<>();
                for (DataListItem dataListItem : videoData.getDataList()) {
                    qualityArrayList.add(dataListItem.getQuality());

                }

                ((SearchActivityDataaa) context).runOnUiThread(new Runnable() {
                    // Stops the loading animation and shows btn_dImg, but cardViewButton stays
                    // hidden while the sheet is open.
                    @Override
                    public void run() {
                        ((SearchActivityDataaa) context).lottieAnimationView.pauseAnimation();
                        ((SearchActivityDataaa) context).lottieAnimationView.setVisibility(View.GONE);
                        ((SearchActivityDataaa) context).btn_dImg.setVisibility(View.VISIBLE);
                        BottomDialogSheet bottomDialogSheet = new BottomDialogSheet((SearchActivityDataaa)context, null);
                        bottomDialogSheet.showListSheet(videoTitle, "", qualityArrayList, null, "", new BottomDialogSheet.BSCallBack() {
                            @Override
                            public void onDownloadClicked(String quality) {
                                // Picks the first item whose quality equals the chosen row. With
                                // duplicate qualities such as two 720p items, only the first
                                // item's URL is ever downloaded.
                                for (DataListItem dataListItem : dataList) {

                                    if (dataListItem.getQuality().equals(quality)) {
                                        String downloadUrl = dataListItem.getMediaUrlList().get(0);
                                        downloadVideo(downloadUrl);
                                        break;
                                    }
                                }
                            }

                            // Runs when the sheet is hidden, whether or not a download was chosen,
                            // and is the only step that shows the card and re-enables the download
                            // button on the success path.
                            @Override
                            public void onBsHidden() {
                                ((SearchActivityDataaa) context).cardViewButton.setVisibility(View.VISIBLE);
                                ((SearchActivityDataaa) context).enableDownloadBtn();
                            }
                        });
                    }
                });




                // The sheet's onBsHidden restores the download controls once it is closed.
                return;

            } catch (Exception e) {
                // For example, an item without "quality" throws at getString and lands here. After
                // the toast is queued, execution leaves the if and reaches the restore block
                // below, so the controls come back after a parse failure too.
                e.printStackTrace();
                ((SearchActivityDataaa) context).runOnUiThread(() -> Toast.makeText(context, "Video cannot be parsed", Toast.LENGTH_SHORT).show());
            }

        }
        ((SearchActivityDataaa) context).runOnUiThread(new Runnable() {
            // Reached only for an empty string or after a caught exception, since the success and
            // empty-list paths return earlier.
            @Override
            public void run() {
                ((SearchActivityDataaa) context).lottieAnimationView.pauseAnimation();
                ((SearchActivityDataaa) context).lottieAnimationView.setVisibility(View.GONE);
                ((SearchActivityDataaa) context).btn_dImg.setVisibility(View.VISIBLE);
                ((SearchActivityDataaa) context).cardViewButton.setVisibility(View.VISIBLE);
                ((SearchActivityDataaa) context).enableDownloadBtn();
            }
        });

    }


}
