/*
 * Runs an in-app browser that looks for a downloadable video on each page. When a page finishes,
 * its URL and title go into the history and VIDEO_SRC_SCRIPT runs through the "Ajax" bridge. The
 * download card then appears through onVideoSrcItercept, or at once for pages that sitePage
 * accepts. Tapping the card calls download, which swaps the icon for a spinner and picks one route
 * by URL: either the page data script or a site downloader chosen in a fixed order. The
 * Dailymotion and Vimeo routes end the spinner by calling lookupDone.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.BookmarkHistoryActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.HomeBrowserAc;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Adapter.BookmarkListAdapter;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Adapter.HistoryListAdapter;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet.BottomDialogSheet;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet.SimpleSheetDialog;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet.VideoEntityJson;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService.PinterestDownloader;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService.DailymotionApiTask;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService.TikTokDownloader;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService.TwitterApiTask;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Interfaces.Ajax;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Interfaces.interact;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The downloader's browser: a URL bar and a WebView whose pages are recorded in the history. A
 * script injected when a page finishes reports its first video to the Ajax bridge, which shows the
 * download button; the button then hands the page to the downloader of its site.
 */
public class SearchActivityDataaa extends AppCompatActivity implements interact {

    /**
     * Reports the page's first video source to Ajax.onVideoSrcItercept.
     */
    private static final String VIDEO_SRC_SCRIPT = "(function(){var v=document.querySelector('video');if(!v)return;"
            + "var s=v.currentSrc||v.src;if(!s){var e=v.querySelector('source');if(e)s=e.src;}"
            + "if(s)Ajax.onVideoSrcItercept(s,document.title);})()";

    /**
     * Passes a VideoData JSON of the page's downloadable video sources to Ajax.receiveJsParseResult.
     */
    private static final String VIDEO_DATA_SCRIPT = "(function(){var l=[];var vs=document.querySelectorAll('video');"
            + "for(var i=0;i<vs.length;i++){var v=vs[i];var s=v.currentSrc||v.src;"
            + "if(!s){var e=v.querySelector('source');if(e)s=e.src;}if(!s||s.indexOf('http')!=0)continue;"
            + "l.push({name:document.title||'video',duration:isFinite(v.duration)?Math.round(v.duration):0,"
            + "thumbnailUrl:v.poster||'',sourceUrl:s,quality:(l.length+1)+'. '+(v.videoHeight?v.videoHeight+'p':'video'),"
            + "fromUrl:location.href,headerReferer:location.href,headerUserAgent:navigator.userAgent,mediaUrlList:[s]});}"
            + "Ajax.receiveJsParseResult(JSON.stringify({status:'success',fromType:'web',parseType:'video',"
            + "fromUrl:location.href,dataSource:'page',dataList:l}));})()";

    public LottieAnimationView lottieAnimationView;
    public ImageView btn_dImg;
    /**
     * Hidden at each page start and shown only when the page script reports a video or sitePage
     * accepts the finished URL; a tap runs download.
     */
    public CardView cardViewButton;
    public int isLoaded;
    public NativeAd nativeAd;
    WebView webView;
    EditText urlEdit;
    Ajax ajax;

