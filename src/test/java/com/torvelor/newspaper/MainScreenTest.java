/*
 * Tests MainActivity after set-up. The News section is shown first and a periodic NewsJob is
 * scheduled. The bottom bar swaps sections and updates enabled states, text colours and the
 * bookmark icon. An unfinished set-up sends the user to SplashActivity, and turning notifications
 * off removes the job. jobs() reads pending jobs from JobScheduler and section() returns the
 * fragment in content_main.
 */
package com.torvelor.newspaper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.SplashActivity;
import com.torvelor.newspaper.fragment.BookmarkFragment;
import com.torvelor.newspaper.fragment.NewsFragment;
import com.torvelor.newspaper.fragment.SettingsFragment;
import com.torvelor.newspaper.service.NewsJob;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's bottom bar, set-up routing and the news job. */
public class MainScreenTest extends AppTest {

    static List<JobInfo> jobs() {
        return ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    static Object section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void opensTheNewsSectionAndSchedulesTheNewsJob() throws Exception {
        ready();
        MainActivity main = main();
        assertTrue(section(main) instanceof NewsFragment);
        // The tab of the section being shown is disabled.
        assertFalse(main.findViewById(R.id.news).isEnabled());
        JobInfo job = jobs().get(0);
        // Job id 1 with a 12-hour period: 12 × 60 × 60 × 1000 = 43,200,000 ms.
        assertEquals(1, job.getId());
        assertEquals(NewsJob.class.getName(), job.getService().getClassName());
        assertEquals(12 * 60 * 60 * 1000L, job.getIntervalMillis());
        // The job runs only while charging and needs some network of any type.
        assertTrue(job.isRequireCharging());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
    }

    @Test
    public void bottomBarSwapsAndHighlightsTheSections() throws Exception {
        ready();
        MainActivity main = main();
        main.findViewById(R.id.bookmark).performClick();
        settle();
        assertTrue(section(main) instanceof BookmarkFragment);
        // Both the icon and its layout, bookmark and bookmark_l, are disabled for the current
        // section, and the News tab is enabled again.
        assertFalse(main.findViewById(R.id.bookmark).isEnabled());
        assertFalse(main.findViewById(R.id.bookmark_l).isEnabled());
        assertTrue(main.findViewById(R.id.news).isEnabled());
        // The selected tab's label takes one colour and the tab just left goes back to the other.
        assertEquals(Color.parseColor("#424242"), ((TextView) main.findViewById(R.id.bookmark_text)).getCurrentTextColor());
        assertEquals(Color.parseColor("#BDBDBD"), ((TextView) main.findViewById(R.id.headline_text)).getCurrentTextColor());
        ImageView bookmark = main.findViewById(R.id.bookmark);
        // The bookmark icon uses a different drawable while Bookmarks is shown and goes back when
        // another section is chosen.
        assertEquals(R.drawable.ic_turned_in_black_24dp, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        // Opening Settings re-enables the bookmark tab and resets its label colour and icon.
        main.findViewById(R.id.settings_l).performClick();
        settle();
        assertTrue(section(main) instanceof SettingsFragment);
        assertFalse(main.findViewById(R.id.settings).isEnabled());
        assertTrue(main.findViewById(R.id.bookmark).isEnabled());
        assertEquals(Color.parseColor("#424242"), ((TextView) main.findViewById(R.id.settings_text)).getCurrentTextColor());
        assertEquals(Color.parseColor("#BDBDBD"), ((TextView) main.findViewById(R.id.bookmark_text)).getCurrentTextColor());
        assertEquals(R.drawable.ic_turned_in_not_black_24dp, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.news_l).performClick();
        settle();
        assertTrue(section(main) instanceof NewsFragment);
    }

    @Test
    public void notSetUpGoesToThePicker() {
        // first_run is false but selected is unset, so MainActivity finishes at once and starts
        // SplashActivity to pick sources.
        prefs().edit().putBoolean("first_run", false).commit();
        MainActivity main = main();
        assertTrue(main.isFinishing());
        started(SplashActivity.class);
    }

    @Test
    public void notificationsOffLeaveNoJob() throws Exception {
        ready();
        main();
        // Notifications are on unless turned off, so the first MainActivity leaves exactly one
        // job.
        assertEquals(1, jobs().size());
        // With notification_enable false, the next MainActivity removes the job, leaving none.
        prefs().edit().putBoolean("notification_enable", false).commit();
        main();
        assertEquals(0, jobs().size());
    }
}
