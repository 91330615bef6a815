/*
 * Entry screen that routes the user to setup or shows the main three-tab interface. onCreate first
 * schedules or cancels the periodic news job from the notification_enable preference, then checks
 * the first_run and selected flags. If setup is needed it starts SplashActivity and finishes; only
 * otherwise are the tab views found, their click handlers wired and the news tab shown.
 * setCurrentSection switches the tab styling and swaps the fragment in content_main, and it relies
 * on the tab views that only that last branch assigns.
 */
package com.torvelor.newspaper.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torvelor.newspaper.R;
import com.torvelor.newspaper.data.SourceDBHelper;
import com.torvelor.newspaper.fragment.BookmarkFragment;
import com.torvelor.newspaper.fragment.NewsFragment;
import com.torvelor.newspaper.fragment.SettingsFragment;
import com.torvelor.newspaper.service.NewsJob;

public class MainActivity extends AppCompatActivity {

    SharedPreferences preferences;
    String src1, src2, src3, src4, src5;
    RequestQueue queue;
    /**
     * Static, so code outside this activity can reach the scheduler set in onCreate.
     */
    public static JobScheduler scheduler;

    ImageView news, bookmark, settings;
    RelativeLayout bookmark_l, news_l, settings_l;
    LinearLayout bookmark_ll, news_ll, settings_ll;
    TextView news_t, bookmark_t, settings_t;
    SQLiteOpenHelper helper;
    SQLiteDatabase db;

