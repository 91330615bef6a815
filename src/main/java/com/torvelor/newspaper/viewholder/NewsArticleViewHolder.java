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
        img = (ImageView) itemView.findViewById(R.id.img);
        title = (TextView) itemView.findViewById(R.id.title);
        desc = (TextView) itemView.findViewById(R.id.desc);
        auth = (TextView) itemView.findViewById(R.id.author);
        read = (Button) itemView.findViewById(R.id.readArt);
        bkmrk = (Button) itemView.findViewById(R.id.readArtLater);
        share = (ImageView) itemView.findViewById(R.id.shareArticle);
    }
}
