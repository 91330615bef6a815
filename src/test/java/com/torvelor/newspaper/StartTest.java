/*
 * Checks how SplashScreen routes a launch by the "first_run" and "selected" preferences and
 * connectivity. A first start goes to the picker, and after picking, SplashScreen starts
 * DataService and opens MainActivity 3 s later. With first_run false but nothing selected it opens
 * the picker again. Offline with picks it opens MainActivity without starting the service.
 */
package com.torvelor.newspaper;

import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.SplashActivity;
import com.torvelor.newspaper.activity.SplashScreen;
import com.torvelor.newspaper.service.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SplashScreen routes a launch. */
public class StartTest extends AppTest {

    @Test
    public void firstStartGoesThroughThePickerToTheMainScreen() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertFalse(prefs().getBoolean("first_run", true));
        started(SplashActivity.class);

        pickSources(0, 1, 2, 3, 4);
        Robolectric.buildActivity(SplashScreen.class, started(SplashScreen.class)).setup();
        // The service starts at once but no activity does, and no service is stopped; MainActivity
        // follows only after 3 s of looper time.
        assertEquals(DataService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStoppedService());
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(MainActivity.class);
    }

    @Test
    public void nothingPickedYetOpensThePickerAgain() {
        prefs().edit().putBoolean("first_run", false).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        started(SplashActivity.class);
    }

    @Test
    public void offlineOpensTheMainScreenWithoutDownloading() {
        // Picks already made and offline: MainActivity still opens after the delay, and no
        // download starts.
        prefs().edit().putBoolean("first_run", false).putBoolean("selected", true).commit();
        online(false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(MainActivity.class);
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
