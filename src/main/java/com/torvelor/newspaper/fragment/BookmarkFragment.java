/*
 * Shows bookmarked articles from the BOOKMARK table in a list with pull-to-refresh. onCreateView
 * opens a writable database through SourceDBHelper and runs the query into the shared cursor c. It
 * then shows an offline notice when there is no network but bookmarks exist, and calls queryData.
 * queryData either swaps in NoBookmarkFragment for an empty result or binds a new BookmarkAdapter
 * over c. Each refresh replaces c with a fresh query and repeats queryData, and the adapter reads
 * every row's data from that cursor while the list is shown.
 */
package com.torvelor.newspaper.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelor.newspaper.R;
import com.torvelor.newspaper.activity.ReadArticle;
import com.torvelor.newspaper.data.SourceDBHelper;
import com.torvelor.newspaper.util.NetworkUtils;
import com.torvelor.newspaper.util.RecyclerViewCursorAdapter;
import com.squareup.picasso.Picasso;

/**
 * Fragment to show all bookmarked articles
 */

public class BookmarkFragment extends Fragment {

    RecyclerView rv;

    SwipeRefreshLayout swipe;

    /**
     * The helper and database handle are opened once per onCreateView and kept for the refresh
     * listener and deleteRow.
     */
    SQLiteOpenHelper helper;
    SQLiteDatabase db;
    Cursor c;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_bookmark,container,false);

        helper = new SourceDBHelper(getContext());
        // Writable, because deleteRow writes through this same handle.
        db = helper.getWritableDatabase();

        String q = "SELECT * FROM BOOKMARK ORDER BY DESC";
        // The cursor is opened here and again on each pull. queryData and BookmarkAdapter both
        // work from the latest one.
        c = db.rawQuery(q, null);

        CardView networkCard = v.findViewById(R.id.networkCard);

        // The offline notice appears only when at least one bookmark exists; with none, the
        // empty-state fragment shows instead.
        if (!NetworkUtils.checkNetwork(getContext()) && c.getCount()!=0) {
            networkCard.setVisibility(View.VISIBLE);
        }

        rv = v.findViewById(R.id.rv);

        // Setup SwipeRefreshLayout
        swipe = v.findViewById(R.id.swipe);
        // Pull to refresh runs the query again and rebinds the list through queryData.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The new cursor is assigned to c before queryData, so both the count check and
                // the new adapter see the fresh rows.
                c = db.rawQuery(q, null);
                queryData();
            }
        });

        queryData();

        return v;
    }

    /**
     * Shows either the empty-state child fragment or the list, depending on the row count of c.
     * The query is not run again here, so the count is the one of the last query of c.
     */
    public void queryData(){


        // Both branches stop the refresh spinner, so a pull always ends whether or not bookmarks
        // remain.
        if(c.getCount()==0){
            //Empty Bookmark
            getChildFragmentManager().beginTransaction().replace(R.id.content_bookmark, new NoBookmarkFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            swipe.setRefreshing(false);
        }else{
            //Non Empty Bookmark
            BookmarkAdapter adapter = new BookmarkAdapter(getContext(), c);
            rv.setAdapter(adapter);
            rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            swipe.setRefreshing(false);
        }
    }

    public void deleteRow(String id){

        // The id is joined into the where clause as text, so callers pass the numeric _id string
        // read from a cursor.
        db.delete("SOURCE", "_id = " + id , null);
    }

    /**
     * Looks up the widgets of the article layout; bkmrk is the read-later button, which the
     * adapter below relabels.
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder{

        ImageView img;
        TextView title , desc , auth;
        Button read , bkmrk;
        ImageView share;
        public BookmarkViewHolder(View itemView) {
            super(itemView);

            img=itemView.findViewById(R.id.img);
            title=itemView.findViewById(R.id.title);
            desc=itemView.findViewById(R.id.desc);
            auth=itemView.findViewById(R.id.author);
            read=itemView.findViewById(R.id.readArt);
            bkmrk=itemView.findViewById(R.id.readArtLater);
            share=itemView.findViewById(R.id.shareArticle);

        }
    }

    /**
     * Keeps its own reference to the cursor alongside the base class, and reads every field of a
     * row from it by column name.
     */
    class BookmarkAdapter extends RecyclerViewCursorAdapter<BookmarkViewHolder>{

        Cursor c;
        Context cxt;

        public BookmarkAdapter(Context context, Cursor cursor) {
            super(context, cursor);

            c=cursor;
            cxt=context;
            // A freshly queried cursor sits before the first row; this moves it onto row 0.
            c.moveToFirst();

        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(cxt).inflate(R.layout.article,parent,false);
            return new BookmarkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BookmarkViewHolder holder, final Cursor cursor) {
            // The listeners read the shared cursor when tapped, so they move it back to this row.
            final int position = cursor.getPosition();

            // Unlike the other article lists, this load sets no resize and no placeholder.
            Picasso.with(cxt).load(cursor.getString(cursor.getColumnIndex("img_url"))).into(holder.img);
            holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
            holder.desc.setText(cursor.getString(cursor.getColumnIndex("desc")));
            holder.auth.setText(cursor.getString(cursor.getColumnIndex("author")));

            holder.read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cursor.moveToPosition(position);
                    Intent readArt = new Intent(cxt, ReadArticle.class);
                    readArt.putExtra("title",cursor.getString(cursor.getColumnIndex("title")));
                    readArt.putExtra("desc",cursor.getString(cursor.getColumnIndex("desc")));
                    readArt.putExtra("url",cursor.getString(cursor.getColumnIndex("url")));
                    cxt.startActivity(readArt);
                }
            });

            // In the bookmark list, the read-later button is hidden and relabeled DELETE.
            holder.bkmrk.setVisibility(View.GONE);

            holder.bkmrk.setText("DELETE");

            holder.bkmrk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    deleteRow(cursor.getString(cursor.getColumnIndex("_id")));
                    // The removal is reported at the cursor's current position, which is where the
                    // cursor stands when the tap arrives.
                    notifyItemRemoved(cursor.getPosition());
                    notifyItemRangeChanged(cursor.getPosition()-1,c.getCount());

                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cursor.moveToPosition(position);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,
                            "Sent from Newspaper App:\n\n"
                                    + cursor.getString(cursor.getColumnIndex("title"))+"\n"
                                    + cursor.getString(cursor.getColumnIndex("desc")) + "\n"
                                    + cursor.getString(cursor.getColumnIndex("url")) + "\n\n"
                                    + "Download Newspaper\n"
                                    + "https://play.google.com/store/apps/details?id=com.torvelor.newspaper");
                    share.setType("text/plain");
                    // This is the fragment's own startActivity, so no FLAG_ACTIVITY_NEW_TASK is
                    // set here, unlike the share in NewsArticleAdapter.
                    startActivity(share);
                }
            });
        }
    }

}
