/*
 * Binds headline maps into short cards with a picture and a title, and opens ReadArticle when a
 * headline is tapped. Maps with an image URL load it through Picasso, scaled to fit inside 500 by
 * 500. Maps without one get only the placeholder. The item count leaves the last two list entries
 * out of this view.
 */
package com.torvelor.newspaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvelor.newspaper.R;
import com.torvelor.newspaper.activity.ReadArticle;
import com.torvelor.newspaper.viewholder.NewsViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

    ArrayList<HashMap<String,String>> list;
    Context cxt;
    Boolean[]  clk;

    public NewsAdapter(ArrayList<HashMap<String,String>> list, Context cxt){
        this.list=list;
        this.cxt = cxt;
        clk = new Boolean[list.size()];
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fewer_article,parent,false);
        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        // Final so the click listener can read this position's map when tapped.
        final HashMap<String,String> data = list.get(position);

        // Only a map that holds an image URL starts a download.
        if(data.get("img_url")!=null){
            Picasso.with(cxt).load(data.get("img_url")).resize(500,500).centerInside().placeholder(R.drawable.placeholder).into(holder.img);
        } else {
            // A null path loads nothing: a recycled holder drops its pending load and old picture.
            Picasso.with(cxt).load((String) null).placeholder(R.drawable.placeholder).into(holder.img);
        }
        holder.title.setText(data.get("title"));
        holder.headlines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(cxt, ReadArticle.class);
                intent.putExtra("title",data.get("title"));
                intent.putExtra("desc",data.get("desc"));
                // As in the other article lists, the map key art_url is sent under the extra name
                // url.
                intent.putExtra("url",data.get("art_url"));
                intent.putExtra("src",data.get("src"));
                cxt.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Two fewer rows than entries: with 10 maps the view binds positions 0 to 7, so the maps
        // at 8 and 9 are never shown here.
        return list.size()-2;
    }
}
