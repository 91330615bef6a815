/*
 * Caches the image, title and card of a compact headline row, so an adapter can bind them and
 * attach one click to the whole card.
 */
package com.torvelor.newspaper.viewholder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelor.newspaper.R;

/**
 * Holds the views of R.layout.fewer_article; headlines is the whole card.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {

    public ImageView img;
    public TextView title;
    public CardView headlines;

    public NewsViewHolder(View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
        title = itemView.findViewById(R.id.title);
        // The field headlines holds the single card view, not a list.
        headlines = itemView.findViewById(R.id.headlines);
    }
}
