/*
 * Drives LiveReleaseActivity under Robolectric against a StandInServer seeded from
 * stubs/server/seed.json. The @Before method prepares the app before the activity is set up: it
 * points MyApplication at the server through a system property, clears its static queue and stores
 * a logged-in user. It also grants camera and audio, mounts external storage and reports a
 * connected mobile network. The @After method tears the activity down and then stops the server.
 * Asynchronous results are awaited with waitFor, and the rows the server recorded show what
 * reached it.
 */
package com.dralevo.squaredance.paiwu.live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The live release screen, opened from an intent, against the stand-in server and the Qupai stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveReleaseActivityTest {

    private StandInServer server;
    private ActivityController<LiveReleaseActivity> controller;
    private LiveReleaseActivity activity;

    @Before
    public void openTheScreen() throws Exception {
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        // Set before the activity is built, so the property already holds this run's server url
        // when the screen makes its first request.
        System.setProperty(MyApplication.SERVER_PROPERTY, server.url());
        // The static queue field is nulled by reflection so that each test starts without a queue
        // an earlier test left behind.
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // Token, uid and login state together make the screen see user 10002 as logged in,
        // matching the seeded token.
        SPEngine.getSPEngine().setToken("seedtoken10002");
        SPEngine.getSPEngine().getUserInfo().setUid("10002");
        SPEngine.getSPEngine().setLoginState(true);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile data and connected; the second test relies on this when it
        // checks that no mobile-data question is asked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        controller = Robolectric.buildActivity(LiveReleaseActivity.class, new Intent()).setup();
        activity = controller.get();
    }

    @After
    public void closeTheScreen() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds in all.
     * The check is asked once more after the loop, so a result that lands in the last round still
     * passes.
     */
    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 500 && !check.done(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("it happened in time", check.done());
    }

    /**
     * A condition that may throw, so lambdas can read private fields by reflection without
     * catching.
     */
    interface Check {
        boolean done() throws Exception;
    }

    /** a real PNG file (written with ImageIO, so its size reads back under Robolectric's bitmaps) */
    private static File png(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Rows the server stored in its "lives" table; empty means no live was created.
     */
    private List<JsonObject> lives() {
        return server.records().table("lives");
    }

    @Test
    public void pickedCoverIsCroppedAndUploaded() throws Exception {
        File picked = png(new File(activity.getCacheDir(), "picked.png"), 800, 600);
        ShadowActivity shadow = shadowOf(activity);

        // Tapping the head image must open the multi-image picker for a result. The test answers
        // it with the 800×600 file's path under "select_result".
        activity.findViewById(R.id.iv_head).performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picked.getPath());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Idling lets the activity handle the picker's result before the next started activity is
        // read.
        shadowOf(getMainLooper()).idle();

        // both sides are 500 or more, so the square crop comes next; this test plays the cropper
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 600×600 PNG at the uri the crop intent named as its output, then
        // returns RESULT_OK with no data, as a cropper that saved in place would.
        png(new File(output.getPath()), 600, 600);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        final Field imageUrl = LiveReleaseActivity.class.getDeclaredField("imageUrl");
        imageUrl.setAccessible(true);
        // imageUrl is only set once the upload finishes, so it is polled through reflection until
        // it is non-null.
        waitFor(() -> imageUrl.get(activity) != null);
        String url = (String) imageUrl.get(activity);
        assertTrue(url, url.startsWith(server.url() + "/files/images/A"));
        // The image is read back over HTTP, which shows that the 600×600 square was uploaded
        // rather than the 800×600 pick.
        BufferedImage served = ImageIO.read(new URL(url));
        assertEquals("the cropped square was uploaded", 600, served.getWidth());
        assertEquals(600, served.getHeight());
    }

    @Test
    public void startStopsAtTheLiveLicenceWhichTheStandInRefuses() throws Exception {
        ((EditText) activity.findViewById(R.id.et_title)).setText("晨练广场舞");
        // The WeChat share button starts the live, and one idle runs it up to the licence check.
        activity.findViewById(R.id.iv_weixin_share).performClick();
        shadowOf(getMainLooper()).idle();

        // This toast comes from the licence being refused, which also stops the flow there.
        assertEquals("直播授权失败！", ShadowToast.getTextOfLatestToast());
        assertTrue("nothing asked on mobile data", ShadowAlertDialog.getLatestAlertDialog() == null);
        // Waiting 200 ms and idling again gives late background work a chance to land before the
        // checks that no live row exists and the screen is still open.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertTrue("no live created", lives().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
