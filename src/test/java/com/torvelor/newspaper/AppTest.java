package com.torvelor.newspaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvelor.newspaper.activity.SplashActivity;
import com.torvelor.newspaper.data.SourceDBHelper;
import com.torvelor.newspaper.service.DataService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import newsapi.NewsApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the newsapi.org stand-in runs, and the app's own screens and services
 * are driven the way its intents join them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startNewsApi() throws Exception {
        NewsApiServer.start();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("com.torvelor.newspaper", Context.MODE_PRIVATE);
    }

    protected static SQLiteDatabase db() {
        return new SourceDBHelper(app()).getWritableDatabase();
    }

    protected static long rows(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db(), table, where, args);
    }

    protected static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper in short steps, up to 20 s, until done answers true. */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    protected static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The activity that the app's last startActivity asked for, built and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("next activity " + type.getSimpleName() + " but " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps list row i, scrolling it into view first. */
    protected static void tapRow(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        settle();
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** Opens the source picker and waits for the stand-in's source list. */
    protected static SplashActivity picker() throws Exception {
        final SplashActivity picker = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final RecyclerView rv = picker.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter() != null && rv.getVisibility() == View.VISIBLE);
        settle();
        return picker;
    }

    /** Picks the given rows of the source picker and proceeds, as a user would on first start. */
    protected static void pickSources(int... rows) throws Exception {
        SplashActivity picker = picker();
        RecyclerView rv = picker.findViewById(R.id.rv);
        for (int row : rows) tapRow(rv, row);
        picker.findViewById(R.id.btn).performClick();
        settle();
        settle();
        settle();
        settle();
        settle();
        settle();
    }

    /** Runs DataService as SplashScreen starts it and waits until its answers are stored. */
    protected static void download() throws Exception {
        Robolectric.buildService(DataService.class, new Intent(app(), DataService.class)).create().startCommand(0, 1);
        waitUntil(() -> rows("NEWS", null) >= 25 && rows("SPORTS", null) >= 5
                && rows("BUSINESS", null) >= 5 && rows("TECHNOLOGY", null) >= 5);
    }
}
