/*
 * Robolectric tests of the browser screens: the home grid tiles, bookmark and history lists,
 * bookmark deletion and the TikTok link check. Activities share state through SharedPreferences
 * within a test, so each test first builds the browsers that record history or bookmarks, then
 * opens the list screens that read them. Started activities are not launched; next pulls each
 * recorded intent, and the test builds the target from it by hand.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.TikTokActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.BookmarkHistoryActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.HomeBrowserAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderScreensTest {

    /**
     * Each call consumes one recorded start intent, so calls must follow the order the activity
     * started them.
     */
    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** A browser that has opened url and finished loading it, bookmarked when asked. */
    private static SearchActivityDataaa browserAt(String url, boolean bookmark) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityDataaa.class).putExtra("url", url);
        SearchActivityDataaa browser = Robolectric.buildActivity(SearchActivityDataaa.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.browser_webview);
        // The shadow WebView records loads without running a page, so the page-finished callback
        // is invoked by hand to let the browser react as if loading had ended.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        if (bookmark) {
            shadowOf(browser).clickMenuItem(R.id.browser_menu_add_bookmark);
        }
        return browser;
    }

    private static BookmarkHistoryActivity list(Intent intent) {
        BookmarkHistoryActivity list = Robolectric.buildActivity(BookmarkHistoryActivity.class, intent).setup().get();
        // Runs work the list posted to the main looper, so rows exist before a test looks them up.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static View row(BookmarkHistoryActivity list, int position, int id) {
        RecyclerView recycler = list.findViewById(R.id.browser_list_recycler);
        // The holder is null for a row that is not laid out, so this assumes the row is on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tilesOpenTheirScreens() {
        browserAt("https://example.com/a", false);
        HomeBrowserAc home = Robolectric.buildActivity(HomeBrowserAc.class).setup().get();
        GridView grid = home.findViewById(R.id.browser_home_grid);
        // Eleven tiles; index 5 is Twitter, 6 TikTok, 9 the bookmarks list and 10 the history
        // list, as the clicks below check.
        assertEquals(11, grid.getAdapter().getCount());
        View twitterCell = grid.getAdapter().getView(5, null, grid);
        assertEquals("Twitter", ((TextView) twitterCell.findViewById(R.id.grid_text)).getText().toString());
        // A cell scrolled away and handed back for another position shows that position.
        assertEquals("TikTok", ((TextView) grid.getAdapter().getView(6, twitterCell, grid).findViewById(R.id.grid_text)).getText().toString());

        // A null view works as long as the grid listener uses only the position.
        grid.performItemClick(null, 5, 0);
        Intent twitter = next(home);
        assertEquals(SearchActivityDataaa.class.getName(), twitter.getComponent().getClassName());
        assertEquals("https://twitter.com", twitter.getStringExtra("url"));
        grid.performItemClick(null, 6, 0);
        assertEquals(TikTokActivity.class.getName(), next(home).getComponent().getClassName());
        grid.performItemClick(null, 10, 0);
        BookmarkHistoryActivity history = list(next(home));
        // The page finished in browserAt is the first history row.
        assertEquals("https://example.com/a", ((TextView) row(history, 0, R.id.bookmark_history_item_url)).getText().toString());
    }

    @Test
    public void bookmarkReopensInSameOrNewBrowser() {
        ActivityController<SearchActivityDataaa> controller = Robolectric.buildActivity(SearchActivityDataaa.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivityDataaa.class).putExtra("url", "https://example.com/c")).setup();
        SearchActivityDataaa browser = controller.get();
        WebView web = browser.findViewById(R.id.browser_webview);
        shadowOf(browser).clickMenuItem(R.id.browser_menu_add_bookmark);
        shadowOf(browser).clickMenuItem(R.id.browser_menu_bookmarks);
        BookmarkHistoryActivity list = list(next(browser));
        // The browser moves on before a bookmark is picked, so the later load must come from the
        // pick.
        web.loadUrl("https://example.com/other");
        row(list, 0, R.id.bookmark_history_item_Layout).performClick();
        // A list opened from a browser finishes without starting anything, and the browser loads
        // the pick once it resumes.
        assertTrue(list.isFinishing());
        assertNull(next(list));
        controller.pause().resume();
        assertEquals("https://example.com/c", shadowOf(web).getLastLoadedUrl());

        // Opened from the home screen's bookmarks tile, a pick starts a new browser.
        HomeBrowserAc home = Robolectric.buildActivity(HomeBrowserAc.class).setup().get();
        ((GridView) home.findViewById(R.id.browser_home_grid)).performItemClick(null, 9, 0);
        list = list(next(home));
        row(list, 0, R.id.bookmark_history_item_Layout).performClick();
        Intent opened = next(list);
        assertEquals(SearchActivityDataaa.class.getName(), opened.getComponent().getClassName());
        browser = Robolectric.buildActivity(SearchActivityDataaa.class, opened).setup().get();
        assertEquals("https://example.com/c", shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        // After a pick from the home tile, the "mybbbhhhcheck" flag in "saveurlcheck" is stored as
        // false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("saveurlcheck", Context.MODE_PRIVATE).getBoolean("mybbbhhhcheck", true));
    }

    @Test
    public void deletingBookmarkKeepsOthersInOrder() {
        for (String s : new String[]{"a", "b", "c"}) {
            browserAt("https://example.com/" + s, true);
        }
        BookmarkHistoryActivity list = list(new Intent(RuntimeEnvironment.getApplication(), BookmarkHistoryActivity.class));
        // Deletes the middle bookmark, "b", through its row's popup.
        row(list, 1, R.id.linearLayout_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_delete));
        // Bookmarks are kept as a JSON array string, and the remaining entries keep their order.
        assertEquals("[\"https://example.com/a\",\"https://example.com/c\"]", RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREFERENCES_BOOKMARK", Context.MODE_PRIVATE).getString("bookmarkUrl", null));
        // The list refresh is posted, so the looper runs before the rows are checked.
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = list.findViewById(R.id.browser_list_recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // With ["a", "c"] stored, row 0 shows "c", so the list shows the stored order reversed.
        assertEquals("https://example.com/c", ((TextView) row(list, 0, R.id.bookmark_history_item_url)).getText().toString());
    }

    @Test
    public void tikTokRefusesEmptyLink() {
        TikTokActivity tiktok = Robolectric.buildActivity(TikTokActivity.class).setup().get();
        // Tapping download with the link field empty.
        tiktok.findViewById(R.id.browser_tiktok_download).performClick();
        assertEquals("Please paste a TikTok link first", ShadowToast.getTextOfLatestToast());
        // The refusal shows a toast and leaves the button enabled for another try.
        assertTrue(tiktok.findViewById(R.id.browser_tiktok_download).isEnabled());
    }
}
