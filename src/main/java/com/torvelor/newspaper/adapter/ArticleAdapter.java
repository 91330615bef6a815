/*
 * Binds article maps into compact recommended-article cards and opens ReadArticle when a card is
 * tapped. Each map supplies the text fields and an image URL, which Picasso loads into a 100 by
 * 100 center-cropped thumbnail. The tap handler copies title, desc, art_url and src into the
 * intent extras. The list is held by reference, and the item count shows at most five entries.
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
import com.torvelor.newspaper.viewholder.ArticleViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {

    Context cxt;
    ArrayList<HashMap<String, String>> list;

    public ArticleAdapter(Context cxt, ArrayList<HashMap<String, String>> list) {
        this.cxt = cxt;
        this.list = list;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(cxt).inflate(R.layout.recomended_article, parent, false);
        return new ArticleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // The map is final so the click listener below keeps the entry bound at this position; a
        // later rebind of the holder sets a new listener.
        final HashMap<String, String> map = list.get(position);
        holder.title.setText(map.get("title"));
        holder.desc.setText(map.get("desc"));
        holder.src.setText(map.get("src"));
        Picasso.with(cxt).load(map.get("img_url")).resize(100, 100).centerCrop().placeholder(R.drawable.placeholder).into(holder.img);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent read = new Intent(cxt, ReadArticle.class);
                read.putExtra("title", map.get("title"));
                read.putExtra("desc", map.get("desc"));
                // The map key art_url travels under the extra name url.
                read.putExtra("url", map.get("art_url"));
                read.putExtra("src", map.get("src"));
                cxt.startActivity(read);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the list at five rows: a list of 8 maps shows 5, and a list of 3 shows all 3.
        return (list.size() < 5) ? list.size() : 5;
    }
}
