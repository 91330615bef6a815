package com.torvelor.newspaper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 3: DataService downloads the picked sources and the category sources. */
public class DataServiceTest extends AppTest {

    @Test
    public void storesPickedAndCategoryArticles() throws Exception {
        pickSources(0, 1, 2, 3, 4);
        download(25);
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
        prefs().edit().putString("src_0", "no-such-source").commit();
        download(20);
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(50);
        }
        assertEquals(20, rows("NEWS", null));
        assertEquals(0, rows("NEWS", "source = ?", "no-such-source"));
    }
}
