/*
 * Tests the bookmark path. bookmark() stores a row by binding InsertBookmark with an article's
 * extras, and bookmarks() opens MainActivity as a set-up user and switches to the Bookmarks
 * section. The tests check the stored columns and the row views. They check that READ and share
 * act on their own row's data after scrolling rebinds holders. They also check the empty state and
 * the offline network card.
 */
package com.torvelor.newspaper;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.ReadArticle;
import com.torvelor.newspaper.fragment.NoBookmarkFragment;
import com.torvelor.newspaper.service.InsertBookmark;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 10: InsertBookmark and the Bookmarks section. */
public class BookmarkTest extends AppTest {

    static void bookmark(String title, String message) {
        // The description travels as "message" and lands in the desc column; both urls are built
        // from the title, so Alpha gives an image url ending in /Alpha.jpg.
        Intent intent = new Intent(app(), InsertBookmark.class).putExtra("title", title).putExtra("message", message)
                .putExtra("author", "Desk").putExtra("img_url", "https://example.org/" + title + ".jpg")
                .putExtra("url", "https://example.org/" + title);
        // The service is bound, not started, and the row is already stored when the next line
        // queries it.
        Robolectric.buildService(InsertBookmark.class, intent).create().bind();
    }

    static MainActivity bookmarks() {
        // Both set-up flags are written so MainActivity stays open here, unlike MainScreenTest's
        // case with only first_run set.
        prefs().edit().putBoolean("first_run", false).putBoolean("selected", true).commit();
        MainActivity main = main();
        // bookmark_l is the Bookmarks tab of the bottom bar.
        main.findViewById(R.id.bookmark_l).performClick();
        settle();
        return main;
    }

    @Test
    public void listsWhatInsertBookmarkSaved() {
        bookmark("Alpha", "First story");
        assertEquals(1, rows("BOOKMARK", "title = 'Alpha' AND desc = 'First story' AND author = 'Desk'"
                + " AND img_url = 'https://example.org/Alpha.jpg' AND url = 'https://example.org/Alpha'"));
        View row = row((RecyclerView) bookmarks().findViewById(R.id.rv), 0);
        assertEquals("Alpha", text(row, R.id.title));
        assertEquals("First story", text(row, R.id.desc));
        assertEquals("Desk", text(row, R.id.author));
        assertEquals(View.VISIBLE, row.findViewById(R.id.readArt).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.shareArticle).getVisibility());
        // Bookmark rows hide the bookmark button, since the article is already saved.
        assertEquals(View.GONE, row.findViewById(R.id.readArtLater).getVisibility());
    }

    @Test
    public void readAndShareActOnTheirOwnRow() {
        bookmark("Alpha", "A first story");
        bookmark("Beta", "B second story");
        MainActivity main = bookmarks();
        // Scrolling to row 1 and back to row 0 makes holders rebind, so a click that used the last
        // bound row's data would report Beta instead of Alpha.
        row((RecyclerView) main.findViewById(R.id.rv), 1);
        row((RecyclerView) main.findViewById(R.id.rv), 0).findViewById(R.id.readArt).performClick();
        Intent read = started(ReadArticle.class);
        assertEquals("Alpha", read.getStringExtra("title"));
        assertEquals("A first story", read.getStringExtra("desc"));
        assertEquals("https://example.org/Alpha", read.getStringExtra("url"));
        row((RecyclerView) main.findViewById(R.id.rv), 1);
        row((RecyclerView) main.findViewById(R.id.rv), 0).findViewById(R.id.shareArticle).performClick();
        // The shared text must start with row 0's title and description, not row 1's.
        assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Alpha\nA first story\n"));
    }

    @Test
    public void emptyShowsTheEmptyStateAndOfflineTheNetworkCard() {
        MainActivity main = bookmarks();
        // The bookmarks section is the first fragment, and its empty state sits as a child
        // fragment in content_bookmark.
        Object section = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentById(R.id.content_bookmark);
        assertTrue(section instanceof NoBookmarkFragment);
        // With the default connected network the offline card stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.networkCard).getVisibility());

        bookmark("Alpha", "First story");
        // With no active network, checkNetwork reports offline for the freshly opened
        // MainActivity.
        online(false);
        main = bookmarks();
        assertEquals(View.VISIBLE, main.findViewById(R.id.networkCard).getVisibility());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        // A pull while offline still stops the spinner and keeps the one stored bookmark listed.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
