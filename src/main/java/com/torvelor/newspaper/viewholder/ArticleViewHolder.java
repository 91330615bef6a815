/*
 * Looks up the views of one recommended-article card once, when the holder is built, so an adapter
 * can bind title, description, source and image and attach clicks to the card without searching
 * the view tree on each bind.
 */
package com.torvelor.newspaper.viewholder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelor.newspaper.R;

/**
 * Holds the views of R.layout.recomended_article.
 */
public class ArticleViewHolder extends RecyclerView.ViewHolder {

    public TextView title, desc, src;
    public ImageView img;
    public CardView card;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id that the inflated layout lacks, and the holder keeps
        // that null.
        title = itemView.findViewById(R.id.title);
        desc = itemView.findViewById(R.id.desc);
        src = itemView.findViewById(R.id.src);
        img = itemView.findViewById(R.id.img);
        card = itemView.findViewById(R.id.card);
    }
}
