/*
 * Tests SMSCaptchaObserver against a content provider registered under the "sms" authority, which
 * returns three fixed messages newest first. The test calls onChange directly and collects what
 * the observer posts to a main-looper Handler. It also records every cursor the provider hands
 * out, so it can check afterwards that each one was closed.
 */
package com.dralevo.squaredance.paiwu.observer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dralevo.squaredance.paiwu.QueryOnlyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Reading the verification code from the SMS inbox when it changes. */
@RunWith(RobolectricTestRunner.class)
public class SMSCaptchaObserverTest {

    /**
     * Fixed once at class load, so the message dates and the start time given later share one
     * base.
     */
    static final long NOW = System.currentTimeMillis();

    /**
     * Static because Robolectric creates the provider itself; the list is never cleared, so the
     * count of 2 holds only while one test uses it.
     */
    static final List<Cursor> QUERIED = new ArrayList<Cursor>();

    /** the inbox, newest first as the observer asks for it */
    public static class Inbox extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each row gives two values, date then body, so this fits only a projection of exactly
            // those two columns in that order.
            MatrixCursor rows = new MatrixCursor(projection);
            QUERIED.add(rows);
            rows.addRow(new Object[]{String.valueOf(NOW), "欢迎使用广场舞"});
            // The newest message has no code, so the observer must move on to this one; its seven
            // digits are expected to arrive cut to 123456.
            rows.addRow(new Object[]{String.valueOf(NOW - 1000), "您的验证码1234567，请勿告诉他人"});
            rows.addRow(new Object[]{String.valueOf(NOW - 2000), "验证码 8888"});
            return rows;
        }
    }

    @Test
    public void newestRecentCodeIsSentOnceAndOldMessagesAreSkipped() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        final List<Message> got = new ArrayList<Message>();
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original message once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };

        SMSCaptchaObserver observer = new SMSCaptchaObserver(handler);
        observer.onChange(false);
        shadowOf(getMainLooper()).idle();
        assertEquals("the newest message with a code, cut to six digits", 1, got.size());
        assertEquals(SMSCaptchaObserver.MSG_SMS_CAPTCHA, got.get(0).what);
        assertEquals("123456", got.get(0).obj);

        // messages from before five minutes ahead of the start time are not read
        got.clear();
        observer.setStartTime(NOW + 5 * 60 * 1000 + 1000);
        observer.onChange(false);
        shadowOf(getMainLooper()).idle();
        assertTrue(got.isEmpty());
        // each read of the inbox is closed again
        assertEquals(2, QUERIED.size());
        assertTrue(QUERIED.get(0).isClosed() && QUERIED.get(1).isClosed());
    }
}
