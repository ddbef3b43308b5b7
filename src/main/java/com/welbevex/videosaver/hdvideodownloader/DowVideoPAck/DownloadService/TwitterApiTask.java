/*
 * Looks up the media attached to one tweet and saves an item the user picks from a list.
 * DownloadVideo starts a background task that gets a guest token, pulls the numeric tweet id out
 * of the link, asks a GraphQL endpoint for the tweet's media list and text, and turns each mp4
 * variant or photo into a VideoModel labelled with a size from a HEAD request. Back on the main
 * thread those labels fill a bottom sheet. Picking one hands its URL to downloadVideo, which
 * fetches the file, posts notifications, may show a rating prompt and, on Android Q and later,
 * copies the file into MediaStore. The fields title, isVideo and mediaSize are written by earlier
 * background steps and read by later ones, so the steps must run in that order.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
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
import com.zhy.http.okhttp.request.RequestCall;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one link. The context is cast to SearchActivityDataaa when the sheet is
 * built and to ComponentActivity for the rating prompt, so it has to be an activity of those
 * types.
 */
public class TwitterApiTask {
    private static final String TAG = "TwitterApiTask";
    private Context context;
    private String url;
    public SharedPref sharedPref;
    /**
     * Byte count from the most recent HEAD answer. One field serves all entries, so each callback
     * overwrites the value left by the previous one; 0 means unknown or failed.
     */
    private long mediaSize;
    /**
     * Set to true as soon as any video entry is parsed and never reset here. downloadVideo uses it
     * to pick the folder, file prefix, extension and MediaStore collection.
     */
    private boolean isVideo= false;
    /**
     * Tweet text. makeGraphQlRequest fills it before any entry is built, and it becomes every
     * entry's title and the sheet heading.
     */
    private String title;

    public TwitterApiTask(Context context, String url) {
        this.context = context;
        this.url = url;
        sharedPref= new SharedPref(context);
    }

    /**
     * Each call runs a new task with its own result list, but every task writes to the same fields
     * of this instance.
     */
    public void DownloadVideo() {
        new Data().execute();
    }

    /**
     * doInBackground does all network and JSON work off the main thread and returns the entries,
     * or null on any failure; onPostExecute then shows the choice sheet or reports the failure.
     */
    private class Data extends AsyncTask<Void, Void, ArrayList<VideoModel>> {
        /**
         * Filled only in doInBackground and returned from there, so onPostExecute receives this
         * same list.
         */
        ArrayList<VideoModel> videoModels= new ArrayList<>();

