package com.torvelor.newspaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README: the start command): launches the manifest's
 * launcher activity on a fresh install with the newsapi.org stand-in running, follows the
 * activities that the app opens by itself, and prints each screen's visible text and writes a PNG
 * of it under target/. It taps nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent next = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        for (int n = 1; next != null; n++) {
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            // Lets the screen do its own work (requests, delayed starts) for 5 s of its time.
            for (int i = 0; i < 50 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
                settle();
                Thread.sleep(50);
            }
            System.out.println("== " + type.getSimpleName());
            View root = screen.getWindow().getDecorView();
            print(root);
            Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(png));
            try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + n + "-" + type.getSimpleName() + ".png"))) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            next = shadowOf(app()).getNextStartedActivity();
        }
    }

    static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
