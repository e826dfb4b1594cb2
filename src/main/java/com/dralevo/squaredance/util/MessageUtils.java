package com.dralevo.squaredance.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;

/**
 * 提示 工具类
 */
public class MessageUtils {
    private static Toast toast;


    private static void showToast(Context context, String msg, int duration) {


        if (toast == null) {
            toast = new Toast(MyApplication.getContext());
            toast = Toast.makeText(MyApplication.getContext(), msg, duration);
        }
        toast.setDuration(duration);
        toast.setText(msg); //设置新的显示字符
        toast.show();//显示出来
    }


    /**
     * 长时间显示Toast
     */
    public static void showLongToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 短时间显示Toast
     */
    public static void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     */
    public static void showLongToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * 短时间显示Toast
     */
    public static void showShortToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 确认提示
     */
    public static void showConfirmDialog(Context context, String msg, final ConfirmCallback callback) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.alertdialog3, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, 2).create();

        dialog.show();

        dialog.getWindow().setContentView(dialogView);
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
