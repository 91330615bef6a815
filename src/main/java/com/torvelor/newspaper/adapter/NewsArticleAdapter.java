/*
 * Binds full article cards with image, title, description and author, and wires three buttons.
 * Read opens ReadArticle, bookmark writes the article into the BOOKMARK table, and share sends a
 * plain-text message through ACTION_SEND. The clk array, with one slot per list entry fixed at
 * construction, records which positions were bookmarked while this adapter lives. Recycled holders
 * read it to keep the bookmark button hidden on those rows. The caller supplies the database
 * handle, and only insertArticle uses it.
 */
package com.torvelor.newspaper.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvelor.newspaper.R;
import com.torvelor.newspaper.activity.ReadArticle;
import com.torvelor.newspaper.viewholder.NewsArticleViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsArticleAdapter extends RecyclerView.Adapter<NewsArticleViewHolder>{

    ArrayList<HashMap<String,String>> list;
    Context cxt;
    SQLiteDatabase db;
    /**
     * Per-position bookmark state: 0 means not bookmarked during this adapter's life, 1 means
     * bookmarked; indexed by adapter position.
     */
    int[] clk;

    public NewsArticleAdapter(ArrayList<HashMap<String,String>> list, SQLiteDatabase db, Context cxt){
        this.list=list;
        this.cxt=cxt;
        this.db = db;
        clk = new int[list.size()];

        // Java already fills a new int array with 0, so this loop only restates the starting
        // state.
        for(int i=0 ; i<list.size() ; i++){
            clk[i] = 0 ;
        }

    }

    @Override
    public NewsArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.article,parent, false);
        return new NewsArticleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NewsArticleViewHolder holder, final int position) {
        final HashMap<String,String> data = list.get(position);
        final String title , desc , url ;
        title = data.get("title");
        desc = data.get("desc");
        url = data.get("art_url");

        if(data.get("img_url")!=null){
            Picasso.with(cxt).load(data.get("img_url")).placeholder(R.drawable.placeholder).into(holder.img);
        } else {
            // A null path loads nothing: a recycled holder drops its pending load and old picture.
            Picasso.with(cxt).load((String) null).placeholder(R.drawable.placeholder).into(holder.img);
        }


        // Both branches are needed because holders are recycled. Without the VISIBLE branch, a
        // holder whose button was hidden for a bookmarked row would stay hidden on the next row it
        // binds.
        if(clk[position] == 0) {
            holder.bkmrk.setVisibility(View.VISIBLE);
        }
        else{
            holder.bkmrk.setVisibility(View.GONE);
        }

        holder.title.setText(data.get("title"));
        holder.desc.setText(data.get("desc"));
        holder.auth.setText(data.get("author"));

        holder.read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when cxt is not an Activity
                // context.
                Intent intent = new Intent(cxt, ReadArticle.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title",title);
                intent.putExtra("desc",desc);
                intent.putExtra("url",url);
                intent.putExtra("src",data.get("src"));
                cxt.startActivity(intent);
            }
        });


        holder.bkmrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keys match BOOKMARK column names; the map's art_url goes into the url column,
                // and category is not set, so it stays null.
                ContentValues values = new ContentValues();
                values.put("title",data.get("title"));
                values.put("desc",data.get("desc"));
                values.put("author",data.get("author"));
                values.put("img_url",data.get("img_url"));
                values.put("url",data.get("art_url"));

                insertArticle(values , db);
                // Hiding the button and setting clk together keeps the row in its bookmarked state
                // when it scrolls away and is bound again.
                holder.bkmrk.setVisibility(View.GONE);
                clk[position] = 1 ;
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The shared text is title, description and article URL on separate lines,
                // followed by a fixed store link.
                share.putExtra(Intent.EXTRA_TEXT,
                        "Sent from Newspaper App:\n\n"
                                + data.get("title")+"\n"
                                + data.get("desc") + "\n"
                                + data.get("art_url") + "\n\n"
                                + "Download Newspaper\n"
                                + "https://play.google.com/store/apps/details?id=com.torvelor.newspaper");
                share.setType("text/plain");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                cxt.startActivity(share);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void insertArticle(ContentValues values, SQLiteDatabase db){
        // Together with the table's UNIQUE (title) rule, CONFLICT_REPLACE means that bookmarking a
        // title already stored deletes the old row and inserts the new one. Each title therefore
        // appears once, under a new _id.
        db.insertWithOnConflict("BOOKMARK" , null , values , SQLiteDatabase.CONFLICT_REPLACE );
    }
}
