/*
 * Tests the upload queue, the draft list and the schema upgrade on the app's SQLite database under
 * Robolectric. The upload test shows that updates name single columns, so two copies of one row
 * can write different steps without undoing each other. The draft test checks newest-first order
 * and delete by id. The upgrade test writes a version-1 database file by hand with reduced tables,
 * then uses the DAOs. It expects the tables to gain the new columns while keeping their old rows.
 */
package com.dralevo.squaredance.paiwu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralevo.squaredance.paiwu.bean.VideoUpload;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.entity.DraftVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The upload queue (VideoDao), drafts (DraftDao) and the database upgrade of DaoHelper on the
 * app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadDraftDaoTest {

    private final VideoDao videoDao = new VideoDao();
    private final DraftDao draftDao = new DraftDao();

    @Before
    public void openThisTestsDatabase() {
        DaoHelper.clean();
    }

    private static VideoUpload upload(String group, String path, long time) {
        // Name and cover path are derived from path, so "/v/a.mp4" gets the cover "/v/a.mp4.jpg";
        // only group, path and time vary between calls.
        return new VideoUpload(group, time, 0, "desc", "name " + path, path, 2, "item", path + ".jpg", 0);
    }

    @Test
    public void uploadStepsAreSavedColumnByColumnForTheResume() {
        assertTrue(videoDao.addVideoInfo(upload("g1", "/v/a.mp4", 1)));
        // The same video_path is refused even with a different time.
        assertFalse("same file queued twice", videoDao.addVideoInfo(upload("g1", "/v/a.mp4", 2)));
        assertTrue(videoDao.addVideoInfo(upload("g2", "/v/b.mp4", 3)));

        // Two copies of one row, as the adapter and the upload manager each hold one.
        VideoUpload manager = videoDao.findVideoForPath("/v/a.mp4");
        // Both copies are read before any update, so the adapter copy never sees image_prefix or
        // image_key.
        VideoUpload adapter = videoDao.findVideoForPath("/v/a.mp4");
        manager.image_prefix = "http://img/";
        assertTrue(videoDao.updateVideoInfo(manager, "image_prefix"));
        manager.image_key = "k1";
        assertTrue(videoDao.updateVideoInfo(manager, "image_key"));
        adapter.video_state = 0;
        // Because only video_state is named, the stale adapter copy leaves the manager's
        // image_prefix and image_key in place.
        assertTrue("only video_state is written", videoDao.updateVideoInfo(adapter, "video_state"));

        VideoUpload stored = videoDao.findVideoForPath("/v/a.mp4");
        assertEquals("http://img/", stored.image_prefix);
        assertEquals("k1", stored.image_key);
        assertEquals(0, stored.video_state);
        // video_token was never written, so it is still null.
        assertNull("the next step to resume from", stored.video_token);

        // findGroupVideo filters by group; findAllVideo lists b, added later with time 3, first.
        assertEquals(1, videoDao.findGroupVideo("g1").size());
        assertEquals("/v/b.mp4", videoDao.findAllVideo().get(0).video_path);
        assertTrue(videoDao.deleteVideoForPath("/v/a.mp4"));
        assertNull(videoDao.findVideoForPath("/v/a.mp4"));
        // The row was deleted, so the update reports false.
        assertFalse("a row that is gone is not updated", videoDao.updateVideoInfo(stored, "video_state"));
    }

    @Test
    public void draftsListNewestFirstAndAreDeletedById() throws InterruptedException {
        DraftVideo first = new DraftVideo();
        first.video_name = "早操";
        assertTrue(draftDao.addDraft(first));
        // Separates the two drafts in time, so the later one is listed first.
        Thread.sleep(2);
        DraftVideo second = new DraftVideo();
        second.video_name = "晚练";
        assertTrue(draftDao.addDraft(second));

        List<DraftVideo> drafts = draftDao.findAllDraft();
        assertEquals("晚练", drafts.get(0).video_name);
        // deleteDraft takes the id from the listed draft; the older draft is the one left.
        assertTrue(draftDao.deleteDraft(drafts.get(0).id));
        assertEquals(1, draftDao.findAllDraft().size());
        assertEquals("早操", draftDao.findAllDraft().get(0).video_name);
    }

    @Test
    public void upgradeFromVersionOneRebuildsDraftAndUploadTablesKeepingTheirRows() {
        // The file an older app version left: tables without the columns added since.
        Context context = RuntimeEnvironment.getApplication();
        // The file name is the current user's uid plus "_dralevo.db", so the DAOs below open this
        // same file.
        String name = SPEngine.getSPEngine().getUserInfo().getUid() + "_dralevo.db";
        SQLiteDatabase old = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // Table names are the entity class names with dots replaced by underscores; each old table
        // has only a few of today's columns.
        old.execSQL("CREATE TABLE com_dralevo_squaredance_paiwu_entity_DraftVideo"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, longtime INTEGER, video_name TEXT)");
        old.execSQL("INSERT INTO com_dralevo_squaredance_paiwu_entity_DraftVideo (longtime, video_name) VALUES (?, ?)",
                new Object[]{1L, "旧草稿"});
        old.execSQL("CREATE TABLE com_dralevo_squaredance_paiwu_bean_VideoUpload"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, longtime INTEGER, video_path TEXT, video_state INTEGER)");
        old.execSQL("INSERT INTO com_dralevo_squaredance_paiwu_bean_VideoUpload (longtime, video_path, video_state) VALUES (?, ?, ?)",
                new Object[]{1L, "/v/a.mp4", 2});
        // Version 1 marks the file as old, so the app's next open must upgrade it.
        old.setVersion(1);
        old.close();

        DraftVideo draft = new DraftVideo();
        draft.video_name = "新草稿";
        draft.image_path = "/v/new.jpg";
        // image_path is a column the old draft table lacks, so this add needs the rebuilt table;
        // the old draft is kept, making 2.
        assertTrue(draftDao.addDraft(draft));
        assertEquals(2, draftDao.findAllDraft().size());
        VideoUpload upload = videoDao.findVideoForPath("/v/a.mp4");
        // The old upload row keeps video_state 2, and video_token, which is also missing from the
        // old table, can now be written and read back.
        assertEquals(2, upload.video_state);
        upload.video_token = "t1";
        assertTrue(videoDao.updateVideoInfo(upload, "video_token"));
        assertEquals("t1", videoDao.findVideoForPath("/v/a.mp4").video_token);
    }
}
