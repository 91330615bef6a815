/*
 * Lists news articles from the local database in one RecyclerView, titled with the src extra. The
 * type extra picks the query: "1" reads every row of the table named by arg and shuffles the
 * result, and "2" reads NEWS rows whose SOURCE equals arg. onCreate reads the extras and calls
 * loadList, and a swipe to refresh calls it again to re-query and attach a new adapter.
 */
package com.torvelor.newspaper.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvelor.newspaper.R;
import com.torvelor.newspaper.adapter.NewsArticleAdapter;
import com.torvelor.newspaper.data.SourceDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NewsActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate; q keeps the last query built by loadList.
     */
    String arg, type, src, q;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    SQLiteOpenHelper helper;
    SQLiteDatabase db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        Typeface tf = Typeface.createFromAsset(getAssets(), "logo.ttf");
        TextView logo = findViewById(R.id.logo);
        logo.setTypeface(tf);

        final SwipeRefreshLayout swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList();
                // loadList runs synchronously, so the spinner is hidden as soon as it returns.
                swipe.setRefreshing(false);
            }
        });

        helper = new SourceDBHelper(this);
        db = helper.getReadableDatabase();

        // The intent must carry extras, and type must not be null, because loadList switches on
        // it.
        type = getIntent().getExtras().getString("type");
        arg = getIntent().getExtras().getString("arg");
        src = getIntent().getExtras().getString("src");

        logo.setText(src);
        loadList();
    }

    void loadList() {
        list = new ArrayList<>();
        RecyclerView rv = findViewById(R.id.rv);

        String[] args = null;

        // Type "1" quotes arg as a table name since it cannot be a bound parameter; type "2" binds
        // arg as a value.
        switch (type) {
            case "1":
                q = "SELECT * FROM " + quoteIdentifier(arg);
                break;

            case "2":
                q = "SELECT * FROM NEWS WHERE SOURCE = ?";
                args = new String[]{arg};
                break;
        }

        // For type "2", args fills the single ? placeholder; for type "1" it stays null, as the
        // query has none.
        Cursor c = db.rawQuery(q, args);

        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();

                // Type "1" rows take the author field from their source column; NEWS rows use
                // their author column.
                if (type.equals("1"))
                    map.put("author", c.getString(c.getColumnIndex("source")));
                else
                    map.put("author", c.getString(c.getColumnIndex("author")));

                map.put("title", c.getString(c.getColumnIndex("title")));
                map.put("desc", c.getString(c.getColumnIndex("desc")));
                map.put("art_url", c.getString(c.getColumnIndex("url")));
                map.put("img_url", c.getString(c.getColumnIndex("img_url")));
                // Every row gets the src label from the intent, not a value from the database.
                map.put("src", src);
                list.add(map);
            }
        }
        c.close();

        // Type "1" lists appear in random order on each load and refresh.
        if (type.equals("1"))
            Collections.shuffle(list);

        // A new adapter is attached on every load, replacing the previous list in full.
        rv.setAdapter(new NewsArticleAdapter(list, db, this));
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so my"tab becomes
     * "my""tab"; a null name becomes "null" in quotes.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }
}
