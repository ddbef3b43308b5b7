/*
 * Drives the app's download flows under Robolectric and checks what each one leaves behind: saved
 * files, notifications and rating dialogs. Each test opens a screen or a browser page, presses its
 * download button and picks a row in the bottom sheet. The helpers run in a fixed order: open
 * loads a page and fires onPageFinished, download presses the button, tap waits for the sheet and
 * clicks a row, and assertSaved waits for the next success notice and compares every file byte for
 * byte. The saved counter carries the expected notice count from one assertSaved call to the next
 * within a test. Servers created by api are kept in apis and stopped after each test.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sun.net.httpserver.HttpServer;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.TikTokActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Interfaces.Ajax;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import standin.DownloadServer;
import standin.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Sample files that DownloadServer serves, and the reference copies each saved file is
     * compared to. The folder is resolved from the samples.dir system property, so that property
     * has to be set when the tests run.
     */
    private static final File WEB = new File(System.getProperty("samples.dir"), "web");
    /**
     * Both paths are relative to Environment.getExternalStorageDirectory(), which is where files()
     * and assertSaved look.
     */
    private static final String VIDEOS = "Movies/DTS_Videos", IMAGES = "Pictures/DTS_Images";
    /**
     * Set again in each setUp from DownloadServer.start; pageBridge builds its /media/ URLs from
     * it.
     */
    private String base;
    /**
     * Success notices expected so far in the current test. assertSaved increments it before
     * waiting, so the first call waits for exactly one notice and the fourth waits for four.
     */
    private int saved;
    /**
     * tearDown stops each of these with no delay, so a server never outlives the test that made
     * it.
     */
    private final List<HttpServer> apis = new ArrayList<>();

    @Before
    public void setUp() {
        Host.start();
        base = DownloadServer.start(WEB);
    }

    @After
    public void tearDown() {
        DownloadServer.stop();
        apis.forEach(api -> api.stop(0));
    }

    /** Another stand-in API on 127.0.0.1 answering each request uri with answer(uri), "404" as not found; returns its base. */
    private String api(Function<String, String> answer) throws IOException {
        // Port 0 lets the OS choose a free port; the real port is read back from getAddress to
        // build the returned base.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            String body = answer.apply(ex.getRequestURI().toString());
            // The declared length is body.length(), a count of chars. It equals the byte count
            // only for single-byte text, such as the ASCII JSON the tests pass in.
            ex.sendResponseHeaders(body.equals("404") ? 404 : 200, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        api.start();
        apis.add(api);
        return "http://127.0.0.1:" + api.getAddress().getPort();
    }

    /**
     * File.list() returns null while the folder does not exist yet, which counts as 0. This lets
     * the function be polled before the first save.
     */
    private static int files(String dir) {
        String[] found = new File(Environment.getExternalStorageDirectory(), dir).list();
        return found == null ? 0 : found.length;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop idles the main looper before every check, so posted callbacks run before the
        // condition is tested. It sleeps 50 ms between checks so background threads can progress.
        // The deadline is asserted on each failed check.
        long end = System.currentTimeMillis() + 10000;
        for (ShadowLooper.idleMainLooper(); !done.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Waits for wall-clock time rather than a state, while still draining the main looper. For
     * example, idle(500) runs about ten 50 ms rounds of await.
     */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /** A browser that has opened url and finished loading it. */
    private static SearchActivityDataaa open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityDataaa.class).putExtra("url", url);
        SearchActivityDataaa browser = Robolectric.buildActivity(SearchActivityDataaa.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.browser_webview);
        // Robolectric's WebView does not load pages, so the client's onPageFinished is called by
        // hand. This runs the activity's page-finished handling before download() expects the
        // button to be visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return browser;
    }

    /** Taps the browser's download button, which must be showing; the spinner runs. */
    private static SearchActivityDataaa download(SearchActivityDataaa browser) {
        // Asserting visibility first makes a missing button fail here, not later as a timeout.
        assertEquals(View.VISIBLE, browser.cardViewButton.getVisibility());
        browser.cardViewButton.performClick();
        // After the click the spinner must be visible, which shows that the lookup has started.
        assertEquals(View.VISIBLE, browser.lottieAnimationView.getVisibility());
        return browser;
    }

    private static SearchActivityDataaa browse(String url) {
        return download(open(url));
    }

    /** The showing download sheet once its rows (or its single button) are there, else null. */
    private static Dialog sheet() {
        // The latest dialog counts only when it is a showing BottomSheetDialog. A sheet with the
        // row list is ready once the list has an adapter. A sheet without the list, the
        // single-button layout, is ready at once. Callers poll this through await.
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof BottomSheetDialog) || !d.isShowing()) {
            return null;
        }
        RecyclerView rows = d.findViewById(R.id.recyclerDownloadSheetList);
        return rows == null || rows.getAdapter() != null ? d : null;
    }

    /** Taps the download button of the sheet's row (or its only button); returns the row's label. */
    private static String tap(int row) throws InterruptedException {
        await(() -> sheet() != null);
        // The lambda in await cannot return the dialog, so the sheet is fetched again once it is
        // known to be present.
        Dialog d = sheet();
        RecyclerView rows = d.findViewById(R.id.recyclerDownloadSheetList);
        // In the single-button layout there is no row label, so null is returned.
        if (rows == null) {
            d.findViewById(R.id.imgIcDownload).performClick();
            return null;
        }
        // Measuring and laying out at a fixed 1080x1920 binds the rows that fit on screen. Without
        // it, findViewHolderForAdapterPosition returns null; rows beyond that area would still
        // have no holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View item = rows.findViewHolderForAdapterPosition(row).itemView;
        item.findViewById(R.id.dVideobtn).performClick();
        return ((TextView) item.findViewById(R.id.tvQualityTitleItemList)).getText().toString();
    }

    private static List<Dialog> ratings() {
        // Shown dialogs pile up over the test, so this counts every AlertDialog shown so far, not
        // only the open ones.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).collect(Collectors.toList());
    }

    private static List<Notification> notices(String text) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The text extra goes through String.valueOf, so a notification with no text becomes
        // "null" and matches no real text.
        return shadowOf(manager).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).collect(Collectors.toList());
    }

    /** Waits for count notices with text, each on Video_Download and opening MainActivity when tapped. */
    private static void assertNotices(int count, String text) throws InterruptedException {
        // The wait is for an exact count. If more matching notices appear than expected, the
        // condition never holds and await times out.
        await(() -> notices(text).size() == count);
        for (Notification n : notices(text)) {
            assertEquals("Video_Download", n.getChannelId());
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /** One more download has finished; dir on external storage holds files copies of the sample. */
    private void assertSaved(String dir, int files, String sample) throws Exception {
        assertNotices(++saved, "video downloaded successfully");
        // Every file in the folder must equal the sample, so a partial or extra file fails the
        // byte comparison.
        File[] found = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
        assertEquals(files, found.length);
        for (File f : found) {
            assertArrayEquals(Files.readAllBytes(new File(WEB, sample).toPath()), Files.readAllBytes(f.toPath()));
        }
    }

    /** Another site's page: its video report through the bridge shows the button, the button's script answers. */
    private void pageBridge(String file) {
        // The page-finished handling must have injected a script calling Ajax.onVideoSrcItercept.
        // The test then calls that bridge method itself, as the page script would, with a media
        // URL on the local server.
        SearchActivityDataaa browser = open("https://example.com/page");
        WebView web = browser.findViewById(R.id.browser_webview);
        Ajax ajax = (Ajax) shadowOf(web).getJavascriptInterface("Ajax");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Ajax.onVideoSrcItercept("));
        ajax.onVideoSrcItercept(base + "/media/" + file, "Beach");
        // Advances the looper by 500 ms so that callbacks posted with a delay after the report run
        // before the button is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        download(browser);
        // Pressing download must evaluate a script that answers through receiveJsParseResult. The
        // JSON passed here lists one 720p item whose media URL is the served file, and that
        // quality is what tap later returns as the row label.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Ajax.receiveJsParseResult("));
        ajax.receiveJsParseResult("{\"status\":\"success\",\"fromType\":\"web\",\"parseType\":\"video\",\"fromUrl\":\"u\",\"dataSource\":\"page\","
                + "\"dataList\":[{\"name\":\"Beach\",\"duration\":3,\"thumbnailUrl\":\"\",\"sourceUrl\":\"s\",\"quality\":\"720p\","
                + "\"fromUrl\":\"u\",\"headerReferer\":\"u\",\"headerUserAgent\":\"a\",\"mediaUrlList\":[\"" + base + "/media/" + file + "\"]}]}");
    }

    @Test
    public void tikTokLabelsSaveTheirOwnFormatAndAskRatingUntilRated() throws Exception {
        // Rows 0, 1 and 2 of the sheet are tapped in turn. Each label leads to its own f= query on
        // the server (download, direct, play), and each save adds one more file to VIDEOS.
        TikTokActivity tiktok = Robolectric.buildActivity(TikTokActivity.class).setup().get();
        ((EditText) tiktok.findViewById(R.id.browser_tiktok_link)).setText("https://www.tiktok.com/@u/video/1001");
        View download = tiktok.findViewById(R.id.browser_tiktok_download);
        String[] labels = {"HD Watermarked", "HD Whiteout Watermark", "SD Whiteout Watermark"};
        String[] formats = {"download", "direct", "play"};
        for (int i = 0; i < 3; i++) {
            assertTrue(download.isEnabled());
            download.performClick();
            assertEquals(labels[i], tap(i));
            // This stays at 1 in all three passes. After the positive button stores app_rated in
            // the first pass, the later downloads show no further rating dialog.
            assertEquals(1, ratings().size());
            if (i == 0) {
                ((AlertDialog) ratings().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                // Confirms that the rating choice was saved under app_rated in shared preferences.
                assertTrue(new SharedPref(tiktok).LoadBoolean("app_rated"));
            }
            assertSaved(VIDEOS, i + 1, "1001.mp4");
            assertTrue(DownloadServer.requests.contains("/media/1001.mp4?f=" + formats[i]));
        }
        // The same video opened in the browser adds a fourth copy. saved reaches 4, so assertSaved
        // waits for four success notices.
        browse("https://www.tiktok.com/@u/video/1001");
        tap(0);
        assertSaved(VIDEOS, 4, "1001.mp4");
    }

    @Test
    public void twitterSavesVideoAndPhoto() throws Exception {
        // Status 1001 is served as a video and 1002 as a photo. They land in different folders, so
        // the IMAGES count starts at 1 while saved goes to 2.
        browse("https://twitter.com/someone/status/1001");
        tap(0);
        assertEquals(1, ratings().size());
        assertSaved(VIDEOS, 1, "1001.mp4");
        browse("https://twitter.com/someone/status/1002");
        tap(0);
        assertSaved(IMAGES, 1, "1002.jpg");
    }

    @Test
    public void pinterestSavesVideoAndImage() throws Exception {
        browse("https://www.pinterest.com/pin/1001/");
        tap(0);
        assertEquals(1, ratings().size());
        assertSaved(VIDEOS, 1, "1001.mp4");
        browse("https://www.pinterest.com/pin/some-title--1002/");
        tap(0);
        assertSaved(IMAGES, 1, "1002.jpg");
    }

    @Test
    public void dailymotionAndVimeoSaveTheVideo() throws Exception {
        // Vimeo's sheet is tapped at row 1. ratings() is cumulative, so 2 means the second
        // download showed another prompt.
        browse("https://www.dailymotion.com/video/1001");
        tap(0);
        assertEquals(1, ratings().size());
        assertSaved(VIDEOS, 1, "1001.mp4");
        browse("https://vimeo.com/1001");
        tap(1);
        assertEquals(2, ratings().size());
        assertSaved(VIDEOS, 2, "1001.mp4");
    }

    @Test
    public void pageBridgeSavesTheVideoAndReportsA404() throws Exception {
        pageBridge("1001.mp4");
        assertEquals("720p", tap(0));
        assertEquals(1, ratings().size());
        assertSaved(VIDEOS, 1, "1001.mp4");
        // A second page reports missing.mp4, which is expected to fail to download. The result is
        // one Download Failed notice, and VIDEOS still holds only the earlier file.
        pageBridge("missing.mp4");
        tap(0);
        assertNotices(1, "Download Failed");
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), VIDEOS).listFiles().length);
    }

    @Test
    public void lookupsThatFindNothingShowNoSheet() throws Exception {
        // TikTok: no formats, no formats at all, a removed video; Pinterest: a video pin without its 720p file.
        String api = api(uri -> uri.contains("removed") ? "404" : uri.contains("empty") ? "{\"title\":\"no formats\",\"formats\":[]}"
                : uri.contains("pins") ? "{\"data\":[{\"videos\":{\"video_list\":{\"V_HLSV4\":{\"url\":\"u\"}}}}]}" : "{\"title\":\"no formats\"}");
        // Rules for the local API: URIs containing removed get a 404, empty gets a title with an
        // empty formats list, pins gets a video list holding only V_HLSV4, and any other URI gets
        // a title with no formats key.
        constants.tiktok_api = api;
        TikTokActivity tiktok = Robolectric.buildActivity(TikTokActivity.class).setup().get();
        View download = tiktok.findViewById(R.id.browser_tiktok_download);
        // An answer without formats, then an error answer (a removed video): Download works again, the browser's spinner stops.
        for (String link : new String[]{"https://www.tiktok.com/@u/video/1001", "https://www.tiktok.com/@u/video/removed"}) {
            ((EditText) tiktok.findViewById(R.id.browser_tiktok_link)).setText(link);
            download.performClick();
            // Download is disabled while its lookup runs and becomes enabled again when the lookup
            // ends, without a sheet.
            assertFalse(download.isEnabled());
            await(download::isEnabled);
            assertNull(sheet());
            SearchActivityDataaa browser = browse(link);
            await(() -> browser.lottieAnimationView.getVisibility() == View.GONE);
            assertNull(sheet());
        }
        ((EditText) tiktok.findViewById(R.id.browser_tiktok_link)).setText("https://www.tiktok.com/@u/video/empty");
        download.performClick();
        // Even an empty formats list yields a sheet whose row 0 is labelled HD Watermarked.
        assertEquals("HD Watermarked", tap(0));
        await(download::isEnabled);

        // With the mobile.twitter.com form of the link, the lookup logs Invalid tweet URL, the
        // spinner is gone and no sheet appears.
        SearchActivityDataaa tweet = browse("https://mobile.twitter.com/someone/status/1001");
        await(() -> ShadowLog.getLogsForTag("TwitterApiTask").stream().anyMatch(l -> l.msg.equals("Error in background task")));
        assertTrue(ShadowLog.getLogsForTag("TwitterApiTask").stream().anyMatch(l -> l.msg.equals("Error: Invalid tweet URL")));
        assertEquals(View.GONE, tweet.lottieAnimationView.getVisibility());
        assertNull(sheet());

        for (String link : new String[]{"https://www.pinterest.com/pin/nosuch/", "https://www.dailymotion.com/video/nosuch", "https://www.pinterest.com/pin/2001/"}) {
            // The two nosuch links query the download server, and the 2001 pin queries the local
            // API, whose answer has no 720p file.
            constants.pinterest_api = link.contains("2001") ? api : base;
            SearchActivityDataaa page = browse(link);
            await(() -> page.lottieAnimationView.getVisibility() == View.GONE);
            assertNull(sheet());
        }
        // None of the failed lookups above started a download.
        assertTrue(notices("video download started").isEmpty());
    }

    @Test
    public void twitterAndPageBridgeSaveWithoutNotificationsOrSizes() throws Exception {
        // Notifications denied (a permission from Android 13 on): the downloads still go on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With notifications denied, success cannot be read from notices, so the test polls
        // files() on the folder instead.
        browse("https://twitter.com/someone/status/1001");
        tap(0);
        await(() -> files(VIDEOS) == 1);
        pageBridge("1001.mp4");
        tap(0);
        await(() -> files(VIDEOS) == 2);
        // No gallery entry can be made (a file stands where its folder goes): the save is reported failed.
        new File(Environment.getExternalStorageDirectory(), IMAGES).getParentFile().mkdirs();
        assertTrue(new File(Environment.getExternalStorageDirectory(), IMAGES).createNewFile());
        browse("https://twitter.com/someone/status/1002");
        tap(0);
        await(() -> "Failed to save file".equals(ShadowToast.getTextOfLatestToast()));
        // The size lookup cannot connect: the photo is offered all the same.
        constants.twitter_api = api(uri -> uri.contains("activate") ? "{\"guest_token\":\"1\"}" : "{\"data\":{\"tweetResult\":{\"result\":{\"legacy\":"
                + "{\"full_text\":\"t\",\"entities\":{\"media\":[{\"type\":\"photo\",\"media_url_https\":\"http://127.0.0.1:1/p.jpg\"}]}}}}}}");
        browse("https://twitter.com/someone/status/3001");
        await(() -> sheet() != null);
    }
}
