/*
 * Turns new SMS into captcha codes for a Handler. On each content change, onChange reads the SMS
 * inbox newest first and skips old rows. It takes the first run of 4 to 6 digits it finds in a
 * body and sends it to the handler as a message with what MSG_SMS_CAPTCHA, then stops.
 * setStartTime moves the age cutoff, which otherwise starts at construction time.
 */
package com.dralevo.squaredance.paiwu.observer;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dralevo.squaredance.paiwu.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSCaptchaObserver extends ContentObserver {

    /**
     * The same handler dispatches onChange calls through ContentObserver and receives the captcha
     * message.
     */
    public SMSCaptchaObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    Handler handler = null;
    public static final int MSG_SMS_CAPTCHA = 100;
    /**
     * The cutoff is startTime minus 300000 ms: with startTime 1000000, any message dated 700000 or
     * earlier is skipped.
     */
    private long startTime = System.currentTimeMillis();

    public void setStartTime(long startTiem) {
        this.startTime = startTiem;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = MyApplication.getInstance().getContentResolver()
                .query(Uri.parse("content://sms/inbox"), new String[]{"date", "body"}, null, null, "date desc");
        if (cursor != null && cursor.getCount() > 0) {
            // Rows arrive newest first because of "date desc", so the break below keeps the most
            // recent body that holds a code.
            while (cursor.moveToNext()) {
                int colunmCount = cursor.getColumnCount();
                if (colunmCount > 0) {
                    int smsColumn = cursor.getColumnIndex("body");
                    String smsbody = cursor.getString(smsColumn);
                    int dateColumn = cursor.getColumnIndex("date");
                    // The date is read as a string and parsed with Long.parseLong, so a
                    // non-numeric value would throw NumberFormatException.
                    String date = cursor.getString(dateColumn);
                    // only messages received within the last five minutes before start time
                    if (Long.parseLong(date) <= startTime - 5 * 60 * 1000) {
                        continue;
                    }
                    String regKey = getCaptcha(smsbody);
                    if (regKey == null || regKey.length() == 0)
                        continue;
                    Message msg = Message.obtain();
                    msg.what = MSG_SMS_CAPTCHA;
                    msg.obj = regKey;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
        // The cursor is closed whether or not a code was found.
        if (cursor != null) {
            cursor.close();
        }
    }

    private String getCaptcha(String smsBody) {
        String captcha = null;
        // Greedy matching on a run like 12345678 yields its first six digits, 123456; a body with
        // no 4-digit run gives null, which the caller skips.
        Pattern pattern = Pattern.compile("[0-9]{4,6}");
        Matcher matcher = pattern.matcher(smsBody);
        if (matcher.find()) {
            captcha = matcher.group();
        }
        return captcha;
    }
}
