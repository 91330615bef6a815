/*
 * Drives SplashActivity, the source picker filled from the ten sources that NewsApiServer returns.
 * Each tapped row adds to an ordered list of at most five picks, counted on btn as "PROCEED n/5".
 * Proceeding finishes the picker and stores the picks as "src_i"/"src_name_i" in pick order. It
 * sets "selected" and starts SplashScreen after a delay. Other cases cover fetching again through
 * a logo tap, a failed fetch and a first start offline.
 */
package com.torvelor.newspaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.SplashActivity;
import com.torvelor.newspaper.activity.SplashScreen;
import com.torvelor.newspaper.service.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import newsapi.NewsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SplashActivity lists the sources and takes exactly five picks. */
public class SourcePickerTest extends AppTest {

    @Test
    public void picksFiveSourcesAndRestarts() throws Exception {
        SplashActivity picker = picker();
        RecyclerView rv = picker.findViewById(R.id.rv);
        Button btn = picker.findViewById(R.id.btn);
        // The index label is one-based with a dot, so row 1 shows "2.".
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("2.", text(row(rv, 1), R.id.index));
        assertEquals("CNN", text(row(rv, 1), R.id.src_name));
        assertEquals("View the latest news and breaking news today.", text(row(rv, 1), R.id.src_desc));
        // The fetched list is also stored in SOURCE with top and latest flags per source;
        // techcrunch has both, espn only top.
        assertEquals(1, rows("SOURCE", "id = ? AND category = ? AND top = 1 AND latest = 1", "techcrunch", "technology"));
        assertEquals(1, rows("SOURCE", "id = ? AND top = 1 AND latest = 0", "espn"));

        // Tap order sets the order of src_i: rows 9, 0, 7 then 2 and 3 give espn, bbc-news,
        // techcrunch, reuters and the-guardian-uk.
        for (int i : new int[]{9, 0, 7}) tapRow(rv, i);
        assertEquals("PROCEED 3/5", btn.getText().toString());
        assertEquals(View.VISIBLE, row(rv, 7).findViewById(R.id.check).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.check).getVisibility());
        tapRow(rv, 2);
        tapRow(rv, 3);
        assertTrue(btn.isEnabled());
        btn.performClick();
        // The picker finishes at the click, but "selected" is still false after one 100 ms settle
        // and true after five, at 500 ms.
        assertTrue(picker.isFinishing());
        settle();
        assertFalse(prefs().getBoolean("selected", false));
        settle();
        settle();
        settle();
        settle();
        assertTrue(prefs().getBoolean("selected", false));
        String[] ids = {"espn", "bbc-news", "techcrunch", "reuters", "the-guardian-uk"};
        String[] names = {"ESPN", "BBC News", "TechCrunch", "Reuters", "The Guardian (UK)"};
        for (int i = 0; i < 5; i++) {
            assertEquals(ids[i], prefs().getString("src_" + i, null));
            assertEquals(names[i], prefs().getString("src_name_" + i, null));
        }
        started(SplashScreen.class);
    }

    @Test
    public void takesNoSixthPickAndNoProceedUnderFive() throws Exception {
        SplashActivity picker = picker();
        RecyclerView rv = picker.findViewById(R.id.rv);
        Button btn = picker.findViewById(R.id.btn);
        // Four picks leave btn disabled; a click anyway shows a toast and the picker keeps
        // running.
        for (int i = 0; i < 4; i++) tapRow(rv, i);
        assertFalse(btn.isEnabled());
        btn.performClick();
        assertEquals("Please select at least 5 sources", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // The fifth pick reaches 5/5; a sixth is refused with a toast, the count stays 5/5 and row
        // 5 gets no check mark.
        tapRow(rv, 4);
        tapRow(rv, 5);
        assertEquals("Cannot select more than 5 sources", ShadowToast.getTextOfLatestToast());
        assertEquals("PROCEED 5/5", btn.getText().toString());
        assertEquals(View.GONE, row(rv, 5).findViewById(R.id.check).getVisibility());
    }

    @Test
    public void deselectingAMiddlePickMovesTheLaterPicksDown() throws Exception {
        SplashActivity picker = picker();
        RecyclerView rv = picker.findViewById(R.id.rv);
        for (int i : new int[]{0, 1, 2}) tapRow(rv, i);
        // Deselecting row 1 removes a middle pick and the later picks move down, so rows 0, 2, 3,
        // 4, 5 give the five ids below.
        tapRow(rv, 1);
        assertEquals("PROCEED 2/5", ((Button) picker.findViewById(R.id.btn)).getText().toString());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.check).getVisibility());
        for (int i : new int[]{3, 4, 5}) tapRow(rv, i);
        // The ids are read right after the click without idling, so src_i are written at the click
        // itself.
        picker.findViewById(R.id.btn).performClick();
        String[] ids = {"bbc-news", "reuters", "the-guardian-uk", "al-jazeera-english", "associated-press"};
        for (int i = 0; i < 5; i++) assertEquals(ids[i], prefs().getString("src_" + i, null));
    }

    @Test
    public void aLogoTapFetchesTheListAgainWithNoPicksAndEachSourceOnce() throws Exception {
        SplashActivity picker = picker();
        final RecyclerView rv = picker.findViewById(R.id.rv);
        for (int i : new int[]{0, 1, 2}) tapRow(rv, i);
        // A logo tap fetches the list again and sets a new adapter, which the wait detects by
        // identity; the picks reset to 0/5 and SOURCE still holds 10 rows, not 20.
        final RecyclerView.Adapter first = rv.getAdapter();
        picker.findViewById(R.id.logo).performClick();
        waitUntil(() -> rv.getAdapter() != first);
        settle();
        assertEquals("PROCEED 0/5", ((Button) picker.findViewById(R.id.btn)).getText().toString());
        assertEquals(10, rows("SOURCE", null));
        pickSources(picker, 5, 6, 7, 8, 9);
        String[] ids = {"associated-press", "the-times-of-india", "techcrunch", "financial-times", "espn"};
        for (int i = 0; i < 5; i++) assertEquals(ids[i], prefs().getString("src_" + i, null));
    }

    @Test
    public void aFailedFetchStopsTheSpinner() throws Exception {
        // With the server stopped the fetch fails, the spinner goes GONE and no_conn shows the
        // error text.
        NewsApiServer.stop();
        final SplashActivity picker = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Error Fetching Sources", text(picker, R.id.no_conn));
    }

    @Test
    public void offlineShowsNoListUntilALogoTapOnline() throws Exception {
        // Offline, SplashScreen still opens the picker, which shows the offline text, hides the
        // list and leaves first_run true.
        online(false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        SplashActivity picker = next(SplashActivity.class);
        assertEquals("No Internet Connection", ((TextView) picker.findViewById(R.id.no_conn)).getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.rv).getVisibility());
        assertTrue(prefs().getBoolean("first_run", false));

        // Back online, a logo tap fills the list without starting another activity.
        online(true);
        picker.findViewById(R.id.logo).performClick();
        final RecyclerView rv = picker.findViewById(R.id.rv);
        waitUntil(() -> rv.getVisibility() == View.VISIBLE);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertNull(shadowOf(app()).getNextStartedActivity());

        settle();
        // After picking, SplashScreen starts DataService and opens MainActivity once 3 s of looper
        // time pass; SOURCE still holds 10 rows.
        pickSources(picker, 0, 1, 2, 3, 4);
        next(SplashScreen.class);
        assertEquals(DataService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(MainActivity.class);
        assertEquals(10, rows("SOURCE", null));
    }
}
