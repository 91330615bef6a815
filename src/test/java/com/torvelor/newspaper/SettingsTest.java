/*
 * Checks the Settings section, opened through ready() and the settings button of MainActivity. One
 * case clicks every row and checks its effect: the cache size label and clearing, bookmark
 * deletion, the notification source dialog, the library dialog, the change-source screen and the
 * Play Store link. The other case checks that the enable row and the toggle flip
 * "notification_enable", cancel the pending job and grey out the notification source row.
 * Preferences, the database and JobScheduler are the shared state read after each click.
 */
package com.torvelor.newspaper;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvelor.newspaper.activity.ChangeSource;
import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings section. */
public class SettingsTest extends AppTest {

    /**
     * settle() runs the work the click posts to the main looper before the section's views are
     * looked up.
     */
    static MainActivity settings() throws Exception {
        ready();
        MainActivity main = main();
        main.findViewById(R.id.settings).performClick();
        settle();
        return main;
    }

    /**
     * Counts all pending JobScheduler jobs; after settings() one is expected while notifications
     * are on.
     */
    static int jobs() {
        return ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size();
    }

    @Test
    public void rowsDoTheirWork() throws Exception {
        MainActivity main = settings();
        File cache = app().getCacheDir();
        // The download must have left more than 1000 bytes in the cache, so the label shows a real
        // size before clearing; it must equal convertFileSize of the measured size.
        assertTrue(SettingsFragment.getDirSize(cache) > 1000);
        assertEquals(SettingsFragment.convertFileSize(SettingsFragment.getDirSize(cache)), text(main, R.id.cc_size));
        main.findViewById(R.id.cache_clr).performClick();
        // Clearing removes the cache directory itself, and the label then reads "0 KB".
        assertEquals("0 KB", text(main, R.id.cc_size));
        assertFalse(cache.exists());

        // A bookmark is inserted directly so the delete row has a row to remove; the toast
        // confirms it.
        db().execSQL("INSERT INTO BOOKMARK (title) VALUES ('Alpha')");
        main.findViewById(R.id.delete).performClick();
        assertEquals(0, rows("BOOKMARK", null));
        assertEquals("Bookmarks Deleted.", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.notif_src).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the five picked sources; choosing position 2 stores that source's id
        // and name and updates notif_src_name.
        assertEquals(5, dialog.getListView().getCount());
        assertEquals("Reuters", dialog.getListView().getItemAtPosition(2).toString());
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals("reuters", prefs().getString("notification_src", null));
        assertEquals("Reuters", prefs().getString("notification_src_name", null));
        assertEquals("Reuters", text(main, R.id.notif_src_name));

        main.findViewById(R.id.library).performClick();
        Dialog library = ShadowDialog.getLatestDialog();
        assertEquals("Open Source Library", ((TextView) library.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) ((ViewGroup) library.findViewById(R.id.custom)).getChildAt(0)).getText().toString().contains("Volley"));

        main.findViewById(R.id.src_card).performClick();
        started(ChangeSource.class);
        main.findViewById(R.id.rate).performClick();
        // The rate row starts an ACTION_VIEW intent with no component, so started() is not used
        // here.
        Intent rate = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.torvelor.newspaper"), rate.getData());
    }

    @Test
    public void notificationsTurnOffAndOnAgain() throws Exception {
        MainActivity main = settings();
        // Turning notifications off cancels the one pending job, disables notif_src and greys the
        // text of ns.
        assertEquals(1, jobs());
        main.findViewById(R.id.notif_enable).performClick();
        assertFalse(prefs().getBoolean("notification_enable", true));
        assertEquals(0, jobs());
        assertFalse(main.findViewById(R.id.notif_src).isEnabled());
        assertEquals(Color.parseColor("#bebebe"), ((TextView) main.findViewById(R.id.ns)).getCurrentTextColor());

        // Each toggle click flips the preference: the first one turns it on, enables notif_src and
        // restores the colour of sn, the second turns it off again.
        main.findViewById(R.id.toggle).performClick();
        assertTrue(prefs().getBoolean("notification_enable", false));
        assertTrue(main.findViewById(R.id.notif_src).isEnabled());
        assertEquals(Color.parseColor("#8a000000"), ((TextView) main.findViewById(R.id.sn)).getCurrentTextColor());
        main.findViewById(R.id.toggle).performClick();
        assertFalse(prefs().getBoolean("notification_enable", true));
    }
}
