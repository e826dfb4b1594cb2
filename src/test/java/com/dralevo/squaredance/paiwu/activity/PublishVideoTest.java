/*
 * Drives the video-publishing screens under Robolectric against a local StandInServer loaded from
 * a seed file. Each test checks three things: what the screens show, what the VideoDao and
 * DraftDao tables hold, and what the server returns afterwards. setUp does the following in order:
 * starts the server, points MyApplication at it, logs in as uid 10001, and empties the database
 * and the upload-manager map, so a test's queue holds only the rows it adds itself. Shared helpers
 * create a device video that the shadowed media store and metadata retriever know, write a cover
 * beside it, pump the main looper until a condition holds, and flatten list rows to text. Two
 * tests swap in a tiny HttpServer with a fixed JSON reply to drive the failure paths.
 */
package com.dralevo.squaredance.paiwu.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.QueryOnlyProvider;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.dao.DaoHelper;
import com.dralevo.squaredance.paiwu.dao.DraftDao;
import com.dralevo.squaredance.paiwu.dao.VideoDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.VideoEngine;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.VideoDetailsEntity;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.net.OnUploadCallback;
import com.dralevo.squaredance.paiwu.net.VideoUploadManager;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Publishing a video against the stand-in server (seed: the coach 10001 leads 朝阳公园舞队 20001):
 * pick a device video, describe it, upload it through the queue, edit and delete what was published,
 * drafts, and an upload resumed after the app restarted.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest {

    /**
     * Built fresh for every test and stopped in tearDown; tests read its base url and query its
     * stored records directly.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The seed supplies the logged-in coach, team 20001 and that team's published videos, such
        // as 30005, which the edit test relies on.
        server = new StandInServer(new File("stubs/server/seed.json")).start();
        // Runs before any engine request in the test, so requests go to this server's port rather
        // than to one left from an earlier test.
        useServer(server.url());
        SPEngine.getSPEngine().setToken("seedtoken10001");
        SPEngine.getSPEngine().getUserInfo().setUid("10001");
        SPEngine.getSPEngine().setLoginState(true);
        // Both resets are needed because the database and the application object outlive a single
        // test; without them, rows or managers from an earlier upload would join this test's
        // queue.
        DaoHelper.clean();
        MyApplication.getInstance().uploadManagerHashMap.clear();
    }

    @After
    public void tearDown() {
        // Only the seeded server is stopped here; tests that start their own HttpServer stop it in
        // their own finally block.
        server.stop();
    }

    /**
     * Sets the server property, then nulls MyApplication's static field queue by reflection, which
     * drops whatever instance an earlier test left there.
     */
    private static void useServer(String url) throws Exception {
        System.setProperty(MyApplication.SERVER_PROPERTY, url);
        Field queue = MyApplication.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /** a video file in the device's movies folder, known to the media store with one frame */
    private static File deviceVideo(String name, int size) throws Exception {
        // Creates the public movies folder if needed, since the write below fails without it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] data = new byte[size];
        // Random is seeded with the size, so two calls with the same size write the same bytes;
        // the size-16 videos in different tests therefore have identical content.
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        String path = file.getAbsolutePath();
        // After this, a media store query on the external video URI reports exactly this file's
        // path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceVideos(path));
        // Metadata says 320 by 180 and 2000 ms; the one frame sits at 1,000,000 microseconds,
        // which is 1 second, halfway through the clip, so a thumbnail grab has a bitmap to return.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000 * 1000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** the media store's video table as VideoFileUtils queries it: one row, the file's path */
    static class DeviceVideos extends QueryOnlyProvider {
        /**
         * Absolute path of the single video this provider reports.
         */
        private final String path;

        DeviceVideos(String path) {
            this.path = path;
        }

        /**
         * Every query gets a cursor with only the DATA column, whatever projection, selection or
         * sort order is asked for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            // Only the external video URI gets the row; any other URI, such as internal storage,
            // gets an empty cursor with the same column.
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

    }

    /** the cover HomeFragment / the picker write next to the queue's entry */
    private static String thumbnail(File video) throws Exception {
        // Placed at DanceFileUtil's thumbnail path for the video, so code that finds a cover by
        // video path finds this one. It is seven bytes long, and the upload test later asserts
        // that the served cover has length 7.
        File thumb = new File(DanceFileUtil.getThumbnailPath(video.getAbsolutePath()));
        Files.write(thumb.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        return thumb.getAbsolutePath();
    }

    /**
     * Polls up to 400 times. Each round advances the main looper's clock by 20 ms, running posted
     * callbacks, then sleeps 20 ms of real time so background network threads can deliver. That
     * allows about 8 seconds of real waiting before the AssertionError is thrown.
     */
    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after idling, so a condition made true by a callback just run is seen in the
            // same round.
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** the text shown in a list's rows */
    private static String texts(AbsListView list) {
        // Builds every row fresh with a null convertView, header rows included, and joins all
        // their texts with '|'; tests only test the result with contains.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), all);
        }
        return all.toString();
    }

    /**
     * Depth-first walk: a TextView contributes its text, a ViewGroup recurses into its children in
     * order, and any other view adds nothing.
     */
    private static void texts(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /**
     * Reads a whole response body from the given URL into memory, 8192 bytes at a time, so tests
     * can compare served files byte for byte.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** one engine reply */
    static class Reply implements OnRequestCallBack {
        /**
         * Stays null until a callback runs; a failure stores the error string, so await also
         * returns on failure instead of timing out.
         */
        Object data;

        @Override
        public void onSuccess(int reqId, String result, Object data) {
            this.data = data;
        }

        @Override
        public void onFailure(int reqId, String error) {
            this.data = error;
        }

        @SuppressWarnings("unchecked")
        <T> T await() throws Exception {
            waitFor("a reply", () -> data != null);
            return (T) data;
        }
    }

    /**
     * Blocks on the engine's detail request and returns the payload's res_data.
     */
    private static VideoDetailsEntity.VideoDetailsData detail(String videoId) throws Exception {
        Reply reply = new Reply();
        new VideoEngine().requestVideoQueryDetail(reply, videoId);
        return reply.<VideoDetailsEntity>await().res_data;
    }

    /** the id of the group's newest video on the server, as the home list shows it */
    private static VideoHomeEntity.VideoHomeItems newestOnHome() throws Exception {
        // Takes element 0 of new_list, which the tests treat as the most recently published video.
        Reply reply = new Reply();
        new VideoEngine().requestVideoHome(reply);
        return reply.<VideoHomeEntity>await().res_data.new_list.get(0);
    }

    @Test
    public void aDeviceVideoIsListedWithItsThumbnailAndItsPathReturned() throws Exception {
        File video = deviceVideo("dance.mp4", 16);
        Activity picker = Robolectric.buildActivity(SelectVideoActivity.class,
                new Intent().putExtra("show_camera", false).putExtra("select_count_mode", 0)).setup().get();
        AbsListView grid = picker.findViewById(R.id.gv_video);
        assertEquals(1, grid.getAdapter().getCount());
        // Building the cell is what starts the thumbnail work, which is why the next step waits
        // for the file to appear rather than asserting it at once.
        grid.getAdapter().getView(0, null, grid);
        File thumb = new File(DanceFileUtil.getThumbnailPath(video.getAbsolutePath()));
        waitFor("the thumbnail", thumb::exists);

        // A tap on position 0 is expected to finish the picker with RESULT_OK and the file's path
        // as the result intent's data.
        grid.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(video.getAbsolutePath(), shadowOf(picker).getResultIntent().getData().getPath());
    }

    @Test
    public void releaseRefusesAnEmptyNameThenQueuesTheVideoForMyTeam() throws Exception {
        File video = deviceVideo("release.mp4", 16);
        Activity release = Robolectric.buildActivity(ReleaseVideoActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        TextView team = release.findViewById(R.id.tv_team);
        waitFor("my teams", () -> "朝阳公园舞队".equals(team.getText().toString()));

        release.findViewById(R.id.tv_release).performClick();
        assertEquals("请输入视频名称", ShadowToast.getTextOfLatestToast());
        // An empty queue table shows that the refused release stored nothing.
        assertTrue(new VideoDao().findAllVideo().isEmpty());
        assertFalse(release.isFinishing());

        ((EditText) release.findViewById(R.id.et_video_name)).setText("新学的舞");
        ((EditText) release.findViewById(R.id.et_video_desc)).setText("第一次跳");
        release.findViewById(R.id.tv_release).performClick();
        List<VideoUpload> queued = new VideoDao().findGroupVideo("20001");
        assertEquals(1, queued.size());
        assertEquals("新学的舞", queued.get(0).video_name);
        assertEquals("第一次跳", queued.get(0).video_desc);
        assertEquals(video.getAbsolutePath(), queued.get(0).video_path);
        // The queued cover path must equal DanceFileUtil's thumbnail path, the same location
        // thumbnail() and the picker use.
        assertEquals(DanceFileUtil.getThumbnailPath(video.getAbsolutePath()), queued.get(0).image_path);
        // The release hands off to the upload queue screen for the chosen team and finishes
        // itself.
        Intent next = shadowOf(release).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", next.getStringExtra("group_id"));
        assertTrue(release.isFinishing());
    }

    @Test
    public void theQueueUploadsCoverAndVideoPublishesAndListsTheVideo() throws Exception {
        File video = deviceVideo("upload.mp4", 16);
        new VideoDao().addVideoInfo(new VideoUpload("20001", System.currentTimeMillis(), 0, "第一次跳", "新学的舞",
                video.getAbsolutePath(), 0, null, thumbnail(video), 0));
        Activity queue = Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", "20001")).setup().get();
        ListView list = queue.findViewById(R.id.lv_upload);
        // Both conditions are needed: an empty table shows the upload left the queue, and the list
        // text shows the team's published videos now include it.
        waitFor("the publish", () -> new VideoDao().findAllVideo().isEmpty() && texts(list).contains("新学的舞"));
        assertEquals("视频发布成功", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(list).contains("正在上传的视频"));
        // Once the publish is done, no upload manager is left registered.
        assertTrue(MyApplication.getInstance().uploadManagerHashMap.isEmpty());

        // the home list shows it, and the stand-in serves its video and cover
        VideoHomeEntity.VideoHomeItems home = newestOnHome();
        assertEquals("新学的舞", home.video_name);
        VideoDetailsEntity.VideoDetailsData detail = detail(home.video_id);
        assertEquals("20001", detail.group_id);
        // The file served at access_url must match the device file byte for byte, which shows the
        // whole video reached the server.
        assertArrayEquals(Files.readAllBytes(video.toPath()), get(detail.access_url));
        assertEquals(7, get(detail.video_pic_list.get(0).pic_path).length);
    }

    @Test
    public void aPublishedVideoIsRenamedThroughTheEditScreenAndDeleted() throws Exception {
        UploadVideoActivity queue = Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", "20001")).setup().get();
        ListView list = queue.findViewById(R.id.lv_upload);
        waitFor("the team's videos", () -> texts(list).contains("套马杆"));
        // rows: header, 套马杆 (newest), 最炫民族风, 小苹果
        View row = list.getAdapter().getView(1, null, list);
        // The row's edit button opens a dialog whose menu has edit at position 0 and delete at
        // position 1.
        row.findViewById(R.id.tv_edit).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        menu.performItemClick(null, 0, 0);
        // This intent is used twice: to build the editor, and in receiveResult below to deliver
        // the editor's result back to the queue screen.
        Intent edit = shadowOf(queue).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        assertEquals("套马杆", ((EditText) editor.findViewById(R.id.et_video_name)).getText().toString());
        assertEquals("草原风", ((EditText) editor.findViewById(R.id.et_video_desc)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_video_name)).setText("套马杆（慢速）");
        editor.findViewById(R.id.tv_save).performClick();
        waitFor("the edit", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hands the editor's result to the queue screen, after which the list is expected to show
        // the new name.
        shadowOf(queue).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor("the renamed video", () -> texts(list).contains("套马杆（慢速）"));
        assertEquals("套马杆（慢速）", detail("30005").video_name);
        assertEquals("the cover is kept", 1, detail("30005").video_pic_list.size());
        // Read from the server's stored records rather than through the engine, so the check
        // covers the description field as stored.
        assertEquals("the description is kept", "草原风", server.records().find("videos", "video_id", "30005").get("video_desc").getAsString());

        // The row is rebuilt, because the list's content changed after the rename.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_edit).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
        waitFor("the delete", () -> !texts(list).contains("套马杆"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        Reply gone = new Reply();
        new VideoEngine().requestVideoQueryDetail(gone, "30005");
        // Once deleted, the detail request replies with that message in a BaseEntity.
        assertEquals("视频不存在", gone.<BaseEntity>await().msg);
    }

    @Test
    public void aDraftIsSavedListedReleasedToTheQueueAndDeleted() throws Exception {
        File video = deviceVideo("draft.mp4", 16);
        Activity release = Robolectric.buildActivity(ReleaseVideoActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        waitFor("my teams", () -> ((TextView) release.findViewById(R.id.tv_team)).getText().length() > 0);
        ((EditText) release.findViewById(R.id.et_video_name)).setText("晚上练的");
        // Saving a draft finishes the screen without putting anything in the upload queue.
        release.findViewById(R.id.tv_draft).performClick();
        assertTrue(release.isFinishing());
        assertTrue("a draft is not queued", new VideoDao().findAllVideo().isEmpty());

        Activity drafts = Robolectric.buildActivity(DraftVideoActivity.class).setup().get();
        ListView list = drafts.findViewById(R.id.lv_draft);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list).contains("晚上练的"));

        // Releasing the draft queues it under the team shown on the release screen, 20001, and
        // opens the queue screen for that team.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_draft_release).performClick();
        VideoUpload queued = new VideoDao().findVideoForPath(video.getAbsolutePath());
        assertEquals("晚上练的", queued.video_name);
        assertEquals("20001", queued.group_id);
        Intent next = shadowOf(drafts).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", next.getStringExtra("group_id"));

        // Fetched again so the click goes to a row built after the release.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_draft_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting needs the alert's positive button; idling the looper then lets the list and
        // empty view update before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(new DraftDao().findAllDraft().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void anUploadPausedBeforeARestartIsResumedAndTheWholeVideoPublished() throws Exception {
        // past the SDK's 512 KB threshold the video goes up block by block, with progress between
        File video = deviceVideo("long.mp4", 700 * 1024);
        new VideoDao().addVideoInfo(new VideoUpload("20001", System.currentTimeMillis(), 0, null, "长视频",
                video.getAbsolutePath(), 0, null, thumbnail(video), 0));
        ActivityController<UploadVideoActivity> first = Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", "20001")).setup();
        ListView list = first.get().findViewById(R.id.lv_upload);
        // the replies come one by one on the main looper: the row is tapped at the video's first progress
        for (int i = 0; i < 3000 && new VideoDao().findVideoForPath(video.getAbsolutePath()).progress <= 5; i++) {
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(2);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        // Confirms the tap below lands while the upload is still going.
        assertTrue(new VideoDao().findVideoForPath(video.getAbsolutePath()).progress < 100);
        list.getAdapter().getView(1, null, list).performClick();
        // A tap on the uploading row pauses it, which the table records as state 2.
        assertEquals(2, new VideoDao().findVideoForPath(video.getAbsolutePath()).video_state);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the app restarts: its screen is gone, no upload managers, the queue comes from the database
        first.pause().stop().destroy();
        // Clearing the map is what makes the second screen start with no managers, like after a
        // restart, leaving only the database row to resume from.
        MyApplication.getInstance().uploadManagerHashMap.clear();
        VideoUpload saved = new VideoDao().findVideoForPath(video.getAbsolutePath());
        // A resumed upload needs the saved prefix to point at this server.
        assertTrue("the video's access prefix is saved", saved.video_prefix.startsWith(server.url()));
        UploadVideoActivity second = Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", "20001")).setup().get();
        ListView list2 = second.findViewById(R.id.lv_upload);
        // The rebuilt list shows the restored row as paused; a tap on row 1 resumes it.
        assertTrue(texts(list2).contains("暂停中"));
        list2.getAdapter().getView(1, null, list2).performClick();
        waitFor("the publish", () -> new VideoDao().findAllVideo().isEmpty());

        VideoHomeEntity.VideoHomeItems home = newestOnHome();
        assertEquals("长视频", home.video_name);
        assertArrayEquals(Files.readAllBytes(video.toPath()), get(detail(home.video_id).access_url));
    }

    @Test
    public void aPausedUploadGoesOnFromItsLastFinishedChunk() throws Exception {
        File video = deviceVideo("paused.mp4", 700 * 1024);
        new VideoDao().addVideoInfo(new VideoUpload("20001", System.currentTimeMillis(), 0, null, "暂停的视频",
                video.getAbsolutePath(), 0, null, thumbnail(video), 0));
        UploadVideoActivity queue = Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", "20001")).setup().get();
        ListView list = queue.findViewById(R.id.lv_upload);
        // the first 256 KB chunk ends at 5 + 95 * 256 / 700 = 39%: the row is paused past it and resumed
        lowestProgressUntil(video, () -> new VideoDao().findVideoForPath(video.getAbsolutePath()).progress >= 40);
        // First tap pauses; one second of idling drains pending tasks; the second tap resumes.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getAdapter().getView(1, null, list).performClick();
        int lowest = lowestProgressUntil(video, () -> new VideoDao().findAllVideo().isEmpty());
        // If the upload had restarted from the beginning, the lowest progress seen would fall
        // below the 39% first-chunk mark.
        assertTrue("the upload went on from " + lowest + "%", lowest >= 39);

        VideoHomeEntity.VideoHomeItems home = newestOnHome();
        assertEquals("暂停的视频", home.video_name);
        assertArrayEquals(Files.readAllBytes(video.toPath()), get(detail(home.video_id).access_url));
    }

    /** runs the main looper's tasks one at a time until done holds; the lowest progress the video's row showed meanwhile */
    private static int lowestProgressUntil(File video, Callable<Boolean> done) throws Exception {
        // Starts at 100, so the minimum is taken only over progress values actually read.
        int lowest = 100;
        // done is tested before each read, so when done means the queue is empty the loop ends
        // before looking up a row that is already gone.
        for (int i = 0; i < 20000 && !done.call(); i++) {
            lowest = Math.min(lowest, new VideoDao().findVideoForPath(video.getAbsolutePath()).progress);
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(2);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        // The loop gives up after 20000 steps, so this turns a hit limit into a failure.
        assertTrue("timed out", done.call());
        return lowest;
    }

    @Test
    public void aQueuedVideoWhoseCoverOrFileIsGoneFailsItsRow() throws Exception {
        File video = deviceVideo("kept.mp4", 16);
        String noCover = new File(video.getParent(), "no_cover.jpg").getAbsolutePath();
        new VideoDao().addVideoInfo(new VideoUpload("20001", System.currentTimeMillis(), 0, null, "封面没了",
                video.getAbsolutePath(), 0, null, noCover, 0));
        File gone = new File(video.getParent(), "gone.mp4");
        new VideoDao().addVideoInfo(new VideoUpload("20001", System.currentTimeMillis(), 0, null, "视频没了",
                gone.getAbsolutePath(), 0, null, thumbnail(gone), 0));
        Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", "20001")).setup();
        waitFor("the failed rows", () -> new VideoDao().findVideoForPath(video.getAbsolutePath()).video_state == 1
                && new VideoDao().findVideoForPath(gone.getAbsolutePath()).video_state == 1);
    }

    @Test
    public void aPublishTheServerRefusesIsReportedAsAFailureOnly() throws Exception {
        // Port 0 picks a free port; every path gets the same refusal reply with code "1" and the
        // duplicate-name message.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] reply = "{\"code\":\"1\",\"msg\":\"视频名称重复\",\"res_data\":{}}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        try {
            useServer("http://127.0.0.1:" + refusing.getAddress().getPort());
            // cover and video are up: the next start publishes
            VideoUpload uploaded = new VideoUpload("20001", System.currentTimeMillis(), 0, null, "重名的舞", "/sdcard/up.mp4", 0, null, "/sdcard/up.jpg", 0);
            // Prefixes point at the seeded server's files path; with keys and token present, the
            // manager skips straight to the publish call that the refusing server answers.
            uploaded.image_prefix = uploaded.video_prefix = server.url() + "/files/";
            uploaded.image_key = "images/up.jpg";
            uploaded.video_key = "video/up.mp4";
            uploaded.video_token = "token";
            // Collects every callback, so the assertion also catches an extra success reported
            // next to the failure.
            List<String> calls = new ArrayList<>();
            new VideoUploadManager(uploaded, new OnUploadCallback() {
                @Override
                public void onUpLoading(double percentage) {
                }

                @Override
                public void onSuccess(int reqId, String result, Object data) {
                    calls.add("success");
                }

                @Override
                public void onFailure(int reqId, String error) {
                    calls.add("failure " + error);
                }
            }).startUploadVideo();
            waitFor("the publish reply", () -> !calls.isEmpty());
            // Exactly one callback: a failure carrying the server's msg, with no success.
            assertEquals("[failure 视频名称重复]", calls.toString());
        } finally {
            // Stopped in finally with no delay, so the port is freed even when an assertion fails.
            refusing.stop(0);
        }
    }

    @Test
    public void anUploadRefusedForAnEmptyTokenCanBeStartedAgain() throws Exception {
        // a server whose upload token replies carry no token
        final int[] tokenRequests = {0};
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // Only upload-token requests are counted; every request, whatever its path, gets the
            // same success code with an empty res_data.
            if (exchange.getRequestURI().getPath().endsWith("get_upload_token")) {
                tokenRequests[0]++;
            }
            byte[] reply = "{\"code\":\"000000\",\"msg\":\"\",\"res_data\":{}}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        broken.start();
        try {
            useServer("http://127.0.0.1:" + broken.getAddress().getPort());
            File video = deviceVideo("refused.mp4", 16);
            new VideoDao().addVideoInfo(new VideoUpload("20001", System.currentTimeMillis(), 0, null, "没有凭证",
                    video.getAbsolutePath(), 0, null, thumbnail(video), 0));
            Activity queue = Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", "20001")).setup().get();
            ListView list = queue.findViewById(R.id.lv_upload);
            // With no token in the reply, the row is expected to fail to state 1 and show its
            // error layout.
            waitFor("the failed row", () -> new VideoDao().findVideoForPath(video.getAbsolutePath()).video_state == 1);
            View row = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_upload_error).getVisibility());

            // Re-upload must start a new attempt, shown by a second token request reaching the
            // server.
            row.findViewById(R.id.tv_reupload).performClick();
            // The row is rebuilt after the tap so the adapter refreshes against the changed row
            // state.
            list.getAdapter().getView(1, null, list);
            waitFor("a second token request", () -> tokenRequests[0] == 2);
        } finally {
            broken.stop(0);
        }
    }
}
