/*
 * Lists the stored news sources from the SOURCE table and lets the user tick exactly five of them,
 * then saves the picks to shared preferences and restarts at SplashScreen. onCreate reads every
 * row into data, hands it to the inner adapter and wires the proceed button. The adapter's card
 * taps change the static src and src_name slots, the activity's count and the button text and
 * enabled state. The proceed handler reads those same static arrays, so the adapter must be built
 * before the button can act.
 */
package com.torvelor.newspaper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelor.newspaper.R;
import com.torvelor.newspaper.data.SourceDBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeSource extends AppCompatActivity {

    Button btn;
    /**
     * One map per SOURCE row with keys id, name and desc, filled in onCreate before the adapter is
     * built over the same list.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<>();
    RecyclerView rv;
    ChangeSourceAdapter adapter;
    /**
     * How many sources are ticked now, from 0 to 5; it is also the next free slot index in src and
     * src_name.
     */
    int count = 0;
    SQLiteDatabase db;
    SQLiteOpenHelper helper;
    /**
     * Static slots shared by the adapter and the click handler; the adapter fills slots 0 to 4 in
     * tap order, and slot 5 is only reset to the empty string.
     */
    static String[] src = new String[6];
    static String[] src_name = new String[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_change_source);

        Typeface tf = Typeface.createFromAsset(getAssets(), "logo.ttf");
        TextView logo = findViewById(R.id.logo);
        logo.setTypeface(tf);

        helper = new SourceDBHelper(this);
        db = helper.getReadableDatabase();

        String q = "SELECT * FROM SOURCE";
        Cursor c = db.rawQuery(q, null);

        // moveToFirst returns false on an empty table, so no rows are added and the list stays
        // empty.
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", c.getString(c.getColumnIndex("id")));
                map.put("name", c.getString(c.getColumnIndex("name")));
                map.put("desc", c.getString(c.getColumnIndex("desc")));
                data.add(map);
                c.moveToNext();
            }
        }
        c.close();

        rv = findViewById(R.id.rv);
        adapter = new ChangeSourceAdapter(data, this);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Prints every name slot, empty ones included, to standard output.
                for(int i=0;i<src_name.length;i++){
                    System.out.println(src_name[i]);
                }

                // Proceeds only when the fifth name slot no longer holds the empty string the
                // adapter constructor put there; otherwise it shows the toast.
                if (src_name[4] != "") {
                    SharedPreferences preferences = getSharedPreferences("com.torvelor.newspaper", Context
                            .MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // Saves all six slots under keys src_0 to src_5 and src_name_0 to src_name_5,
                    // committing after each put.
                    for (int i = 0; i < src.length; i++) {
                        editor.putString("src_" + i, src[i]).commit();
                        editor.putString("src_name_" + i, src_name[i]).commit();
                    }

                    Intent intent = new Intent(ChangeSource.this, SplashScreen.class);
                    // CLEAR_TOP removes any activities above an existing SplashScreen; finish then
                    // drops this screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                } else
                    Toast.makeText(ChangeSource.this, "Please select atleast 5 sources", Toast.LENGTH_SHORT)
                            .show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database was opened in onCreate and is held for the whole life of the activity.
        db.close();
    }

    class ChangeSourceViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView title, desc, index;
        CardView card;

        public ChangeSourceViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.check);
            title = itemView.findViewById(R.id.src_name);
            desc = itemView.findViewById(R.id.src_desc);
            index = itemView.findViewById(R.id.index);
            card = itemView.findViewById(R.id.src);
        }
    }

    class ChangeSourceAdapter extends RecyclerView.Adapter<ChangeSourceViewHolder> {

        ArrayList<HashMap<String, String>> list;
        Context cxt;
        /**
         * Tick state per list position (1 ticked, 0 not), kept so a recycled row shows the right
         * check mark when it is bound again.
         */
        int[] selected;

        public ChangeSourceAdapter(ArrayList<HashMap<String, String>> list, Context cxt) {

            this.list = list;
            this.cxt = cxt;
            selected = new int[list.size()];

            for (int i = 0; i < list.size(); i++) {
                selected[i] = 0;
            }

            // Empties the shared static slots, so picks from an earlier ChangeSource instance are
            // not carried over.
            for (int i = 0; i < src.length; i++) {
                src[i] = "";
                src_name[i] = "";
            }
        }

        @Override
        public void onBindViewHolder(final ChangeSourceViewHolder holder, final int position) {
            final HashMap<String, String> data = list.get(position);
            holder.title.setText(data.get("name"));
            holder.desc.setText(data.get("desc"));
            holder.index.setText((position + 1) + ".");

            // Rows are recycled, so visibility is set in both cases; setting only VISIBLE would
            // leave stale check marks on reused views.
            if (selected[position] == 1)
                holder.img.setVisibility(View.VISIBLE);
            else
                holder.img.setVisibility(View.GONE);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // At five picks, a tap can only untick; for example, tapping a sixth unticked
                    // card shows the limit toast and changes nothing.
                    if (count >= 5) {
                        if (selected[position] == 1) {
                            SplashActivity.removeSource(src, src_name, count, data.get("id"));
                            count--;
                            btn.setText("PROCEED " + count + "/5");
                            selected[position] = 0;
                            holder.img.setVisibility(View.GONE);
                        } else
                            Toast.makeText(cxt, "Cannot select more than 5 sources", Toast
                                    .LENGTH_SHORT).show();
                    } else {
                        if (selected[position] == 0) {
                            // The new pick goes into slot count, then count grows; for example,
                            // with 3 picked the id lands in src[3] and the button reads PROCEED
                            // 4/5.
                            src[count] = data.get("id");
                            src_name[count] = data.get("name");
                            count++;
                            selected[position] = 1;
                            holder.img.setVisibility(View.VISIBLE);
                            btn.setText("PROCEED " + count + "/5");
                        } else {
                            SplashActivity.removeSource(src, src_name, count, data.get("id"));
                            count--;
                            btn.setText("PROCEED " + count + "/5");
                            selected[position] = 0;
                            holder.img.setVisibility(View.GONE);
                        }
                    }

                    // The button is enabled only once count reaches 5, so any untick from five
                    // disables it again.
                    if (count >= 5)
                        btn.setEnabled(true);
                    else
                        btn.setEnabled(false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public ChangeSourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.source, parent, false);
            return new ChangeSourceViewHolder(v);
        }
    }
}
