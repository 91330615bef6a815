/*
 * Runs as a periodic JobService that reads the notification source from the app's shared
 * preferences and asks newsapi.org, through Volley, for that source's top articles. If the request
 * succeeds, it posts a notification for the first article, and tapping it opens ReadArticle with
 * that article's title, description, url and source name. onStartJob returns true because the
 * answer arrives later. The success listener calls jobFinished after parsing and the error
 * listener calls it straight away, so a run ends once an answer or error is handled.
 */
package com.torvelor.newspaper.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torvelor.newspaper.R;
import com.torvelor.newspaper.activity.ReadArticle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Periodic job scheduled by MainActivity: fetches the top articles of the notification source and
 * posts a notification of the first one, which opens it in ReadArticle.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NewsJob extends JobService {
    /**
     * The channel created in notify and the NotificationCompat builder share this id; on API 26
     * and later a notification is shown only on an existing channel.
     */
    public static final String CHANNEL = "news";

    @Override
    public boolean onStartJob(final JobParameters params) {
        SharedPreferences preferences = getSharedPreferences("com.torvelor.newspaper", MODE_PRIVATE);
        // Falls back to the first picked source (src_0) when no notification source is saved, and
        // to a fixed default when neither key exists.
        String src = preferences.getString("notification_src", preferences.getString("src_0", "the-times-of-india"));
        // The display name uses the same fallback order as the id, with notification_src_name,
        // then src_name_0, then the default.
        final String src_name = preferences.getString("notification_src_name", preferences.getString("src_name_0", "The Times of India"));
        // Uri.Builder percent-encodes each query value, so a source id with unusual characters
        // still forms a valid request.
        Uri uri = new Uri.Builder().scheme("https").
                authority("newsapi.org")
                .appendPath("v1")
                .appendPath("articles")
                .appendQueryParameter("source", src)
                .appendQueryParameter("sortBy", "top")
                .appendQueryParameter("apiKey", DataService.API_KEY).build();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray articles = response.optJSONArray("articles");
                    // Notifies only when status is "ok" and the array holds at least one article;
                    // a missing status field makes getString throw, and the catch below handles
                    // it.
                    if (response.getString("status").equals("ok") && articles != null && articles.length() > 0) {
                        notify(articles.getJSONObject(0), src_name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both a successful parse and a JSON failure; false asks the scheduler
                // for no retry.
                jobFinished(params, false);
            }

            // Reads title, description and url from the article, so a missing field throws
            // JSONException before anything is posted.
            private void notify(JSONObject art, String src_name) throws JSONException {
                Intent read = new Intent(NewsJob.this, ReadArticle.class);
                read.putExtra("title", art.getString("title"));
                read.putExtra("desc", art.getString("description"));
                read.putExtra("url", art.getString("url"));
                read.putExtra("src", src_name);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs and
                // replaces its extras, so tapping opens the latest article.
                PendingIntent tap = PendingIntent.getActivity(NewsJob.this, 0, read, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel that already exists keeps its user-set importance, so
                // repeating this on each run is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL, "News", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Fixed id 1 makes each run replace the previous news notification instead of
                // stacking; auto-cancel removes it once tapped.
                manager.notify(1, new NotificationCompat.Builder(NewsJob.this, CHANNEL)
                        .setSmallIcon(R.drawable.ic_news)
                        .setContentTitle(art.getString("title"))
                        .setContentText(art.getString("description"))
                        .setContentIntent(tap)
                        .setAutoCancel(true)
                        .build());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors also end the run without a retry request.
                jobFinished(params, false);
            }
        });
        Volley.newRequestQueue(this).add(request);
        // The answer arrives later, so the job stays running until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again if it is stopped before
        // jobFinished.
        return true;
    }
}
