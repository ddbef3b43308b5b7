package com.welbevex.videosaver.hdvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.TikTokActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.BookmarkHistoryActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.HomeBrowserAc;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Interfaces.Ajax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderScreensTest {

    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String stored(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    private static SearchActivityDataaa browserAt(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityDataaa.class).putExtra("url", url);
        SearchActivityDataaa browser = Robolectric.buildActivity(SearchActivityDataaa.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.browser_webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return browser;
    }

    private static BookmarkHistoryActivity bookmarkList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkHistoryActivity.class).putExtra("history", false);
        BookmarkHistoryActivity list = Robolectric.buildActivity(BookmarkHistoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static View row(BookmarkHistoryActivity list, int position, int id) {
        RecyclerView recycler = list.findViewById(R.id.browser_list_recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tilesOpenTheirScreens() {
        HomeBrowserAc home = Robolectric.buildActivity(HomeBrowserAc.class).setup().get();
        GridView grid = home.findViewById(R.id.browser_home_grid);
        assertEquals(11, grid.getAdapter().getCount());

        grid.performItemClick(null, 5, 0);
        Intent twitter = next(home);
        assertEquals(SearchActivityDataaa.class.getName(), twitter.getComponent().getClassName());
        assertEquals("https://twitter.com", twitter.getStringExtra("url"));

        grid.performItemClick(null, 6, 0);
        assertEquals(TikTokActivity.class.getName(), next(home).getComponent().getClassName());

        HomeBrowserAc.checkbookhistory = false;
        grid.performItemClick(null, 10, 0);
        Intent history = next(home);
        assertEquals(BookmarkHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getBooleanExtra("history", false));
        assertTrue(HomeBrowserAc.checkbookhistory);
    }

    @Test
    public void browserRecordsHistoryAndAddsBookmark() {
        SearchActivityDataaa browser = browserAt("https://example.com/a");
        assertEquals("[\"https://example.com/a\"]", stored("PREFERENCES_HISTORY", "historyUrl"));
        shadowOf(browser).clickMenuItem(R.id.browser_menu_add_bookmark);
        assertEquals("[\"https://example.com/a\"]", stored("PREFERENCES_BOOKMARK", "bookmarkUrl"));
    }

    @Test
    public void bookmarkReopensInNewBrowserFromHome() {
        shadowOf(browserAt("https://example.com/b")).clickMenuItem(R.id.browser_menu_add_bookmark);
        HomeBrowserAc.checkbookhistory = true;
        BookmarkHistoryActivity list = bookmarkList();
        row(list, 0, R.id.bookmark_history_item_Layout).performClick();
        Intent opened = next(list);
        assertEquals(SearchActivityDataaa.class.getName(), opened.getComponent().getClassName());
        assertTrue(list.isFinishing());

        SearchActivityDataaa browser = Robolectric.buildActivity(SearchActivityDataaa.class, opened).setup().get();
        WebView web = browser.findViewById(R.id.browser_webview);
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("saveurlcheck", Context.MODE_PRIVATE).getBoolean("mybbbhhhcheck", true));
    }

    @Test
    public void bookmarkReopensInSameBrowserFromMenu() {
        ActivityController<SearchActivityDataaa> controller = Robolectric.buildActivity(SearchActivityDataaa.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivityDataaa.class).putExtra("url", "https://example.com/c")).setup();
        SearchActivityDataaa browser = controller.get();
        shadowOf(browser).clickMenuItem(R.id.browser_menu_add_bookmark);
        shadowOf(browser).clickMenuItem(R.id.browser_menu_bookmarks);
        assertFalse(HomeBrowserAc.checkbookhistory);
        BookmarkHistoryActivity list = Robolectric.buildActivity(BookmarkHistoryActivity.class, next(browser)).setup().get();
        ShadowLooper.idleMainLooper();
        ((WebView) browser.findViewById(R.id.browser_webview)).loadUrl("https://example.com/other");

        row(list, 0, R.id.bookmark_history_item_Layout).performClick();
        assertTrue(list.isFinishing());
        assertNull(next(list));
        controller.pause().resume();
        assertEquals("https://example.com/c", shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }

    @Test
    public void deletingBookmarkKeepsOthersInOrder() {
        for (String s : new String[]{"a", "b", "c"}) {
            shadowOf(browserAt("https://example.com/" + s)).clickMenuItem(R.id.browser_menu_add_bookmark);
        }
        BookmarkHistoryActivity list = bookmarkList();
        row(list, 1, R.id.linearLayout_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_delete));
        assertEquals("[\"https://example.com/a\",\"https://example.com/c\"]", stored("PREFERENCES_BOOKMARK", "bookmarkUrl"));
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = list.findViewById(R.id.browser_list_recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("https://example.com/c", ((TextView) row(list, 0, R.id.bookmark_history_item_url)).getText().toString());
    }

    @Test
    public void downloadButtonPicksTheSiteDownloader() throws Exception {
        final List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        constants.tiktok_api = constants.twitter_api = constants.pinterest_api = constants.dailymotion_api = constants.vimeo_api = base;
        String[][] cases = {
                {"https://twitter.com/someone/status/123", "/1.1/guest/activate.json"},
                {"https://www.pinterest.com/pin/456/", "/v3/pidgets/pins/info/?pin_ids=456"},
                {"https://www.tiktok.com/@u/video/789", "/api/parse?url=https://www.tiktok.com/@u/video/789"},
                {"https://www.dailymotion.com/video/x8abc", "/player/metadata/video/x8abc"},
                {"https://vimeo.com/321", "/video/321/config"}};
        try {
            for (String[] c : cases) {
                requests.clear();
                SearchActivityDataaa browser = browserAt(c[0]);
                browser.onVideoSrcItercept("https://cdn.example.com/v.mp4", "t");
                browser.cardViewButton.performClick();
                assertEquals(View.VISIBLE, browser.lottieAnimationView.getVisibility());
                for (int i = 0; i < 100 && requests.isEmpty(); i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(c[1], requests.get(0));
            }
        } finally {
            server.stop(0);
        }

        SearchActivityDataaa page = browserAt("https://example.com/page");
        page.onVideoSrcItercept("https://example.com/v.mp4", "t");
        page.cardViewButton.performClick();
        WebView web = page.findViewById(R.id.browser_webview);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Ajax.receiveJsParseResult"));
        assertNotNull(shadowOf(web).getJavascriptInterface("Ajax"));
        assertEquals("", Ajax.title);
    }

    @Test
    public void tikTokRefusesEmptyLink() {
        TikTokActivity tiktok = Robolectric.buildActivity(TikTokActivity.class).setup().get();
        tiktok.findViewById(R.id.browser_tiktok_download).performClick();
        assertEquals("Please paste a TikTok link first", ShadowToast.getTextOfLatestToast());
        assertTrue(tiktok.findViewById(R.id.browser_tiktok_download).isEnabled());
    }
}