    /**
     * Only builds the path of a "DTS_Videos" folder inside the shared Movies directory;
     * constructing a File creates nothing on disk.
     */
    public static String getSaveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "DTS_Videos").getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browser);
        Toolbar toolbar = findViewById(R.id.browser_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        urlEdit = findViewById(R.id.browser_url_edit);
        webView = findViewById(R.id.browser_webview);
        cardViewButton = findViewById(R.id.browser_download_card);
        btn_dImg = findViewById(R.id.browser_download_img);
        lottieAnimationView = findViewById(R.id.browser_download_lottie);

        // The injected scripts run only with JavaScript on, and "Ajax", the name registered below,
        // is the object those scripts call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        ajax = new Ajax(this, this, this);
        webView.addJavascriptInterface(ajax, "Ajax");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                urlEdit.setText(url);
                // Each new page starts with the card hidden and the icon, not the spinner,
                // showing, so a button from the previous page never carries over.
                cardViewButton.setVisibility(View.GONE);
                lottieAnimationView.setVisibility(View.GONE);
                btn_dImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                urlEdit.setText(url);
                // Each finished load is saved to the history with its URL and the WebView's
                // current title.
                new HistoryListAdapter(SearchActivityDataaa.this, null, null, null).saveHistory(SearchActivityDataaa.this, url, view.getTitle());
                // Resets the static Ajax.title for the new page before the script runs.
                Ajax.title = "";
                // No result callback is needed: the script reports back through
                // Ajax.onVideoSrcItercept, and only when it finds a non-empty source.
                view.evaluateJavascript(VIDEO_SRC_SCRIPT, null);
                // A site's downloader needs no video element in the page (tweet photos, image pins,
                // players in frames), so the button shows at once there.
                if (sitePage(url)) {
                    cardViewButton.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.browser_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });
        // Any editor action, not only the enter key, loads the typed address; returning true
        // consumes the action.
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                go();
                return true;
            }
        });
        cardViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

        // A caller may pass a start page in extra "url"; without it the WebView stays blank until
        // the user types an address.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A URL stored under "myurlcheck" is loaded only while the flag "mybbbhhhcheck" is true;
        // clearing the flag right away keeps later resumes from loading it again.
        SharedPreferences prefs = getSharedPreferences("saveurlcheck", Context.MODE_PRIVATE);
        if (prefs.getBoolean("mybbbhhhcheck", false)) {
            webView.loadUrl(prefs.getString("myurlcheck", ""));
            prefs.edit().putBoolean("mybbbhhhcheck", false).apply();
        }
    }

    private void go() {
        String url = urlEdit.getText().toString().trim();
        if (url.isEmpty()) {
            return;
        }
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        webView.loadUrl(url);
    }

    /**
     * Hands the current page to the downloader of its site; the spinner runs until the lookup ends.
     */
    private void download() {
        // Before any page has loaded getUrl returns null, and the tap does nothing.
        String url = webView.getUrl();
        if (url == null) {
            return;
        }
        btn_dImg.setVisibility(View.GONE);
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        // Branch order matters: a Twitter status URL that also contained "tiktok" goes to the
        // Twitter task. Dailymotion has no test of its own here; "dailymotion.com/video/" and
        // "dai.ly/" pages reach the last branch because sitePage accepted them and no earlier test
        // matched. Any other page goes to VIDEO_DATA_SCRIPT, which reports through
        // Ajax.receiveJsParseResult.
        if (!sitePage(url)) {
            webView.evaluateJavascript(VIDEO_DATA_SCRIPT, null);
        } else if (url.contains("twitter.com/") && url.contains("/status/")) {
            new TwitterApiTask(this, url).DownloadVideo();
        } else if (url.contains("pinterest")) {
            new PinterestDownloader(this, url).DownloadVideo();
        } else if (url.contains("tiktok")) {
            new TikTokDownloader(this, url).callM3u8Backup(url);
        } else if (url.contains("vimeo.com/")) {
            downloadVimeo(url);
        } else {
            downloadDailymotion(url);
        }
    }

    /**
     * Pages that a site downloader handles; any other page goes through the page script.
     */
    private static boolean sitePage(String url) {
        return url.contains("twitter.com/") && url.contains("/status/") || url.contains("pinterest") || url.contains("tiktok")
                || url.contains("dailymotion.com/video/") || url.contains("dai.ly/") || url.contains("vimeo.com/");
    }

    private void downloadDailymotion(String url) {
        String id = Uri.parse(url).getLastPathSegment();
        new DailymotionApiTask(this, url, false, new DailymotionApiTask.CompleteListener() {
            @Override
            public void onSuccess(final HashMap<String, String> video_list, String video_title, String posterUrl) {
                // The spinner ends before the sheet opens, on success and failure alike; a failure
                // shows no message.
                lookupDone();
                // The sheet lists the map's keys, and a click looks the returned code up in the
                // same map and downloads that URL.
                new BottomDialogSheet(SearchActivityDataaa.this, null).showListSheet(video_title, posterUrl, new ArrayList<>(video_list.keySet()), video_list, "", new BottomDialogSheet.BSCallBack() {
                    @Override
                    public void onDownloadClicked(String code) {
                        ajax.downloadVideo(video_list.get(code));
                    }

                    @Override
                    public void onBsHidden() {
                    }
                });
            }

            @Override
            public void onFailure() {
                lookupDone();
            }
        }).execute(constants.dailymotion_api + "/player/metadata/video/" + id);
    }

    private void downloadVimeo(String url) {
        final String id = Uri.parse(url).getLastPathSegment();
        // The loading sheet opens before the request starts, so the tap gets an answer while the
        // config is fetched.
        SimpleSheetDialog.createListSheet(this).show();
        // OkHttp's execute blocks until the response arrives, so the request runs on its own
        // thread; Android does not allow network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String config = "";
                try {
                    config = new OkHttpClient().newCall(new Request.Builder().url(constants.vimeo_api + "/video/" + id + "/config").build()).execute().body().string();
                } catch (Exception e) {
                    // Any failure, a missing body included, is only printed, and the sheet still
                    // opens with whatever config holds.
                    e.printStackTrace();
                }
                final String finalConfig = config;
                // Sheets and views may only be touched on the main thread, so the result is posted
                // back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVimeoSheet(finalConfig);
                    }
                });
            }
        }).start();
    }

    /**
     * Offers each progressive file of a Vimeo player config; an unreadable config leaves the
     * loading sheet with its retry message.
     */
    private void showVimeoSheet(String config) {
        String title = "";
        String thumb = "";
        ArrayList<String> qualities = new ArrayList<>();
        final List<VideoEntityJson> entities = new ArrayList<>();
        try {
            // Expected shape:
            // {"video":{"title":..,"thumbs":{"640":..}},"request":{"files":{"progressive":[{"url":..,"quality":..}]}}}.
            // The title and each url and quality are required, while a missing thumbnail only
            // leaves thumb empty.
            JSONObject json = new JSONObject(config);
            JSONObject video = json.getJSONObject("video");
            title = video.getString("title");
            thumb = video.getJSONObject("thumbs").optString("640");
            JSONArray progressive = json.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            // entities and qualities are filled in the same order, so quality i belongs to entity
            // i.
            for (int i = 0; i < progressive.length(); i++) {
                VideoEntityJson entity = new VideoEntityJson();
                entity.url = progressive.getJSONObject(i).getString("url");
                entities.add(entity);
                qualities.add(progressive.getJSONObject(i).getString("quality"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse that fails partway shows no partial quality list.
            qualities.clear();
        }
        lookupDone();
        SimpleSheetDialog.showListSheet_vimeo(this, thumb, title, qualities, entities, "tag_vimeo", new SimpleSheetDialog.BSCallBack() {
            @Override
            public void onDownloadClicked(String code) {
                // The clicked code is parsed as an index into entities, which matches the position
                // of its quality in the list.
                ajax.downloadVideo(entities.get(Integer.parseInt(code)).url);
            }

            @Override
            public void onBsHidden() {
            }
        });
    }

    /**
     * Ends the spinner that download started and restores the icon and an enabled card.
     */
    public void lookupDone() {
        lottieAnimationView.pauseAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        btn_dImg.setVisibility(View.VISIBLE);
        enableDownloadBtn();
    }

    public void enableDownloadBtn() {
        cardViewButton.setEnabled(true);
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean b) {
        adView.setNativeAd(nativeAd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A bookmark is saved only for a loaded page, with its current URL and title, and a toast
        // confirms it.
        if (id == R.id.browser_menu_add_bookmark) {
            if (webView.getUrl() != null) {
                new BookmarkListAdapter(this, null, null, null).saveBookmark(this, webView.getUrl(), webView.getTitle());
                Toast.makeText(this, R.string.browser_bookmark_added, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.browser_menu_bookmarks || id == R.id.browser_menu_history) {
            // Both menu items open the same screen, and extra "history" is true for the history
            // item and false for bookmarks.
            HomeBrowserAc.checkbookhistory = false;
            Intent intent = new Intent(this, BookmarkHistoryActivity.class);
            intent.putExtra("history", id == R.id.browser_menu_history);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first and leaves the screen only when there
        // is nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onVideoSrcItercept(String url, String title) {
        // Only shows the card; the reported URL and title are not kept, since download reads the
        // page again itself.
        cardViewButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoSourcesItercept(String url, String title) {
    }

    @Override
    public void onAudioSrcItercept(String url, String title) {
    }

    @Override
    public void onAudioSourcesItercept(String url, String title) {
    }
}
