/*
 * Routes each launch: it shows the logo, then sends a first run, or any run without stored picks,
 * to the SplashActivity picker; otherwise it starts DataService when online and opens MainActivity
 * after three seconds. It reads and writes the "first_run" and "selected" flags that
 * SplashActivity also sets in the same preference file.
 */
package com.torvelor.newspaper.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torvelor.newspaper.R;
import com.torvelor.newspaper.service.DataService;
import com.torvelor.newspaper.util.NetworkUtils;

public class SplashScreen extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        sharedPreferences = getSharedPreferences("com.torvelor.newspaper", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Typeface tf = Typeface.createFromAsset(getAssets(), "logo.ttf");
        TextView logo = findViewById(R.id.logo);
        logo.setTypeface(tf);

        // first_run defaults to true, so a fresh install goes to the picker; it is cleared here
        // first, and the picker sets it back to true if it finds no network.
        boolean firstRun = sharedPreferences.getBoolean("first_run", true);
        boolean selected = sharedPreferences.getBoolean("selected", false);

        if (firstRun) {
            editor.putBoolean("first_run", false).commit();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            if (!selected) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else {
                // The data service is started only when the network check passes, and stops itself
                // once its downloads are stored.
                if (NetworkUtils.checkNetwork(this)) {
                    Intent service = new Intent(this, DataService.class);
                    startService(service);
                }
                // MainActivity opens after 3000 ms whether or not the service was started, offline
                // included.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashScreen.this, MainActivity.class));
                        finish();
                    }
                }, 3000);
            }
        }
    }

}