    /**
     * JobScheduler and JobInfo need API 21, hence the Lollipop requirement on onCreate and the two
     * job methods.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Typeface tf = Typeface.createFromAsset(getAssets(), "logo.ttf");
        TextView logo = findViewById(R.id.logo);
        logo.setTypeface(tf);

        helper = new SourceDBHelper(MainActivity.this);
        // Opened before the routing checks, so onDestroy can close it on every path.
        db = helper.getReadableDatabase();

        queue = Volley.newRequestQueue(this);

        preferences = getSharedPreferences("com.torvelor.newspaper", Context.MODE_PRIVATE);
        // Missing preference counts as enabled, so a fresh install schedules the job.
        if (preferences.getBoolean("notification_enable", true))
            setNotification();
        else
            disableNotification();

        SharedPreferences sharedPreferences = getSharedPreferences("com.torvelor.newspaper", Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // first_run defaults to true and selected to false, so with no saved preferences the user
        // goes to SplashActivity.
        boolean firstRun = sharedPreferences.getBoolean("first_run", true);
        boolean selected = sharedPreferences.getBoolean("selected", false);

        if (firstRun) {
            // The flag is committed before leaving, so the next launch takes the selected check
            // instead of this branch.
            editor.putBoolean("first_run", false).commit();
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
        } else if (!selected) {
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
        } else {

            // Each of the five slots falls back to the same default source id when its key is
            // missing.
            src1 = preferences.getString("src_0", "the-times-of-india");
            src2 = preferences.getString("src_1", "the-times-of-india");
            src3 = preferences.getString("src_2", "the-times-of-india");
            src4 = preferences.getString("src_3", "the-times-of-india");
            src5 = preferences.getString("src_4", "the-times-of-india");

            news = findViewById(R.id.news);
            // This tint is replaced by the color setCurrentSection(2) applies at the end of this
            // branch.
            news.setColorFilter(R.color.colorPrimaryDark);
            news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentSection(2);
                }
            });

            bookmark = findViewById(R.id.bookmark);
            bookmark.setColorFilter(R.color.colorPrimaryDark);
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentSection(1);
                }
            });

            settings = findViewById(R.id.settings);
            settings.setColorFilter(R.color.colorPrimaryDark);
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentSection(3);
                }
            });

            // The surrounding layouts take the same clicks as the icons, giving a larger tap area
            // for each tab.
            news_l = findViewById(R.id.news_l);
            news_l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentSection(2);
                }
            });

            bookmark_l = findViewById(R.id.bookmark_l);
            bookmark_l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentSection(1);
                }
            });

            settings_l = findViewById(R.id.settings_l);
            settings_l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentSection(3);
                }
            });

            news_ll = findViewById(R.id.news_ll);
            bookmark_ll = findViewById(R.id.bookmark_ll);
            settings_ll = findViewById(R.id.settings_ll);

            news_t = findViewById(R.id.headline_text);
            bookmark_t = findViewById(R.id.bookmark_text);
            settings_t = findViewById(R.id.settings_text);

            // News is the tab shown on start.
            setCurrentSection(2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The filter item is consumed by returning true, with no other action.
        if (id == R.id.action_filter) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Position 1 is bookmarks, 2 is news and 3 is settings; any other value leaves the screen
     * unchanged. The icon and layout of the active tab are disabled so tapping it again does not
     * replace the fragment once more.
     */
    public void setCurrentSection(int position) {

        switch (position) {
            case 1:
                bookmark.setEnabled(false);
                bookmark_l.setEnabled(false);

                news.setEnabled(true);
                news_l.setEnabled(true);

                settings.setEnabled(true);
                settings_l.setEnabled(true);

                // Active tab text is dark gray (#424242) and the other two are light gray
                // (#BDBDBD); the icon tints follow the same rule.
                bookmark_t.setTextColor(Color.parseColor("#424242"));
                news_t.setTextColor(Color.parseColor("#BDBDBD"));
                settings_t.setTextColor(Color.parseColor("#BDBDBD"));

                // The bookmark icon switches to its filled drawable only while bookmarks is the
                // active tab; cases 2 and 3 set the outline drawable back.
                bookmark.setImageResource(R.drawable.ic_turned_in_black_24dp);
                bookmark.setColorFilter(Color.parseColor("#424242"));
                news.setColorFilter(Color.parseColor("#BDBDBD"));
                settings.setColorFilter(Color.parseColor("#BDBDBD"));

                // replace removes whatever fragment is in content_main and puts a new instance
                // there on each call.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new
                        BookmarkFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                break;

            case 2:
                news.setEnabled(false);
                news_l.setEnabled(false);

                bookmark.setEnabled(true);
                bookmark_l.setEnabled(true);

                settings.setEnabled(true);
                settings_l.setEnabled(true);

                bookmark_t.setTextColor(Color.parseColor("#BDBDBD"));
                news_t.setTextColor(Color.parseColor("#424242"));
                settings_t.setTextColor(Color.parseColor("#BDBDBD"));

                bookmark.setImageResource(R.drawable.ic_turned_in_not_black_24dp);
                bookmark.setColorFilter(Color.parseColor("#BDBDBD"));
                news.setColorFilter(Color.parseColor("#424242"));
                settings.setColorFilter(Color.parseColor("#BDBDBD"));

                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new
                        NewsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                break;

            case 3:
                settings.setEnabled(false);
                settings_l.setEnabled(false);

                news.setEnabled(true);
                news_l.setEnabled(true);

                bookmark.setEnabled(true);
                bookmark_l.setEnabled(true);

                bookmark_t.setTextColor(Color.parseColor("#BDBDBD"));
                news_t.setTextColor(Color.parseColor("#BDBDBD"));
                settings_t.setTextColor(Color.parseColor("#424242"));

                bookmark.setImageResource(R.drawable.ic_turned_in_not_black_24dp);
                bookmark.setColorFilter(Color.parseColor("#BDBDBD"));
                news.setColorFilter(Color.parseColor("#BDBDBD"));
                settings.setColorFilter(Color.parseColor("#424242"));

                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new
                        SettingsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                break;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void disableNotification(){
        // cancelAll removes every job this app has scheduled, not only the news job with id 1.
        scheduler.cancelAll();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setNotification() {
        ComponentName cn = new ComponentName(MainActivity.this, NewsJob.class);
        // Job id 1 runs every 12 * 60 * 60 * 1000 = 43,200,000 ms (12 hours), only while charging
        // and with any network connection.
        JobInfo ji = new JobInfo.Builder(1, cn).setPeriodic(12 * 60 * 60 * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(true).build();
        // Scheduling again with the same id replaces the pending job, so calling this on every
        // launch leaves a single news job.
        scheduler.schedule(ji);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
