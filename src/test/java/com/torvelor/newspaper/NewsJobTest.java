/*
 * Checks the job that posts a news notification. run() builds NewsJob through Robolectric, makes a
 * JobParameters by reflection, starts the job and idles the main looper until the job reports
 * itself finished. Each case then reads the posted notifications and the ReadArticle intent saved
 * in their content PendingIntent. The source comes from the "notification_src" preferences or,
 * when they are unset, from the first pick "src_0"/"src_name_0". The expected titles and URLs must
 * match what NewsApiServer returns for those source ids.
 */
package com.torvelor.newspaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torvelor.newspaper.activity.ReadArticle;
import com.torvelor.newspaper.service.NewsJob;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news notification. */
public class NewsJobTest extends AppTest {

    /**
     * Every notification recorded by the NotificationManager shadow; the cases read get(0), so the
     * job's post must be the first one.
     */
    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the job as the system does: the manifest's service, onStartJob with real parameters. */
    static void run() throws Exception {
        // The manifest must guard the service with BIND_JOB_SERVICE, as JobScheduler requires of a
        // job service; the job is not run when this fails.
        assertEquals("android.permission.BIND_JOB_SERVICE",
                app().getPackageManager().getServiceInfo(new ComponentName(app(), NewsJob.class), 0).permission);
        final NewsJob job = Robolectric.buildService(NewsJob.class).create().get();
        // JobParameters is built through its constructor with the most parameters, found by
        // reflection; ints get 1, booleans false and every other type null, so a list (int,
        // boolean, Object) is filled as (1, false, null).
        Constructor<?> make = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > make.getParameterCount()) make = c;
        }
        Object[] args = new Object[make.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = make.getParameterTypes()[i];
            args[i] = type == int.class ? (Object) 1 : type == boolean.class ? (Object) false : null;
        }
        // onStartJob must return true, meaning the work goes on after the call; the wait then
        // fails after waitUntil's 20 s if jobFinished is never recorded.
        assertTrue(job.onStartJob((JobParameters) make.newInstance(args)));
        waitUntil(() -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void notifiesTheTopArticleAndOpensIt() throws Exception {
        // commit() writes synchronously, so the job reads this source when it starts.
        prefs().edit().putString("notification_src", "techcrunch").putString("notification_src_name", "TechCrunch").commit();
        run();
        Notification n = notifications().get(0);
        assertEquals("Chip maker unveils new processor", shadowOf(n).getContentTitle().toString());
        assertEquals("The new chip promises longer battery life for laptops.", shadowOf(n).getContentText().toString());
        // The saved intent is what a tap on the notification would start, so its extras must be
        // the four that ReadArticle reads.
        Intent read = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReadArticle.class.getName(), read.getComponent().getClassName());
        assertEquals("Chip maker unveils new processor", read.getStringExtra("title"));
        assertEquals("The new chip promises longer battery life for laptops.", read.getStringExtra("desc"));
        assertEquals("https://techcrunch.com/chip-maker-unveils-new-processor", read.getStringExtra("url"));
        assertEquals("TechCrunch", read.getStringExtra("src"));
    }

    @Test
    public void takesTheFirstPickWithoutANotificationSourceAndPostsNothingOnAnError() throws Exception {
        // Only the first pick is set, so the notification source falls back to src_0 and its name
        // becomes the "src" extra.
        prefs().edit().putString("src_0", "espn").putString("src_name_0", "ESPN").commit();
        run();
        assertEquals("Rookie scores forty points", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertEquals("ESPN", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("src"));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With all notifications cancelled and an unknown source id, the job still finishes, since
        // run() waits for it, but posts nothing.
        prefs().edit().putString("src_0", "no-such-source").commit();
        run();
        assertEquals(0, notifications().size());
    }
}
