package com.torvelor.newspaper.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvelor.newspaper.R;

/**
 * Shows one article: extras "title" and "desc", the source "src" in the logo header, and the page
 * at "url" in a WebView.
 */
public class ReadArticle extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_article);

        Typeface tf = Typeface.createFromAsset(getAssets(), "logo.ttf");
        TextView logo = findViewById(R.id.logo);
        logo.setTypeface(tf);
        logo.setText(getIntent().getStringExtra("src"));

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.desc)).setText(getIntent().getStringExtra("desc"));
        WebView web = findViewById(R.id.web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
