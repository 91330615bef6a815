/*
 * Drives MainActivity's News section after ready() has picked picker rows 0 to 4 and stored their
 * articles. The header views show the picked source names, rv_1 shows headlines and the category
 * lists show the rows of their tables. Taps start NewsActivity with "type", "arg" and "src" extras
 * or ReadArticle with the article's extras. A pull starts DataService when online and reloads the
 * lists from the database when offline. Each case reads the database through db() and rows() to
 * tie what is shown to what is stored.
 */
package com.torvelor.newspaper;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.NewsActivity;
import com.torvelor.newspaper.activity.ReadArticle;
import com.torvelor.newspaper.service.DataService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 7: the News section, and reading its articles. */
public class NewsSectionTest extends AppTest {


    /**
     * The generic findViewById casts to RecyclerView, so an id of another view type throws
     * ClassCastException.
     */
    static RecyclerView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void showsThePickedSourcesAndCategoriesAndOpensThem() throws Exception {
        ready();
        MainActivity main = main();
        // src_1 to src_5 show the picked names in pick order, here rows 0 and 4 of the picker.
        assertEquals("BBC News", text(main, R.id.src_1));
        assertEquals("Al Jazeera English", text(main, R.id.src_5));
        // the five rows of NEWS less the two that the adapter leaves out
        assertEquals(3, list(main, R.id.rv_1).getAdapter().getItemCount());
        // Headers and lists of categories with rows are visible; l6 pairs with rv_sports and l8
        // opens Technology, as the later cases show.
        for (int id : new int[]{R.id.l6, R.id.rv_sports, R.id.l7, R.id.l8, R.id.rv_technology}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // download() waited for at least five rows per category table, so 5 here also requires
        // each table to hold exactly five.
        for (int id : new int[]{R.id.rv_sports, R.id.rv_business, R.id.rv_technology}) {
            assertEquals(5, list(main, id).getAdapter().getItemCount());
        }

        // A source header starts NewsActivity with type "2" and the source id as arg; a category
        // header uses type "1" with the category's display name.
        main.findViewById(R.id.l2).performClick();
        Intent source = started(NewsActivity.class);
        assertEquals("2", source.getStringExtra("type"));
        assertEquals("cnn", source.getStringExtra("arg"));
        assertEquals("CNN", source.getStringExtra("src"));
        main.findViewById(R.id.l8).performClick();
        Intent category = started(NewsActivity.class);
        assertEquals("1", category.getStringExtra("type"));
        assertEquals("Technology", category.getStringExtra("arg"));
    }

    @Test
    public void headlinesAndCategoryRowsOpenTheirArticle() throws Exception {
        ready();
        MainActivity main = main();
        // Row 1 of the first source's headlines; ReadArticle puts its extras into title, desc, the
        // logo header and the WebView.
        tapRow(list(main, R.id.rv_1), 1);
        ReadArticle read = next(ReadArticle.class);
        assertEquals("Parliament debates rail budget", text(read, R.id.title));
        assertEquals("MPs discuss how the new rail budget should be spent across regions.", text(read, R.id.desc));
        assertEquals("BBC News", text(read, R.id.logo));
        assertEquals("https://www.bbc.co.uk/news/parliament-debates-rail-budget",
                shadowOf((WebView) read.findViewById(R.id.web)).getLastLoadedUrl());

        RecyclerView sports = list(main, R.id.rv_sports);
        // Measuring and laying out a tall frame gives rows 0 to 2 view holders;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        sports.measure(0, 0);
        sports.layout(0, 0, 1000, 5000);
        String title = text(sports.findViewHolderForAdapterPosition(2).itemView, R.id.title);
        sports.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = started(ReadArticle.class);
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals("ESPN", intent.getStringExtra("src"));
        // Exactly one SPORTS row must match the intent's title, desc and url, which ties the
        // tapped row to one stored row.
        assertEquals(1, rows("SPORTS", "title = ? AND desc = ? AND url = ?", title,
                intent.getStringExtra("desc"), intent.getStringExtra("url")));
    }

    @Test
    public void emptyCategoriesStayHidden() throws Exception {
        ready();
        // SPORTS is emptied before MainActivity is built, so its header and list start GONE while
        // Business stays visible.
        db().delete("SPORTS", null, null);
        MainActivity main = main();
        assertEquals(View.GONE, main.findViewById(R.id.l6).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_sports).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.l7).getVisibility());
    }

    @Test
    public void pullDownloadsOnlineAndReloadsOffline() throws Exception {
        ready();
        MainActivity main = main();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        // Deleting the bbc-news rows leaves nothing in rv_1 until the stored rows return, which
        // makes the reload observable.
        db().delete("NEWS", "source = ?", new String[]{"bbc-news"});
        // Online, the listener starts DataService and stops the spinner at once rather than after
        // the download.
        pull(swipe);
        assertEquals(DataService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertFalse(swipe.isRefreshing());
        // the lists load again once the service has stored what the pull fetched
        download(25);
        // The headlines list must reload by itself once download() has stored the rows again.
        waitUntil(() -> list(main, R.id.rv_1).getAdapter().getItemCount() == 3);

        // Offline, a pull starts no service and reloads from the database: the inserted 'Extra'
        // row raises rv_1 from 3 to 4 items.
        online(false);
        db().execSQL("INSERT INTO NEWS (title, source) VALUES ('Extra', 'bbc-news')");
        pull(swipe);
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(swipe.isRefreshing());
        assertEquals(4, list(main, R.id.rv_1).getAdapter().getItemCount());
    }
}
