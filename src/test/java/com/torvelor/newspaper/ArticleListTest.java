/*
 * Drives the article list on top of AppTest's set-up: five sources are picked and downloaded, then
 * the first source's header on MainActivity opens NewsActivity. Each test inspects or taps rows of
 * that list. They check row content and the ReadArticle and share intents. They also check that a
 * second bookmark of an article updates its stored row and that pull-to-refresh re-reads NEWS.
 */
package com.torvelor.newspaper;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.NewsActivity;
import com.torvelor.newspaper.activity.ReadArticle;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7, 8 and 9 in the article list: listing, READ, bookmark and share. */
public class ArticleListTest extends AppTest {

    /** NewsActivity as the News section opens it from the first source's header. */
    static NewsActivity bbcNews() throws Exception {
        // ready() picks rows 0 to 4 and waits for at least 25 NEWS rows, so the list has data
        // before it opens.
        ready();
        MainActivity main = main();
        // l1 is the first source's header; its click starts NewsActivity, which next() then builds
        // from the recorded intent.
        main.findViewById(R.id.l1).performClick();
        NewsActivity list = next(NewsActivity.class);
        settle();
        return list;
    }

    @Test
    public void listsTheSourcesArticlesAndReadsOne() throws Exception {
        NewsActivity list = bbcNews();
        // The logo shows the display name of the first picked source.
        assertEquals("BBC News", text(list, R.id.logo));
        // every stored row, the first and the last too
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount());
        // Row 1 is the second article; row() scrolls it into view first so its holder exists.
        View row = row((RecyclerView) list.findViewById(R.id.rv), 1);
        assertEquals("Parliament debates rail budget", text(row, R.id.title));
        assertEquals("MPs discuss how the new rail budget should be spent across regions.", text(row, R.id.desc));
        assertEquals("BBC News", text(row, R.id.author));
        // A news row shows all three actions, whereas a bookmark row hides the bookmark button.
        for (int id : new int[]{R.id.readArt, R.id.readArtLater, R.id.shareArticle}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        row.findViewById(R.id.readArt).performClick();
        // started() fails unless the very next started activity is ReadArticle.
        Intent read = started(ReadArticle.class);
        assertEquals("Parliament debates rail budget", read.getStringExtra("title"));
        assertEquals("https://www.bbc.co.uk/news/parliament-debates-rail-budget", read.getStringExtra("url"));
        assertEquals("BBC News", read.getStringExtra("src"));
    }

    @Test
    public void sharesTheArticleAsText() throws Exception {
        // Share sends title, description and url joined by newlines as plain text.
        row((RecyclerView) bbcNews().findViewById(R.id.rv), 2).findViewById(R.id.shareArticle).performClick();
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Museum reopens after repairs\nThe city museum welcomes visitors again after two years of repairs.\n"
                + "https://www.bbc.co.uk/news/museum-reopens-after-repairs"));
    }

    @Test
    public void bookmarksAnArticleOnceAndHidesTheButton() throws Exception {
        NewsActivity list = bbcNews();
        // Row 3's bookmark button: one click hides it and writes one BOOKMARK row with the
        // article's title, description, author, image url and url.
        View bookmark = row((RecyclerView) list.findViewById(R.id.rv), 3).findViewById(R.id.readArtLater);
        bookmark.performClick();
        assertEquals(View.GONE, bookmark.getVisibility());
        assertEquals(1, rows("BOOKMARK", "title = ? AND desc = ? AND author = ? AND img_url = ? AND url = ?",
                "Winter flu cases rise", "Doctors urge people to get vaccinated as flu cases climb.", "BBC News",
                "https://www.bbc.co.uk/news/winter-flu-cases-rise.jpg", "https://www.bbc.co.uk/news/winter-flu-cases-rise"));

        // Changes the stored description so the second bookmark of the same title can be told
        // apart from the first.
        db().execSQL("UPDATE NEWS SET desc = 'Updated' WHERE title = 'Winter flu cases rise'");
        // Rebuilding the activity from the same intent re-reads NEWS, so row 3 now carries the new
        // description.
        list = Robolectric.buildActivity(NewsActivity.class, list.getIntent()).setup().get();
        row((RecyclerView) list.findViewById(R.id.rv), 3).findViewById(R.id.readArtLater).performClick();
        // Still one row, now holding the new description: bookmarking the same article again
        // replaces the row instead of adding one.
        assertEquals(1, rows("BOOKMARK", null));
        assertEquals(1, rows("BOOKMARK", "desc = ?", "Updated"));
    }

    @Test
    public void pullReloadsTheListAndStopsTheSpinner() throws Exception {
        NewsActivity list = bbcNews();
        // Adds a sixth bbc-news row directly, with only title and source set.
        db().execSQL("INSERT INTO NEWS (title, source) VALUES ('Extra', 'bbc-news')");
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe);
        // pull() calls the refresh listener at once, so the checks below run with no looper steps
        // in between.
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        // Six rows shows the adapter was re-queried rather than kept.
        assertEquals(6, ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
