/*
 * Robolectric test that starts ShopBackend and stores its account and password in the "user"
 * preferences that UserDataCache reads. It then opens ClassificationListActivity and AtyContainer
 * in turn. For each screen, show lets background replies and main-thread messages run for a while,
 * collects every visible non-empty TextView text, prints it and draws the decor view into a PNG.
 * Native graphics mode and the 360x640 dp qualifier make the drawing produce real pixels at phone
 * size.
 */
package com.ntsshop.gouyouhui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavik.activity.ClassificationListActivity;
import com.bralevo.wongxd.AtyContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.ShopBackend;

/**
 * The start (README): the backend stand-in behind the app, each launcher screen opened as the
 * sample user, its texts printed and its picture written to target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopBackend backend = ShopBackend.start();
        // commit rather than apply, so the credentials are written before the first screen reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("account", ShopBackend.USER).putString("password", ShopBackend.PASSWORD).commit();
        show("list", Robolectric.setupActivity(ClassificationListActivity.class));
        // Started without the fgt extra, so AtyContainer shows FgtMe.
        show("me", Robolectric.setupActivity(AtyContainer.class));
        backend.stop();
    }

    private static void show(String name, Activity activity) throws Exception {
        Backend.settle();
        // Advances Robolectric's main-looper clock by 1.5 s and runs whatever became due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Backend.settle();
        // Forty rounds of running the main looper and then sleeping 50 ms in real time, about 2 s
        // in all, give replies from the HttpUtils worker thread time to be posted back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + texts);
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Keeps only text a user could see, in depth-first order: isShown also checks every
        // ancestor's visibility, and empty labels are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
