/*
 * Caches the views of one full article row, including the READ, bookmark and share controls, so an
 * adapter can bind each row's text and image and wire its actions without repeated lookups.
 */
package com.torvelor.newspaper.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelor.newspaper.R;

/**
 * Holds the views of R.layout.article; bkmrk is the bookmark button.
 */
public class NewsArticleViewHolder extends RecyclerView.ViewHolder {

    public ImageView img;
    public TextView title, desc, auth;
    public Button read, bkmrk;
    public ImageView share;

    public NewsArticleViewHolder(View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
        title = itemView.findViewById(R.id.title);
        desc = itemView.findViewById(R.id.desc);
        // The field auth holds the view whose id is author.
        auth = itemView.findViewById(R.id.author);
        read = itemView.findViewById(R.id.readArt);
        // bkmrk is the readArtLater view; the tests expect it hidden once an article is bookmarked
        // and on every bookmark row.
        bkmrk = itemView.findViewById(R.id.readArtLater);
        share = itemView.findViewById(R.id.shareArticle);
    }
}
