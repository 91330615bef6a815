package com.torvelor.newspaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.activity.SplashActivity;
import com.torvelor.newspaper.activity.SplashScreen;
import com.torvelor.newspaper.data.SourceDBHelper;
import com.torvelor.newspaper.service.DataService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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

    protected static void online(boolean on) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** The text of view id in an activity or a view. */
    protected static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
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

    /** The intent of the next activity that the app started, which must be of the given class. */
    protected static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("next activity " + type.getSimpleName() + " but " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** The activity that the app started next, built and shown. */
    protected static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** List row i, scrolled into view. */
    protected static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static void tapRow(RecyclerView rv, int i) {
        row(rv, i).performClick();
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
        pickSources(picker(), rows);
    }

    /** Picks the given rows of an open source picker and proceeds. */
    protected static void pickSources(SplashActivity picker, int... rows) {
        RecyclerView rv = picker.findViewById(R.id.rv);
        for (int row : rows) tapRow(rv, row);
        picker.findViewById(R.id.btn).performClick();
        // Proceed sets "selected" and restarts 500 ms later.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs DataService as SplashScreen starts it and waits until news rows are stored. */
    protected static void download(final int news) throws Exception {
        Robolectric.buildService(DataService.class, new Intent(app(), DataService.class)).create().startCommand(0, 1);
        waitUntil(() -> rows("NEWS", null) >= news && rows("SPORTS", null) >= 5
                && rows("BUSINESS", null) >= 5 && rows("TECHNOLOGY", null) >= 5);
    }

    /** First start done: five sources picked (rows 0 to 4) and their articles downloaded. */
    protected static void ready() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        pickSources(0, 1, 2, 3, 4);
        download(25);
        shadowOf(app()).clearNextStartedActivities();
    }

    /** MainActivity as SplashScreen opens it, with its first section shown. */
    protected static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** A pull on a SwipeRefreshLayout: the spinner starts and its listener runs. */
    protected static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }
}
