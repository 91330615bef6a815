/*
 * Downloads news articles and stores them in SQLite each time the service is started.
 * onStartCommand opens the database and creates the shared Volley queue once. It queues one
 * request for each of the five preferred sources, saved as src_0 to src_4, into NEWS, and one for
 * each SOURCE row in the technology, business and sport categories into TECHNOLOGY, BUSINESS and
 * SPORTS. Every request raises pending before it is queued, and the queue's finished listener
 * lowers it; when the count returns to 0, the service broadcasts DOWNLOADED locally and stops
 * itself.
 */
package com.torvelor.newspaper.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torvelor.newspaper.data.SourceDBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends Service{
    /**
     * Sent as the apiKey query parameter on every request.
     */
    public static final String API_KEY = "YOUR_NEWSAPI_KEY";
    /** Broadcast locally once every queued download has been answered and stored. */
    public static final String DOWNLOADED = "com.torvelor.newspaper.DOWNLOADED";
    RequestQueue queue;
    /** Requests queued and not yet answered; the service stops itself when it drops to 0. */
    int pending = 0;
    /**
     * sort_by applies only to the five preferred sources; category fetches take their order from
     * each SOURCE row.
     */
    String src1,src2,src3,src4,src5,sort_by = "top";
    SQLiteOpenHelper helper;
    SQLiteDatabase db;
    SharedPreferences preferences;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These are reopened on every start, replacing the previous database reference.
        preferences = getSharedPreferences("com.torvelor.newspaper",MODE_PRIVATE);
        helper = new SourceDBHelper(this);
        db = helper.getWritableDatabase();
        // One queue serves every start of this service and is stopped in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
            // Volley runs this for each finished request, whether it succeeded or failed, so
            // failed downloads still count down.
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    // Volley calls this after the response listener has stored the rows.
                    if (--pending == 0) {
                        LocalBroadcastManager.getInstance(DataService.this).sendBroadcast(new Intent(DOWNLOADED));
                        stopSelf();
                    }
                }
            });
        }
        // Missing keys fall back to the same default id, so with no saved choices all five
        // requests ask for the same source.
        src1 = preferences.getString("src_0","the-times-of-india");
        src2 = preferences.getString("src_1","the-times-of-india");
        src3 = preferences.getString("src_2","the-times-of-india");
        src4 = preferences.getString("src_3","the-times-of-india");
        src5 = preferences.getString("src_4","the-times-of-india");
        // Indices 0 to 4 match the cases in downloadData.
        for(int i=0;i<5;i++)
        {
            downloadData(i);
        }
        getTechnologyData();
        getBusinessData();
        getSportsData();
        // Returns the base class's start mode.
        return super.onStartCommand(intent, flags, startId);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return  null;
    }

    /**
     * c selects which of src1 to src5 is queried; the five cases differ only in that value, and
     * all use the field sort_by. The chosen id is also written to each row's source column. It is
     * copied to finalSrc because the anonymous listener needs an effectively final variable.
     */
    public void downloadData(int c)
    {
        Uri uri = null;
        String src = null;
        switch (c)
        {
            case 0:
                uri = new Uri.Builder().scheme("https").
                        authority("newsapi.org")
                        .appendPath("v1")
                        .appendPath("articles")
                        .appendQueryParameter("source",src1)
                        .appendQueryParameter("sortBy",sort_by)
                        .appendQueryParameter("apiKey",API_KEY).build();
                src = src1;
                break;
            case 1:
                uri = new Uri.Builder().scheme("https").
                        authority("newsapi.org")
                        .appendPath("v1")
                        .appendPath("articles")
                        .appendQueryParameter("source",src2)
                        .appendQueryParameter("sortBy",sort_by)
                        .appendQueryParameter("apiKey",API_KEY).build();
                src = src2;
                break;
            case 2:
                uri = new Uri.Builder().scheme("https").
                        authority("newsapi.org")
                        .appendPath("v1")
                        .appendPath("articles")
                        .appendQueryParameter("source",src3)
                        .appendQueryParameter("sortBy",sort_by)
                        .appendQueryParameter("apiKey",API_KEY).build();
                src = src3;
                break;
            case 3:
                uri = new Uri.Builder().scheme("https").
                        authority("newsapi.org")
                        .appendPath("v1")
                        .appendPath("articles")
                        .appendQueryParameter("source",src4)
                        .appendQueryParameter("sortBy",sort_by)
                        .appendQueryParameter("apiKey",API_KEY).build();
                src = src4;
                break;
            case 4:
                uri = new Uri.Builder().scheme("https").
                        authority("newsapi.org")
                        .appendPath("v1")
                        .appendPath("articles")
                        .appendQueryParameter("source",src5)
                        .appendQueryParameter("sortBy",sort_by)
                        .appendQueryParameter("apiKey",API_KEY).build();
                src = src5;
                break;
        }
        final String finalSrc = src;
        JsonObjectRequest request_data = new JsonObjectRequest(Request.Method.GET, uri.toString(), new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response!=null)
                    {
                        // Only a status of "ok" is read; any other status stores nothing.
                        // getString throws JSONException if a key is absent, which ends the loop
                        // and leaves the articles already inserted in place.
                        if(response.getString("status").equals("ok"))
                        {
                            JSONArray article = response.getJSONArray("articles");
                            for(int i=0;i<article.length();i++)
                            {
                                ContentValues values = new ContentValues();
                                JSONObject art = article.getJSONObject(i);
                                String author = art.getString("author");
                                String title = art.getString("title");
                                String desc = art.getString("description");
                                String art_url = art.getString("url");
                                String img_url = art.getString("urlToImage");
                                art.getString("publishedAt");
                                values.put("title",title);
                                values.put("desc",desc);
                                values.put("author",author);
                                values.put("img_url",img_url);
                                values.put("url",art_url);
                                values.put("source",finalSrc);
                                //now inserting the article into database
                                insertData(values,"NEWS");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Incremented before queue.add, so the finished listener never sees a count that leaves
        // out a queued request.
        pending++;
        queue.add(request_data);
    }
    /**
     * Queues one fetch per SOURCE row whose category is technology. A "top" value of "1" requests
     * the top ordering; anything else requests latest. The id column is sent to the API, and the
     * name column is stored with each article.
     */
    public void getTechnologyData()
    {
        String query = "SELECT * FROM SOURCE WHERE \"category\" = \"technology\"";
        Cursor c = db.rawQuery(query,null);
        // getCount guards an empty result, and moveToFirst positions the cursor so the do-while
        // reads the first row before advancing.
        if(c.getCount()>0&&c.moveToFirst())
        {
            do
            {
                String sort_by;
                if(c.getString(c.getColumnIndex("top")).equals("1"))
                    sort_by = "top";
                else
                    sort_by = "latest";
                fetchSource(c.getString(c.getColumnIndex("id")),c.getString(c.getColumnIndex("name")),sort_by,"TECHNOLOGY");
            } while (c.moveToNext());
        }
        c.close();
    }
    /**
     * Same pattern as getTechnologyData, for category business, storing into BUSINESS.
     */
    public void getBusinessData()
    {
        String query = "SELECT * FROM SOURCE WHERE \"category\" = \"business\"";
        Cursor c = db.rawQuery(query,null);
        if(c.getCount()>0&&c.moveToFirst())
        {
            do
            {
                String sort_by;
                if(c.getString(c.getColumnIndex("top")).equals("1"))
                    sort_by = "top";
                else
                    sort_by = "latest";
                fetchSource(c.getString(c.getColumnIndex("id")),c.getString(c.getColumnIndex("name")),sort_by,"BUSINESS");
            } while (c.moveToNext());
        }
        c.close();
    }
    /**
     * Same pattern for category sport; the table written is SPORTS.
     */
    public void getSportsData()
    {
        String query = "SELECT * FROM SOURCE WHERE \"category\" = \"sport\"";
        Cursor c = db.rawQuery(query,null);
        if(c.getCount()>0&&c.moveToFirst())
        {
            do
            {
                String sort_by;
                if(c.getString(c.getColumnIndex("top")).equals("1"))
                    sort_by = "top";
                else
                    sort_by = "latest";
                fetchSource(c.getString(c.getColumnIndex("id")),c.getString(c.getColumnIndex("name")),sort_by,"SPORTS");
            } while (c.moveToNext());
        }
        c.close();
    }
    /**
     * source is the API id sent in the query, src is the label written to each row's source
     * column, and category names the table the rows go to. sort is passed through as sortBy.
     */
    public void fetchSource(String source,final String src,String sort,final String category)
    {
        Uri uri = new Uri.Builder().scheme("https").
                authority("newsapi.org")
                .appendPath("v1")
                .appendPath("articles")
                .appendQueryParameter("source",source)
                .appendQueryParameter("sortBy",sort)
                .appendQueryParameter("apiKey",API_KEY).build();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response!=null)
                    {
                        if(response.getString("status").equals("ok"))
                        {
                            JSONArray article = response.getJSONArray("articles");
                            for(int i=0;i<article.length();i++)
                            {
                                JSONObject main = article.getJSONObject(i);
                                ContentValues values = new ContentValues();
                                String art_url = main.getString("url");
                                String img_url = main.getString("urlToImage");
                                String title = main.getString("title");
                                String desc = main.getString("description");
                                String author = main.getString("author");
                                values.put("title",title);
                                values.put("desc",desc);
                                values.put("author",author);
                                values.put("img_url",img_url);
                                values.put("url",art_url);
                                values.put("source",src);
                                // The category argument is used directly as the table name.
                                insertData(values,category);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        pending++;
        queue.add(request);
    }
    /**
     * With CONFLICT_REPLACE, a row that breaks a unique or primary key constraint replaces the
     * existing row instead of failing.
     */
    public void insertData(ContentValues values,String table_name)
    {
        db.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's cache and network dispatchers when the service ends.
        queue.stop();
    }
}
