/*
 * Runs DataService after a source pick and checks what it writes: five articles per picked source
 * in NEWS, five each in TECHNOLOGY, BUSINESS and SPORTS, and none for a source the server refuses.
 * The first test also checks that the service keeps running until it stops itself after storing
 * the last answer.
 */
package com.torvelor.newspaper;

import com.torvelor.newspaper.service.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** DataService downloads the picked sources and the category sources. */
public class DataServiceTest extends AppTest {

    @Test
    public void storesPickedAndCategoryArticles() throws Exception {
        pickSources(0, 1, 2, 3, 4);
        final DataService service = Robolectric.buildService(DataService.class).create().startCommand(0, 1).get();
        // it runs until the last answer is stored
        assertFalse(shadowOf(service).isStoppedBySelf());
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        // 25 is five picked sources times five articles each.
        assertEquals(25, rows("NEWS", null));
        assertEquals(5, rows("NEWS", "source = ?", "bbc-news"));
        assertEquals(5, rows("NEWS", "source = ?", "al-jazeera-english"));
        assertEquals(1, rows("NEWS", "source = ? AND title = ? AND author = ? AND url = ?", "cnn",
                "Senate passes spending bill", "CNN Staff", "https://edition.cnn.com/senate-passes-spending-bill"));
        assertEquals(5, rows("TECHNOLOGY", "source = ?", "TechCrunch"));
        assertEquals(5, rows("BUSINESS", "source = ?", "Financial Times"));
        assertEquals(5, rows("SPORTS", "source = ?", "ESPN"));
    }

    @Test
    public void storesNothingForASourceTheServerRefuses() throws Exception {
        pickSources(0, 1, 2, 3, 4);
        // Replacing the first pick with an unknown id leaves four good sources, so 4 × 5 = 20 NEWS
        // rows are expected.
        prefs().edit().putString("src_0", "no-such-source").commit();
        download(20);
        // Extra looper runs give any late answer for the refused source time to arrive, so the
        // counts below are final.
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(50);
        }
        assertEquals(20, rows("NEWS", null));
        assertEquals(0, rows("NEWS", "source = ?", "no-such-source"));
    }
}
