/*
 * Broadcast receiver whose only action is passing the intent's boolean "conflict" extra, in a
 * message, to L.d.
 */
package com.dralevo.squaredance.paiwu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralevo.squaredance.paiwu.utils.L;

public class XmppConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An absent "conflict" extra reads as false.
        L.d("XmppConnectionReceiver conflict:" + (intent.getBooleanExtra("conflict", false)));
    }
}
