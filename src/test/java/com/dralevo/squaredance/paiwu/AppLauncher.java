/*
 * Robolectric test that runs the real launcher activity against a local server loaded from a seed
 * file. It captures every tab as an image plus a text dump. Order matters: the server starts and
 * its URL is stored in a system property before the activity is built. Each tab is settled before
 * capture, and the server is stopped in finally whatever happens.
 */
package com.dralevo.squaredance.paiwu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.squaredance.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: runs the app as the host would (mvn -B -q test -Dtest=AppLauncher). It starts the
 * stand-in server (seeded from -Dseed=FILE, default stubs/server/seed.json), points the app at
 * it, launches the manifest's launcher activity, opens each tab, writes one PNG a screen to
 * target/screens/ and prints the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Falls back to stubs/server/seed.json when no seed property is given.
        StandInServer server = new StandInServer(new File(System.getProperty("seed", "stubs/server/seed.json"))).start();
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // asSubclass makes the run fail with a ClassCastException if the manifest's launcher
            // is not a MainActivity.
            MainActivity activity = (MainActivity) Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch)
                    .setup().get();
            FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
            int tabs = tabHost.getTabWidget().getTabCount();
            // Runs at least once, so a tab bar with no tabs still yields one screen, named main.
            for (int i = 0; i < Math.max(tabs, 1); i++) {
                if (tabs > 0) {
                    tabHost.setCurrentTab(i);
                }
                settle();
                // Screens are named by tab tag, so two tabs with the same tag write the same file.
                String name = tabs > 0 ? tabHost.getCurrentTabTag() : "main";
                show(activity.getWindow().getDecorView(), name);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets replies from the server arrive and be delivered on the main looper. */
    static void settle() throws InterruptedException {
        // Twenty rounds of running queued main-looper work and then sleeping 50 ms give background
        // replies about a second to arrive. The last idle delivers whatever came in during the
        // final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

    static void show(View root, String name) throws Exception {
        // A fixed 720 by 1280 px canvas, measured exactly, whatever display Robolectric reports.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== screen " + name + " (" + png + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth first, parents before children; empty texts are left out, and each text goes on
        // its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