        @Override
        public ArrayList<VideoModel> doInBackground(Void... params) {
            try {
                // Call the first API and get guest_token
                String guestTokenResponse = activateGuestToken(constants.twitter_api + "/1.1/guest/activate.json", "Bearer YOUR_BEARER_TOKEN");
                // The activation answer is a JSON object whose guest_token value authorizes the
                // GraphQL call through the X-Guest-Token header. If the key is missing, a
                // JSONException falls to the catch below and the task yields null.
                JSONObject guestTokenJson = new JSONObject(guestTokenResponse);
                String guest_token = guestTokenJson.getString("guest_token");

                // Extract tweet ID from the URL
                String tweetId = getTweetId(url);
                // getTweetId gives null whenever the link does not match the expected pattern, for
                // example a link on another host. The exception sends control straight to the
                // catch.
                if (tweetId == null) {
                    throw new Exception("Invalid tweet URL");
                }

                // Make the second API call using the tweet ID
                String variables = "{\"tweetId\":\"" + tweetId + "\",\"withCommunity\":false,\"includePromotedContent\":false,\"withVoice\":false}";
                // Fixed feature flags sent unchanged as the features query parameter. Both JSON
                // strings are URL-encoded later in makeGraphQlRequest.
                String features = "{\"creator_subscriptions_tweet_preview_api_enabled\":true,\"c9s_tweet_anatomy_moderator_badge_enabled\":true,\"tweetypie_unmention_optimization_enabled\":true,\"responsive_web_edit_tweet_api_enabled\":true,\"graphql_is_translatable_rweb_tweet_is_translatable_enabled\":true,\"view_counts_everywhere_api_enabled\":true,\"longform_notetweets_consumption_enabled\":true,\"responsive_web_twitter_article_tweet_consumption_enabled\":false,\"tweet_awards_web_tipping_enabled\":false,\"responsive_web_home_pinned_timelines_enabled\":true,\"freedom_of_speech_not_reach_fetch_enabled\":true,\"standardized_nudges_misinfo\":true,\"tweet_with_visibility_results_prefer_gql_limited_actions_policy_enabled\":true,\"longform_notetweets_rich_text_read_enabled\":true,\"longform_notetweets_inline_media_enabled\":true,\"responsive_web_graphql_exclude_directive_enabled\":true,\"verified_phone_label_enabled\":false,\"responsive_web_media_download_video_enabled\":false,\"responsive_web_graphql_skip_user_profile_image_extensions_enabled\":false,\"responsive_web_graphql_timeline_navigation_enabled\":true,\"responsive_web_enhance_cards_enabled\":false}";

                // Gives back the media array as JSON text and, as a side effect, sets title before
                // the loop below reads it.
                String tweetDetails = makeGraphQlRequest(constants.twitter_api + "/graphql/5GOHgZe-8U2j5sVHQzEm9A/TweetResultByRestId", variables, features, guest_token);


                // Each element carries a type. Only "video" and "photo" produce entries, and any
                // other type is skipped without error.
                JSONArray mediaArray = new JSONArray(tweetDetails);
                for (int i = 0; i < mediaArray.length(); i++) {
                    JSONObject mediaObj = mediaArray.getJSONObject(i);
                    String type = mediaObj.getString("type");

                    if (type.equals("video")) {
                        isVideo=true;
                        JSONObject videoInfo = mediaObj.getJSONObject("video_info");
                        JSONArray variants = videoInfo.getJSONArray("variants");

                        // One entry per mp4 variant, so a video offered at three bitrates gives
                        // three entries that differ only in URL and size label. Variants with any
                        // other content_type are skipped.
                        for (int j = 0; j < variants.length(); j++) {
                            // A model is created for every variant but added to the list only in
                            // the mp4 branch.
                            VideoModel m= new VideoModel();
                            JSONObject variant = variants.getJSONObject(j);
                            String contentType = variant.getString("content_type");

                            if (contentType.equals("video/mp4")) {
                                String media_url = variant.getString("url");
                                // The HEAD request is asynchronous and only fills mediaSize from
                                // its callback. The one-second pause gives that answer time to
                                // arrive before mediaSize is read for this entry, at a cost of one
                                // second per entry.
                                getFileSizeFromUrl(media_url);
                                Thread.sleep(1000);
                                m.setUrl(media_url);
                                m.setType("video/mp4");
                                m.setTitle(title);
                                // The label comes from formatFileSize. For example, 5242880 bytes
                                // becomes 5120 KB, then 5.0 MB, then about 0.005 GB, which is not
                                // above 1, so the label reads "5.00 MB".
                                m.setSize(formatFileSize(mediaSize));
                                videoModels.add(m);
                            }
                        }
                    } else if (type.equals("photo")) {
                        VideoModel m= new VideoModel();
                        // A photo gives exactly one entry, taken from media_url_https. Its label
                        // carries an "Original Quality: " prefix, so it never equals a bare size
                        // label from a video.
                        String media_url = mediaObj.getString("media_url_https");
                        getFileSizeFromUrl(media_url);
                        Thread.sleep(1000);
                        m.setUrl(media_url);
                        m.setType("image/jpeg");
                        m.setTitle(title);
                        m.setSize("Original Quality: "+formatFileSize(mediaSize));
                        videoModels.add(m);
                    }
                }
                // A tweet whose media holds no video or photo gives an empty list, not null, so
                // the sheet opens with no items.
                return videoModels;

            } catch (Exception e) {
                // Any failure on the way lands here: network errors, non-200 codes, JSON errors, a
                // bad link, an interrupted sleep, or the RuntimeException wrapped in
                // makeGraphQlRequest. The task then returns null.
                Log.e(TAG, "Error: " + e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the main thread. A null result is logged, and the loading animation stops.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoModel> videoModels1) {
            super.onPostExecute(videoModels1);
            if (videoModels1 != null) {
                // Labels are copied in list order, so label i belongs to entry i. The sheet,
                // however, hands back only the label text.
                int arraySize = videoModels1.size();
                CharSequence[] sizeList = new CharSequence[arraySize];
                for (int i = 0; i < videoModels1.size(); i++) {
                    sizeList[i] = videoModels1.get(i).getSize();
                }
                ArrayList<String> strList = new ArrayList<>();
                for (int i = 0; i < arraySize; i++) {
                    strList.add(sizeList[i].toString());
                }
                // The loading animation is hidden only when the context is the search activity;
                // otherwise these steps are skipped.
                if(context instanceof SearchActivityDataaa){
                    ((SearchActivityDataaa)context).lottieAnimationView.pauseAnimation();
                    ((SearchActivityDataaa)context).lottieAnimationView.setVisibility(View.GONE);
                    ((SearchActivityDataaa)context).btn_dImg.setVisibility(View.VISIBLE);
                }
                // This cast is not guarded by the check above. The sheet needs the context to be a
                // SearchActivityDataaa.
                BottomDialogSheet dSheet= new BottomDialogSheet((SearchActivityDataaa) context, null);
                // The tweet text is the heading and the size labels are the items. The callback
                // receives the label that was tapped.
                dSheet.showListSheet(title, "", strList, null, "", new BottomDialogSheet.BSCallBack() {
                    @Override
                    public void onDownloadClicked(String sItem) {
                        // Items are matched by their size text, not by position. Of entries with
                        // the same size string, the first one is downloaded.
                        for (int i = 0; i < videoModels1.size(); i++) {
                            if (sItem.equals(videoModels1.get(i).getSize())) {
                                // isVideo is the shared field, not a per-entry value. It picks how
                                // downloadVideo names and stores the file.
                                downloadVideo(videoModels1.get(i).getUrl(), isVideo);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onBsHidden() {
                    }
                });

            } else {
                // With no result no sheet opens; lookupDone is called on the search activity in
                // its place.
                Log.e(TAG, "Error in background task");
                if (context instanceof SearchActivityDataaa) {
                    ((SearchActivityDataaa) context).lookupDone();
                }
            }
        }

        /**
         * Returns at once. mediaSize is written later from the network callback, and a missing
         * Content-Length or a failed request gives 0, shown as "0.00 KB".
         */
        private void getFileSizeFromUrl(String mediaUrl) {
            // A HEAD request returns only headers, so the size is known without downloading the
            // body.
            AndroidNetworking.head(mediaUrl)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponse(new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            // Get the content length from the response headers
                            long contentLength = response.header("Content-Length") != null ?
                                    Long.parseLong(Objects.requireNonNull(response.header("Content-Length"))) : 0;
                            mediaSize = contentLength;
                        }

                        @Override
                        public void onError(ANError anError) {
                            mediaSize = 0;
                        }
                    });
        }
        /**
         * Uses binary units (1024 per step). String.format with no locale follows the device
         * locale, so the decimal mark may be a comma.
         */
        private String formatFileSize(long size) {
            double fileSize = size / 1024.0;
            double fileSize_mb = fileSize / 1024.0;
            double fileSize_gb = fileSize_mb / 1024.0;
            String fileSizeStr;
            // The tests are strict. Exactly 1048576 bytes gives an MB value of 1.0, which fails ">
            // 1", so the label reads "1024.00 KB".
            if (fileSize_gb > 1) {
                fileSizeStr = String.format("%.2f GB", fileSize_gb);
            } else if (fileSize_mb > 1) {
                fileSizeStr = String.format("%.2f MB", fileSize_mb);
            } else {
                fileSizeStr = String.format("%.2f KB", fileSize);
            }
            return fileSizeStr;
        }
        private String matchTweetId(String tweetURL) {
            Pattern tweetUrlRe = Pattern.compile("https:\\/\\/twitter.com\\/.*\\/status\\/(\\d+)\\D*");
            Matcher matcher = tweetUrlRe.matcher(tweetURL);
            if (matcher.find()) {
                return matcher.group(1);
            }
            return null;
        }

        private String getTweetId(String tweetURL) {
            String tweetUrlMatch = matchTweetId(tweetURL);
            if (tweetUrlMatch != null) {
                // The captured group holds only digits, so the split yields one element and the id
                // comes back unchanged.
                String[] splitUrl = tweetUrlMatch.split("/");
                return splitUrl[splitUrl.length - 1];
            }
            return null;
        }

        /**
         * Sends a POST with an empty body and returns the raw response text. Any code other than
         * 200 throws IOException, and the connection is closed in finally either way.
         */
        private String activateGuestToken(String urlStr, String authorizationToken) throws IOException {
            // Activate guest token implementation
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Authorization", authorizationToken);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);

                // With setDoOutput on, opening and closing the output stream sends the POST with a
                // zero-length body before the response code is read.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes("");
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                // Only 200 counts as success; any other code, other 2xx codes included, becomes an
                // IOException.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    return readResponse(inputStream);
                } else {
                    throw new IOException("HTTP error code: " + responseCode);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Sends a GET with both JSON strings as query parameters, the guest token header and a
         * desktop browser User-Agent. Returns the media array as text and stores the tweet text in
         * title.
         */
        private String makeGraphQlRequest(String urlStr, String variables, String features, String guestToken) throws IOException {
            HttpURLConnection conn = null;
            try {
                // Uri.encode percent-encodes the braces, quotes, colons and commas so that each
                // JSON string is a valid query value.
                String encodedVariables = Uri.encode(variables);
                String encodedFeatures = Uri.encode(features);

                String finalUrl = urlStr + "?variables=" + encodedVariables + "&features=" + encodedFeatures;
                URL url = new URL(finalUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Authorization", "Bearer YOUR_BEARER_TOKEN");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Cookie", "guest_id_marketing=v1%3AYOUR_GUEST_ID; guest_id_ads=v1%3AYOUR_GUEST_ID; guest_id=v1%3AYOUR_GUEST_ID; personalization_id=\"YOUR_PERSONALIZATION_ID\"; gt=YOUR_GUEST_TOKEN");
                conn.setRequestProperty("X-Guest-Token", guestToken);
                conn.setRequestProperty("X-Client-Transaction-Id", "TLCdmzhZGt+vULxs6/fzgtJIsvXNmIUH/oxH6fDZU+2FHvjVVSvGKUrBiAWA+QQZsMxXoEyrvihICqTHzD6athrqoPAKTQ");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36 Edg/119.0.0.0");

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    String responseBody = readResponse(inputStream);
                    JSONObject responseJson = new JSONObject(responseBody);
                    // Walks data.tweetResult.result.legacy. A missing level, or a tweet with no
                    // entities.media, throws JSONException. That exception is rethrown below as
                    // RuntimeException and caught in doInBackground, so the task yields null.
                    JSONObject legacyT = responseJson.getJSONObject("data").getJSONObject("tweetResult").getJSONObject("result").getJSONObject("legacy");
                    String legacy = legacyT.getJSONObject("entities").getJSONArray("media").toString();
                    // title is written here on the background thread, before the entries that copy
                    // it are built.
                    title= legacyT.getString("full_text");
                    Log.d(TAG, "Legacy Value: " + legacy);
                    return legacy;
                } else {
                    throw new IOException("HTTP error code: " + responseCode);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        /**
         * readLine drops line breaks, so the lines are joined with no separator. That is harmless
         * for JSON. Decoding uses the platform default charset.
         */
        private String readResponse(InputStream inputStream) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            return response.toString();
        }

        /**
         * The file name is built from a prefix and the current milliseconds. Below Q the file goes
         * to getSaveDir(). From Q on, it goes to a videos or images folder in app-specific storage
         * and is then copied into MediaStore.
         */
        public void downloadVideo(String downloadUrl, boolean isVideo) {
            SearchActivityDataaa.getSaveDir();
            String previewFile = "Video_" + System.currentTimeMillis() + ".mp4";
            final String url1 = downloadUrl;
            SearchActivityDataaa.getSaveDir();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url1));
            // The first app-specific external files directory; downloads on Android Q and later go
            // into a subfolder of it.
            File downloadDir = ContextCompat.getExternalFilesDirs(MyApp.getContext(), null)[0];

            Calendar calendar= Calendar.getInstance();
            int min= calendar.get(Calendar.MINUTE);
            int hours= calendar.get(Calendar.HOUR);
            int day= calendar.get(Calendar.DATE);
            int month= calendar.get(Calendar.MONTH);
            int year= calendar.get(Calendar.YEAR);

            Random rand = new Random();
            // A random id from 0 to 9998 is shared by the start, success and failure
            // notifications, so each later notify replaces the earlier one.
            Integer notificationID = rand.nextInt(9999);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // From Android 12 on, a PendingIntent must state its mutability, so FLAG_MUTABLE is
            // added there.
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, flags);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Points the notification sound at the raw download_sound resource of this package.
            Uri soundUri1 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.download_sound);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Video_Download")
                    .setSmallIcon(R.drawable.video_downloader_icon1)
                    .setSound(soundUri1)
                    .setContentTitle("Video Downloader")
                    .setContentText("video download started")
                    .setContentIntent(pendingIntent)
                    .setColor(Color.parseColor("#FF6200EE"));

            // Only notify when allowed (a permission from Android 13 on); the download goes on
            // either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (MyApp.canNotify(context)) {
                    notificationManager.notify(notificationID, builder.build());
                }
            }
            // The text is changed only after the first notify, so the "started" notice has already
            // gone out. The callbacks below reuse this builder, so a later notify shows this text.
            builder.setContentText("video downloaded successfully");

