/*
 * Declares the dialog operations the app calls and hands out one shared implementation, created on
 * the first getInstance call and reused afterwards; it also defines the result codes passed to
 * callbacks.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

public abstract class IDialog {

    /**
     * These equal the platform's DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE values, but
     * callbacks receive them as fixed constants rather than from the platform.
     */
    public static final int YES = -1;
    public static final int CANCEL = -2;
    private static IDialog dialog;

    public static IDialog getInstance() {
        if (dialog == null) {
            dialog = new DialogImpl();
        }
        return dialog;
    }

    public abstract Dialog showProgressDialog(Context context, String message);

    public abstract Dialog showChooseDialog(Context context, String title, String message, DialogCallBack dialogCallBack);

    public abstract Dialog showItemDialog(Context context, String title, List<String> items, DialogCallBack dialogCallBack);

    public abstract Dialog showMessageDialog(Context context, String title, CharSequence message, DialogCallBack dialogCallBack);

    public abstract Dialog showChooseDialog(Context context, String title, CharSequence message, String cancelText, String okText, DialogCallBack dialogCallBack);

    public abstract Dialog showActionSheetDialog(Context context, List<String> items, DialogCallBack callback);

}
