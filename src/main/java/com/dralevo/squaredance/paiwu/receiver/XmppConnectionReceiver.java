package com.dralevo.squaredance.paiwu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralevo.squaredance.paiwu.r.LogUtil;

public class XmppConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "conflict" extra logs as false; this receiver only logs.
        LogUtil.log("XmppConnectionReceiver conflict:" + (intent.getBooleanExtra("conflict", false)));
    }
}
