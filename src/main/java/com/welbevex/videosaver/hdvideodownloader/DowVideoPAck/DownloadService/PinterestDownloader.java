/*
 * Resolves a Pinterest pin link to a single media URL and saves that file to the device gallery.
 * DownloadVideo starts the inner Data task, which takes the pin id from the link, queries the pin
 * info endpoint and keeps either the 720p video URL or an original-size image URL, setting the
 * shared isVideo flag. Its onPostExecute restores the activity's download button and shows a
 * bottom sheet. Choosing download there calls downloadVideo, which posts notifications, may show a
 * rating prompt and fetches the file with OkHttpUtils. On Android 10 and later the finished file
 * is copied from app-specific storage into MediaStore and then deleted; on older versions it is
 * saved directly and announced to the media scanner.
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
import android.os.AsyncTask;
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

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MyApp;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.VideoModel;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet.BottomDialogSheet;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.SharedPref;
import com.welbevex.videosaver.hdvideodownloader.constants;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.suddenh4x.ratingdialog.AppRating;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class PinterestDownloader {
    public SharedPref sharedPref;
    private Context context;
    private String url;
    /**
     * Written by Data.doInBackground and read when the sheet's download button is clicked, so the
     * download uses the media kind found by the last lookup.
     */
    private boolean isVideo = false;
    /**
     * The pin id is appended directly to this query, for example ".../?pin_ids=12345".
     */
    private String BASE_URL = constants.pinterest_api + "/v3/pidgets/pins/info/?pin_ids=";

    /**
     * url is the pin page link; it is parsed only when DownloadVideo runs. The context is later
     * cast to SearchActivityDataaa for UI updates and to ComponentActivity for the rating prompt.
     */
    public PinterestDownloader(Context context, String url) {
        this.context = context;
        this.url = url;
        sharedPref = new SharedPref(context);
    }

    /**
     * Starts the lookup on AsyncTask's executor; the result appears as a bottom sheet, not as a
     * return value.
     */
    public void DownloadVideo() {
        new Data().execute();
    }

    /**
     * Called from the sheet's click handler on the UI thread, since it shows toasts and may open
     * the rating dialog.
     */
    public void downloadVideo(String downloadurl, boolean isVideo) {
        String fullurl = "";
        fullurl = downloadurl;
        Uri source = Uri.parse(fullurl);
        StringBuilder stringBuilder = new StringBuilder();
        SearchActivityDataaa.getSaveDir();
        if (isVideo)
            stringBuilder.append("DTS_Video_");
        else
            stringBuilder.append("DTS_Image_");
        stringBuilder.append(System.currentTimeMillis());
        if (isVideo)
            stringBuilder.append(".mp4");
        else
            stringBuilder.append(".jpg");

        SearchActivityDataaa.getSaveDir();
        DownloadManager.Request request = new DownloadManager.Request(source);


        File file = ContextCompat.getExternalFilesDirs(MyApp.getContext(), null)[0];
        Calendar calendar = Calendar.getInstance();
        int min = calendar.get(Calendar.MINUTE);
        int hours = calendar.get(Calendar.HOUR);
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);


        Random random = new Random();
        // A random id in 0..9998 is shared by the start, failure and success notifications, so
        // each later one replaces the earlier one for this download. Two downloads can draw the
        // same id.
        Integer notificationID = random.nextInt(9999);

        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity in a fresh task and clears any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Android 12 and later require an explicit mutability flag on a PendingIntent, hence
        // FLAG_MUTABLE there; older versions get no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Custom sound from res/raw, addressed through an android.resource URI built from the
        // package name.
        Uri soundUri2 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.download_sound);


        // The same builder serves all three notifications of this download; only its content text
        // changes.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Video_Download")
                .setSound(soundUri2)
                .setSmallIcon(R.drawable.video_downloader_icon1)
                .setContentTitle("Video Downloader")
                .setContentText("video download started")
                .setContentIntent(contentIntent)
                .setColor(Color.parseColor("#FF6200EE"));


        // Notifications are posted only on Android 8 and later, and only when MyApp allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only notify when allowed; the download goes on either way
            if (MyApp.canNotify(context)) {
                notificationManager.notify(notificationID, notificationBuilder.build());
            }
        }

        // The text switches to the success message now, before the file arrives. onError
        // overwrites it with "Download Failed", and the success path posts it unchanged.
        notificationBuilder
                .setContentText("video downloaded successfully");

        // The prompt appears on every download until the user confirms a rating, which stores
        // app_rated.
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

                        ReviewManager manager = ReviewManagerFactory.create(context);
                        Task<ReviewInfo> reviewRequest = manager.requestReviewFlow();
                        reviewRequest.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // We can get the ReviewInfo object
                                Log.d("review manager test", "task is Successful");
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                                flow.addOnCompleteListener(task2 -> {
                                    Log.d("review manager test", "onComplete");
                                });
                            } else {
                                int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
                            }
                        });
                    })
                    .showNow();
        }
        // On Android 10+ the file goes into app-specific storage (<files>/videos or /images) and
        // is copied into MediaStore on success. On older versions it is written straight to
        // getSaveDir(). The name is "DTS_Video_<millis>.mp4" or "DTS_Image_<millis>.jpg", with the
        // time read again here.
        OkHttpUtils.get().url(downloadurl)
                .addHeader("User-Agent", WebSettings.getDefaultUserAgent(context))
                .build()
                .execute(new FileCallBack(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? (isVideo ? file.getPath() + "/videos" : file.getPath() + "/images") : SearchActivityDataaa.getSaveDir(), (isVideo ? "DTS_Video_" : "DTS_Image_") + System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg")) {


                    // Progress is not shown; the notifications mark only the start and the end.
                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }

                    // On Android 8 and later the failure text replaces the start notification when
                    // notifications are allowed. If they are not allowed, the method returns
                    // before the log line. Below Android 8, only the log runs.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationBuilder.setContentText("Download Failed");
                            if (!MyApp.canNotify(context)) {
                                return;
                            }
                            notificationManager.notify(notificationID, notificationBuilder.build());
                        }
                        Log.e("downloadurl", "Error" + e.toString());
                    }

                    @Override
                    public void onAfter(int id) {


                    }

                    // The first toast fires as soon as the file is on disk, before the MediaStore
                    // copy, which may still fail.
                    @Override
                    public void onResponse(File response, int id) {

                        Toast.makeText(context, "The download is complete", Toast.LENGTH_LONG).show();

                        // Before Android 10 the file already sits in the public save folder; the
                        // scan broadcast lets galleries index it.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            Uri audioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            if (null != response && response.exists()) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(response));
                                context.sendBroadcast(intent);
                            }
                        } else {
                            try {
                                Uri collection;
                                // Videos and images go to separate MediaStore collections on the
                                // primary external volume, chosen by the isVideo argument.
                                if (isVideo) {
                                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                } else {
                                    collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                }


                                ContentValues contentValues = new ContentValues();
                                if (isVideo) {
                                    contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, response.getName());
                                    contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                    contentValues.put(MediaStore.Video.Media.TITLE, response.getName());
                                    // RELATIVE_PATH puts the entry under Movies/DTS_Videos in
                                    // shared storage; images use Pictures/DTS_Images below.
                                    contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/DTS_Videos");

                                    // MediaStore dates are in seconds, hence the division of the
                                    // millisecond clock.
                                    long now = System.currentTimeMillis() / 1000;
                                    contentValues.put(MediaStore.MediaColumns.DATE_ADDED, now);
                                    contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
                                } else {
                                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, response.getName());
                                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                    contentValues.put(MediaStore.Images.Media.TITLE, response.getName());
                                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/DTS_Images");

                                    long now = System.currentTimeMillis() / 1000;
                                    contentValues.put(MediaStore.MediaColumns.DATE_ADDED, now);
                                    contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
                                }


                                Uri mediaUri = null;

                                // Creates an empty gallery entry; its bytes are written through
                                // openOutputStream below.
                                mediaUri = context.getContentResolver().insert(collection, contentValues);
                                // No entry (storage unavailable) means the file cannot be saved.
                                if (mediaUri == null) {
                                    throw new IOException("No gallery entry for " + response.getName());
                                }

                                // Both streams are closed when the copy ends, also when it fails.
                                try (OutputStream outputStream = context.getContentResolver().openOutputStream(mediaUri);
                                     FileInputStream fileInputStream = new FileInputStream(response)) {

                                    // Copies in 512-byte chunks; read returns -1 at end of file,
                                    // which ends the loop.
                                    byte[] buffer = new byte[512];
                                    int read;
                                    while ((read = fileInputStream.read(buffer)) > 0) {
                                        outputStream.write(buffer, 0, read);
                                    }
                                }
                                // The private file is deleted only after a complete copy; an
                                // IOException leaves it in app-specific storage.
                                response.delete();

                                Toast.makeText(MyApp.getContext(), "File Saved successfully", Toast.LENGTH_SHORT).show();

                                // The success notification follows the same rule as the others:
                                // Android 8 or later, and notifications allowed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    if (!MyApp.canNotify(context)) {
                                        return;
                                    }
                                    notificationManager.notify(notificationID, notificationBuilder.build());
                                }
                            } catch (IOException e) {
                                // A failed insert or copy is reported by a toast only; no failure
                                // notification is posted on this path.
                                Log.d("heeeeere", e.toString());
                                Toast.makeText(MyApp.getContext(), "Failed to save file", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        // Shown right after the request is issued, so it appears before any completion toast.
        Toast.makeText(context, "Download Started...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the pin lookup off the UI thread and returns a VideoModel, or null on any failure.
     * videoTitle is set alongside it for the sheet.
     */
    private class Data extends AsyncTask<Object, Integer, VideoModel> {
        String videoTitle;
        private ArrayList<VideoModel> videoModels = new ArrayList<>();
        private String videoModelsstr;

        @Override
        protected VideoModel doInBackground(Object... voids) {
            VideoModel s = new VideoModel();
            JSONObject video;

            try {
                // Cookies are kept in shared preferences, so they carry over between requests and
                // app runs.
                PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
                // Logs full request and response bodies.
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                // Allows 10 s to connect or write and 30 s to read.
                OkHttpClient client = new OkHttpClient.Builder()
                        .cookieJar(cookieJar)
                        .addInterceptor(interceptor)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();


                // The pin id is the last path segment, taken after "--" if present.
                // ".../pin/12345/" gives "12345" because split drops the trailing empty piece, and
                // "title--12345" gives "12345". With several "--", only the piece after the first
                // one is kept.
                String[] pinUrl = url.split("/");
                String pinId = pinUrl[pinUrl.length - 1];
                pinId = pinId.contains("--") ? pinId.split("--")[1] : pinId;

                Request request = new Request.Builder()
                        .url(BASE_URL + pinId)
                        .addHeader("user-agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/97.0.4692.71 Safari/537.36")
                        .build();
                Response response = client.newCall(request).execute();
                int statusCode = response.code();
                // A non-200 status returns null without touching the UI here; onPostExecute then
                // restores the button and stops when it reads the null model.
                if (statusCode != 200) {
                    response.close();
                    return null;
                }
                String body = response.body().string();

                JSONObject jsonObject = new JSONObject(body);
                // Only the first entry of "data" is used; an empty array throws and lands in the
                // catch below.
                video = jsonObject.getJSONArray("data")
                        .getJSONObject(0);
                // A pin counts as a video when "videos" is present and not JSON null; otherwise it
                // is treated as an image.
                isVideo = !video.isNull("videos");
            } catch (Exception e) {
                // Request or response parsing failed: restore the download button
                SearchActivityDataaa myActivity = (SearchActivityDataaa) context;
                // doInBackground runs off the UI thread, so the view changes are posted through
                // runOnUiThread.
                myActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        myActivity.lottieAnimationView.pauseAnimation();
                        myActivity.lottieAnimationView.setVisibility(View.GONE);
                        myActivity.btn_dImg.setVisibility(View.VISIBLE);
                    }
                });
                System.out.println("error is " + e.getMessage());
                e.printStackTrace();
                return null;
            }

            // A missing key here is logged and gives null, like a failed request: the button is
            // restored and no sheet is shown.
            try {
                // Only the V_720P rendition is read; a pin without that key ends in the catch and
                // returns null.
                if (isVideo) {
                    JSONObject videoObject = video.getJSONObject("videos");
                    JSONObject videoListObject = videoObject.getJSONObject("video_list");
                    JSONObject v_720p = videoListObject.getJSONObject("V_720P");
                    String videoUrl = v_720p.getString("url");
                    s.setUrl(videoUrl);
                    s.setType("video");
                    s.setQuality("progressive");
                    // The sheet displays this fixed "0" as the size; nothing measures the file.
                    s.setSize("0");
                    videoTitle = "pinterest_video";
                } else {
                    JSONObject imagesObject = video.getJSONObject("images");
                    JSONObject imageSize = imagesObject.getJSONObject("237x");
                    String imageUrl = imageSize.getString("url");
                    // Swaps "236x" in the URL for "originals"; a URL without "236x" is left
                    // unchanged.
                    imageUrl = imageUrl.replace("236x", "originals"); // for full hd image
                    s.setUrl(imageUrl);
                    s.setType("image");
                    s.setQuality("Full HD");
                    s.setSize("0");
                    videoTitle = "pinterest_image";
                }

            } catch (Exception e) {
                Log.e("MyTag", e.toString());
                return null;
            }


            return s;
        }

        /**
         * This already runs on the UI thread, so runOnUiThread below runs its block at once.
         */
        @Override
        protected void onPostExecute(VideoModel s) {
            super.onPostExecute(s);


            try {
                SearchActivityDataaa myActivity = (SearchActivityDataaa) context;

                myActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        myActivity.lottieAnimationView.pauseAnimation();
                        myActivity.lottieAnimationView.setVisibility(View.GONE);
                        myActivity.btn_dImg.setVisibility(View.VISIBLE);
                    }
                });
                // A null model makes s.getSize() throw, which the empty catch absorbs, so no sheet
                // appears after a failed lookup.
                BottomDialogSheet btm = new BottomDialogSheet((SearchActivityDataaa) context, null);
                btm.showSimpleSheet(videoTitle, s.getSize(), "", new BottomDialogSheet.BSCallBack() {
                    @Override
                    public void onDownloadClicked(String title) {
                        // Uses the URL and the isVideo field from this lookup.
                        downloadVideo(s.getUrl(), isVideo);
                    }

                    @Override
                    public void onBsHidden() {

                    }
                });
            } catch (Exception e) {

            }
        }


    }

}
