/*
 * Lets the user pick five news sources from a list downloaded with Volley, stores the picks in
 * shared preferences and hands control back to SplashScreen. onCreate blanks the static pick
 * arrays and calls fetchData, which checks the network, records the result in the "first_run" flag
 * and, when online, opens the database, wires the proceed button and calls fetchSource. The
 * response writes each source to the SOURCE table and builds a SourceAdapter, whose card taps fill
 * src and src_name slot by slot and keep count, with removeSource closing gaps on deselect. The
 * proceed button copies all six slots to preferences as src_i and src_name_i, sets "selected" and
 * starts SplashScreen again.
 */
package com.torvelor.newspaper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torvelor.newspaper.R;
import com.torvelor.newspaper.data.SourceDBHelper;
import com.torvelor.newspaper.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    TextView logo, noConn;
    ProgressBar progressBar;

    SharedPreferences preferences;
    SQLiteOpenHelper helper;
    SQLiteDatabase db;
    SharedPreferences.Editor editor;
    SourceAdapter adapter;
    RequestQueue queue;

    /**
     * Static and six long, but the picker fills at most slots 0 to 4, so slot 5 stays empty and is
     * still written to preferences as src_5. Unused slots hold the empty string, which is what the
     * proceed button tests slot 4 against.
     */
    static String[] src = new String[6];
    static String[] src_name = new String[6];

    /**
     * Number of filled leading slots in src and src_name, from 0 to 5; it is also the index of the
     * next free slot.
     */
    int count;
    RecyclerView rv;
    Button btn;
    /**
     * Built on the main thread, so the delayed proceed Runnable runs there, after finish has
     * already been called.
     */
    Handler mhandler = new Handler();

    /**
     * The JSON from this GET must carry "status" and a "sources" array whose entries have id,
     * name, description, url, category and sortBysAvailable.
     */
    public static final String SOURCE = "https://newsapi.org/v1/sources?language=en";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Typeface tf = Typeface.createFromAsset(getAssets(), "logo.ttf");
        queue = Volley.newRequestQueue(this);
        logo = findViewById(R.id.logo);
        logo.setTypeface(tf);
        // progressBar is assigned a few lines down, which works because a click can only arrive
        // after onCreate returns.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                fetchData();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        preferences = getSharedPreferences("com.torvelor.newspaper", MODE_PRIVATE);
        editor = preferences.edit();
        noConn = findViewById(R.id.no_conn);
        // The arrays are static and outlive any one activity instance, so picks left from an
        // earlier screen are wiped here.
        for (int i = 0; i < src.length; i++) {
            src[i] = "";
            src_name[i] = "";
        }
        fetchData();

    }

    public void fetchData() {
        noConn.setVisibility(View.VISIBLE);
        noConn.setText("Checking Resources");

        // Offline, first_run goes back to true so the next SplashScreen start sends the user here
        // again rather than onward.
        if (!NetworkUtils.checkNetwork(this)) {
            noConn.setVisibility(View.VISIBLE);
            noConn.setText("No Internet Connection");
            progressBar.setVisibility(View.GONE);
            editor.putBoolean("first_run", true).commit();
        } else {
            // The database, list and button are only set up when the network check passes;
            // offline, only the status text and the logo retry are live. A retry that gets
            // through clears the offline mark, as SplashScreen left it before opening this picker.
            editor.putBoolean("first_run", false).commit();
            // The helper and database are opened again on every online fetch, each logo retry
            // included.
            helper = new SourceDBHelper(getApplicationContext());
            db = helper.getWritableDatabase();
            rv = findViewById(R.id.rv);
            btn = findViewById(R.id.btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slots fill from 0 upward, so a filled slot 4 means five picks.
                    if (src_name[4] != "") {
                        SharedPreferences preferences = getSharedPreferences("com.torvelor.newspaper", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = preferences.edit();
                        // Slot 5 is written as well and is always the empty string.
                        for (int i = 0; i < src.length; i++) {
                            editor.putString("src_" + i, src[i]).commit();
                            editor.putString("src_name_" + i, src_name[i]).commit();
                        }
                        // The "selected" flag and the SplashScreen start wait 500 ms while finish
                        // runs at once; SplashScreen then finds first_run false and selected true
                        // and goes on to MainActivity.
                        mhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putBoolean("selected", true).commit();
                                startActivity(new Intent(SplashActivity.this, SplashScreen.class));
                            }
                        }, 500);
                        finish();
                    } else {
                        Toast.makeText(SplashActivity.this, "Please select at least 5 sources", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            fetchSource(SOURCE);
        }
    }

    /**
     * Downloads the source list, writes it to the SOURCE table in place of the stored one and shows
     * it for picking. If the status is not "ok", the list is shown empty.
     */
    public void fetchSource(String url) {
        // Each map holds id, name, desc, src_url, top and latest, though the adapter reads only
        // id, name and desc.
        final ArrayList<HashMap<String, String>> src_list = new ArrayList<>();
        noConn.setText("Fetching Sources");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                noConn.setText("Downloading");
                try {
                    String status = response.getString("status");
                    if (status.equals("ok")) {
                        JSONArray article = response.getJSONArray("sources");
                        // The new list replaces the stored one, so a refetch stores each source once.
                        db.delete("SOURCE", null, null);
                        for (int i = 0; i < article.length(); i++) {
                            HashMap<String, String> hash = new HashMap<>();
                            ContentValues values = new ContentValues();
                            JSONObject src = article.getJSONObject(i);
                            String id = src.getString("id");
                            String name = src.getString("name");
                            String desc = src.getString("description");
                            // The url goes only into the list row; the values written to the
                            // SOURCE table carry no url.
                            String src_url = src.getString("url");
                            String category = src.getString("category");
                            // Sort options are read by position: the top flag is true only if
                            // entry 0 is "top", the latest flag only if entry 1 exists and is
                            // "latest". For ["top","latest"] both are true; for ["latest"] both
                            // are false. An empty array throws at getString(0), ending the loop in
                            // the catch below with the rows inserted so far kept.
                            JSONArray sort = src.getJSONArray("sortBysAvailable");
                            String top = sort.getString(0);
                            String latest = "";
                            if (sort.length() > 1) {
                                latest = sort.getString(1);
                            }

                            values.put("id", id);
                            values.put("name", name);
                            values.put("desc", desc);
                            values.put("category", category);


                            if (top.equals("top")) {
                                values.put("top", true);
                            } else {
                                values.put("top", false);
                            }
                            if (latest.equals("latest")) {
                                values.put("latest", true);
                            } else {
                                values.put("latest", false);
                            }
                            // A failed insert only shows a toast; the source still goes into the
                            // list.
                            insertSrc(values, db);
                            hash.put("id", id);
                            hash.put("name", name);
                            hash.put("desc", desc);
                            hash.put("src_url", src_url);
                            hash.put("top", top);
                            hash.put("latest", latest);
                            src_list.add(hash);
                        }
                    }
                    noConn.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Building the adapter also clears the static pick arrays and the pick count.
                    adapter = new SourceAdapter(src_list, getApplicationContext());
                    adapter.notifyDataSetChanged();
                    rv.setAdapter(adapter);
                    rv.setLayoutManager(new LinearLayoutManager(SplashActivity.this, LinearLayoutManager.VERTICAL, false));
                    rv.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    logo.setText("Sources");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As offline, the spinner stops and a logo tap tries again.
                noConn.setText("Error Fetching Sources");
                progressBar.setVisibility(View.GONE);
            }
        });
        // Volley runs the request off the main thread and calls both listeners back on it, so they
        // may update views.
        queue.add(request);
    }

    public void insertSrc(ContentValues values, SQLiteDatabase db) {
        if (db.insert("SOURCE", null, values) == -1) {
            Toast.makeText(this, "Error Inserting Data", Toast.LENGTH_SHORT).show();
        }
    }

    // Removes the picked source with the given id from the first count slots of src and src_name
    // and moves later picks down one slot; SourceAdapter and ChangeSource use it
    static void removeSource(String[] src, String[] src_name, int count, String id) {
        // Example: with count 3, src {a,b,c} and id b, c moves to slot 1 and slot 2 is blanked,
        // giving {a,c,""}. An id not among the first count slots changes nothing, and the caller
        // lowers count itself after the call.
        for (int i = 0; i < count; i++) {
            if (src[i].equals(id)) {
                for (int j = i; j < count - 1; j++) {
                    src[j] = src[j + 1];
                    src_name[j] = src_name[j + 1];
                }
                src[count - 1] = "";
                src_name[count - 1] = "";
                return;
            }
        }
    }

    /**
     * Shows one card per downloaded source and turns taps into picks; selected holds 1 or 0 for
     * each list position, while the static arrays hold the picked ids in tap order.
     */
    class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder> {
        ArrayList<HashMap<String, String>> list;
        Context cxt;
        int selected[];

        public SourceAdapter(ArrayList<HashMap<String, String>> list, Context cxt) {
            this.list = list;
            this.cxt = cxt;
            selected = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                selected[i] = 0;
            }
            for (int i = 0; i < src.length; i++) {
                src[i] = "";
                src_name[i] = "";
            }
            // The picks start over with the new list, and so do their counter and its text.
            count = 0;
            btn.setText("PROCEED 0/5");
        }

        @Override
        public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.source, parent, false);
            return new SourceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final SourceViewHolder holder, final int position) {

            final HashMap<String, String> data = list.get(position);
            holder.title.setText(data.get("name"));
            holder.desc.setText(data.get("desc"));
            holder.index.setText(position + 1 + ".");
            // Row views are recycled, so the check mark is set from selected on every bind rather
            // than left over from an earlier row.
            if (selected[position] == 1) holder.img.setVisibility(View.VISIBLE);
            else holder.img.setVisibility(View.GONE);
            // Binding only ever enables the button; the tap handler is what disables it.
            if (count >= 5) btn.setEnabled(true);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // At five picks a tap can only remove: a picked row is dropped, any other row
                    // gets a toast. Below five the tap toggles, an unpicked row taking slot count
                    // and a picked row being removed with later picks moving down.
                    if (count >= 5) {
                        if (selected[position] == 1) {
                            removeSource(src, src_name, count, data.get("id"));
                            count--;
                            btn.setText("PROCEED " + count + "/5");
                            selected[position] = 0;
                            holder.img.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(cxt, "Cannot select more than 5 sources", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (selected[position] == 0) {
                            // Example: with two picks, the third goes into slot 2 and count
                            // becomes 3.
                            src[count] = data.get("id");
                            src_name[count] = data.get("name");
                            count++;
                            selected[position] = 1;
                            holder.img.setVisibility(View.VISIBLE);
                            btn.setText("PROCEED " + count + "/5");
                        } else {
                            removeSource(src, src_name, count, data.get("id"));
                            count--;
                            btn.setText("PROCEED " + count + "/5");
                            selected[position] = 0;
                            holder.img.setVisibility(View.GONE);
                        }
                    }
                    // The button is enabled exactly when five sources are picked.
                    if (count >= 5) btn.setEnabled(true);
                    else btn.setEnabled(false);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class SourceViewHolder extends RecyclerView.ViewHolder {
            TextView title, desc, index;
            CardView card;
            ImageView img;

            public SourceViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.check);
                title = itemView.findViewById(R.id.src_name);
                desc = itemView.findViewById(R.id.src_desc);
                index = itemView.findViewById(R.id.index);
                card = itemView.findViewById(R.id.src);
                // Hidden when created; each bind then shows or hides it from selected.
                img.setVisibility(View.GONE);
            }
        }
    }

}
