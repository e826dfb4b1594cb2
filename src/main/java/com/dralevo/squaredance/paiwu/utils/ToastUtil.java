/*
 * Shows toasts through one shared Toast object, and builds a two-button confirm dialog. Every
 * toast overload goes through showToast, which moves to the main thread when needed and then
 * reuses the single Toast. A new message therefore replaces the one showing instead of queueing
 * behind it. The confirm dialog calls back only when its yes button is pressed.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;

/**
 * 提示 工具类
 */
public class ToastUtil {
    /**
     * Created on the first main-thread call from the application context and kept for the life of
     * the process.
     */
    private static Toast toast;


    private static void showToast(Context context, final String msg, final int duration) {
        // Callers on other threads (IM, uploads) get their toast on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(null, msg, duration);
                }
            });
            return;
        }

        if (toast == null) {
            toast = new Toast(MyApplication.getInstance());
            toast = Toast.makeText(MyApplication.getInstance(), msg, duration);
        }
        toast.setDuration(duration);
        toast.setText(msg); //设置新的显示字符
        toast.show();//显示出来
    }


    /**
     * 长时间显示Toast
     */
    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 短时间显示Toast
     */
    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     */
    public static void showToastLong(Context context, int resId) {
        // The resource string is resolved with the caller's context on the calling thread, before
        // any move to the main thread.
        showToast(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * 短时间显示Toast
     */
    public static void showToastShort(Context context, int resId) {
        showToast(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 确认提示
     */
    public static void showConfirmDialog(Context context, String msg, final ConfirmCallback callback) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.alertdialog3, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).create();

        dialog.show();

        // The custom layout is set after show, because the dialog installs its own content when
        // first shown and that would replace an earlier setContentView.
        dialog.getWindow().setContentView(dialogView);
        // Touching outside the dialog, or pressing the no button, closes it without calling back.
        dialog.setCanceledOnTouchOutside(true);

        View yesView = dialogView.findViewById(R.id.yes);
        View noView = dialogView.findViewById(R.id.no);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        yesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        noView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