            // The prompt appears on every download until the confirm button saves app_rated as
            // true.
            if(!sharedPref.LoadBoolean("app_rated")){
                new AppRating.Builder((ComponentActivity) context)
                        .setUseCustomFeedback(true)
                        .setCustomTheme(R.style.AlertDialogTheme)
                        .setRatingThreshold(RatingThreshold.FOUR)
                        .setConfirmButtonClickListener(userRating -> {
                            sharedPref.SaveBoolean("app_rated", true);
                            Log.i("RateDialog", "Confirm button clicked");
                            Log.i("RateDialog", "app_rated: 2"+sharedPref.LoadBoolean("app_rated"));
                        })
                        .overwriteRateNowButtonClickListener(() ->{
                            Log.i("RateDialog", "Rate Now button clicked");
                            ReviewManager manager = ReviewManagerFactory.create(context);
                            Task<ReviewInfo> request1 = manager.requestReviewFlow();
                            request1.addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    // We can get the ReviewInfo object
                                    Log.d("review manager test","task is Successful");
                                    ReviewInfo reviewInfo = task.getResult();
                                    Task<Void> flow = manager.launchReviewFlow((Activity)context, reviewInfo);
                                    flow.addOnCompleteListener(task2 -> {
                                        // The flow has finished. The API does not indicate whether the user
                                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                                        // matter the result, we continue our app flow.

                                        Log.d("review manager test","onComplete");
                                    });
                                } else {
                                    // There was some problem, continue regardless of the result.
                                    ((ReviewException) task.getException()).getErrorCode();
                                }
                            });
                        })
                        .showNow();
            }

            // Prepare the download request
            RequestCall call;

            // GET of the chosen URL using the device WebView's default User-Agent.
            call = OkHttpUtils.get()
                    .url(downloadUrl)
                    .addHeader("User-Agent", WebSettings.getDefaultUserAgent(context.getApplicationContext()))
                    .build();
            // On Q and later the file goes to the videos or images subfolder of the app directory;
            // below Q it goes to getSaveDir(). The name has the form DTS_Video_<millis>.mp4 or
            // DTS_Image_<millis>.jpg.
            call.execute(new FileCallBack(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? (downloadDir.getPath() + (isVideo ? "/videos" : "/images"))
                    : SearchActivityDataaa.getSaveDir(), (isVideo ? "DTS_Video_" : "DTS_Image_") + System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg")) {
                @Override
                public void inProgress(float progress, long total, int id) {
                }
                @Override
                public void onResponse(File response, int id) {
                    // Called with the saved file. The completion toast shows before the MediaStore
                    // copy, so it appears even if that copy fails.
                    final File file = response;
                    Toast.makeText(context.getApplicationContext(), "The download is complete", Toast.LENGTH_LONG).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            Uri externalContentUri;
                            if (isVideo) {
                                // The collection is picked by isVideo and must match the MIME type
                                // and relative path set below.
                                externalContentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                            } else {
                                externalContentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                            }
                            ContentResolver contentResolver = context.getContentResolver();
                            ContentValues newValues = new ContentValues();

                            if (isVideo) {
                                // Video File details
                                newValues.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                                newValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                newValues.put(MediaStore.Video.Media.TITLE, file.getName());
                                // RELATIVE_PATH puts the gallery copy in Movies/DTS_Videos; the
                                // date columns take seconds, not milliseconds.
                                newValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/DTS_Videos");
                                long currentTimeInSeconds = System.currentTimeMillis() / 1000;
                                newValues.put(MediaStore.Video.Media.DATE_ADDED, currentTimeInSeconds);
                                newValues.put(MediaStore.Video.Media.DATE_MODIFIED, currentTimeInSeconds);
                            }else {
                                // photo File details
                                newValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                                newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                newValues.put(MediaStore.Images.Media.TITLE, file.getName());
                                // Images land in Pictures/DTS_Images, with the same seconds-based
                                // dates as videos.
                                newValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/DTS_Images");

                                long currentTimeInSeconds = System.currentTimeMillis() / 1000;

                                newValues.put(MediaStore.Images.Media.DATE_ADDED, currentTimeInSeconds);
                                newValues.put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeInSeconds);
                            }

                            // insert creates the gallery row, and openOutputStream gives the
                            // stream that receives the bytes.
                            Uri newUri = contentResolver.insert(externalContentUri, newValues);
                            OutputStream stream = null;
                            if (newUri != null) {
                                stream = contentResolver.openOutputStream(newUri);
                            }
                            // No entry (storage unavailable) means the file cannot be saved.
                            if (stream == null) {
                                throw new IOException("No gallery entry for " + file.getName());
                            }
                            // Both streams are closed when the copy ends, also when it fails.
                            try (OutputStream out = stream; FileInputStream fileInputStream = new FileInputStream(file)) {
                                byte[] byteArray = new byte[512]; // Adjust buffer size as needed
                                int bytesRead = 0;
                                // read returns -1 at end of file, so the loop writes each chunk of
                                // up to 512 bytes until the input is exhausted.
                                while ((bytesRead = fileInputStream.read(byteArray)) > 0) {
                                    out.write(byteArray, 0, bytesRead);
                                }
                            }

                            // The app-directory copy is removed once its bytes are in MediaStore;
                            // the delete result is not checked.
                            file.delete();
                            Toast.makeText(MyApp.getContext(), "File Saved successfully", Toast.LENGTH_SHORT).show();

                            // Posts the success text set earlier under the same id, but only when
                            // notifications are allowed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!MyApp.canNotify(context)) {
                                    return;
                                }
                                notificationManager.notify(notificationID, builder.build());
                            }

                        } catch (IOException e) {
                            // Only IOException is handled here. Because the delete above was never
                            // reached, the downloaded file stays in the app directory.
                            Toast.makeText(MyApp.getContext(), "Failed to save file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Below Q the file already sits in a shared folder, so a scan broadcast is
                        // sent to have the media scanner index it.
                        if (file != null && file.exists()) {
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(Uri.fromFile(file));
                            context.getApplicationContext().sendBroadcast(scanIntent);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int i) {

                    // Below Android O a failed download updates no notification. From O on, the
                    // failure text is posted only if notifications are allowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setContentText("Download Failed");
                        if (!MyApp.canNotify(context)) {
                            return;
                        }
                        notificationManager.notify(notificationID, builder.build());
                    }
                }


                @Override
                public void onAfter(int id) {
                }
            });
            // Shown right after the request is handed off, before the download finishes.
            Toast.makeText(context, "Download Started...", Toast.LENGTH_SHORT).show();
        }
    }
}
