/*
 * Tests ChangeSource after a normal first start. changeSource() opens it, expects ten source rows,
 * taps the given rows in order and presses proceed. The tests check that five picks are saved in
 * tap order and trigger a restart through SplashScreen, that a row tapped twice is left out, and
 * that fewer than five picks are refused with a toast.
 */
package com.torvelor.newspaper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torvelor.newspaper.activity.ChangeSource;
import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChangeSource. */
public class ChangeSourceTest extends AppTest {

    static ChangeSource changeSource(int... picks) throws Exception {
        ready();
        ChangeSource change = Robolectric.buildActivity(ChangeSource.class).setup().get();
        settle();
        RecyclerView rv = change.findViewById(R.id.rv);
        // Ten rows come from the source list that NewsApiServer serves.
        assertEquals(10, rv.getAdapter().getItemCount());
        for (int i : picks) tapRow(rv, i);
        change.findViewById(R.id.btn).performClick();
        return change;
    }

    @Test
    public void savesFiveNewSourcesAndRestarts() throws Exception {
        // Rows 9 down to 5 are tapped in reverse, so src_name_0 to src_name_4 follow tap order,
        // with row 9 (ESPN) first.
        ChangeSource change = changeSource(9, 8, 7, 6, 5);
        assertTrue(change.isFinishing());
        String[] names = {"ESPN", "Financial Times", "TechCrunch", "The Times of India", "Associated Press"};
        for (int i = 0; i < 5; i++) assertEquals(names[i], prefs().getString("src_name_" + i, null));
        assertEquals("espn", prefs().getString("src_0", null));
        Intent restart = started(SplashScreen.class);
        // FLAG_ACTIVITY_CLEAR_TOP on the restart intent removes the activities above SplashScreen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Robolectric.buildActivity(SplashScreen.class, restart).setup();
        // Three seconds lets SplashScreen's delayed start of MainActivity run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = next(MainActivity.class);
        settle();
        assertEquals("ESPN", text(main, R.id.src_1));
        assertEquals("Associated Press", text(main, R.id.src_5));
    }

    @Test
    public void savesExactlyTheSelectedPicksAfterADeselect() throws Exception {
        // Row 1 is tapped twice and so is deselected; the saved picks are rows 0, 2, 3, 4 and 5,
        // in that order.
        changeSource(0, 1, 2, 3, 4, 1, 5);
        String[] ids = {"bbc-news", "reuters", "the-guardian-uk", "al-jazeera-english", "associated-press"};
        for (int i = 0; i < 5; i++) assertEquals(ids[i], prefs().getString("src_" + i, null));
    }

    @Test
    public void proceedUnderFiveIsRefused() throws Exception {
        ChangeSource change = changeSource(0, 1, 2);
        assertEquals("Please select atleast 5 sources", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // src_1 still holds the second source from ready(), so a refused proceed leaves the
        // earlier picks untouched.
        assertEquals("cnn", prefs().getString("src_1", null));
    }
}
