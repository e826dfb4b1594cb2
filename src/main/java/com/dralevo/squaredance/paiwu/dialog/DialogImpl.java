/*
 * Builds and shows the app's dialogs (item menus, progress, message, two-button choice and action
 * sheets), showing each at once and returning it so the caller can dismiss it later. User choices
 * reach a DialogCallBack either as a list position or as the YES and CANCEL constants from
 * IDialog. The static SELF flag chooses, for message and choice dialogs, between the app's own
 * styled dialog classes and platform AlertDialogs. It is read on each call, so changing it only
 * affects dialogs built afterwards.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.utils.UIUtil;

import java.util.List;

public class DialogImpl extends IDialog {

    /**
     * False by default, so message and choice dialogs use AlertDialog.Builder unless a caller sets
     * this to true first. Being static, the setting applies to every user of the shared instance.
     */
    public static boolean SELF = false;

    @Override
    public Dialog showItemDialog(Context context, String title, List<String> items, final DialogCallBack dialogCallBack) {
        final MenuDialog dialog = new MenuDialog(context, items, title);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu closes before the callback runs, so the callback may open another
                // dialog. It receives the zero-based row position, which cannot collide with YES
                // (-1) or CANCEL (-2).
                dialog.dismiss();
                if (dialogCallBack != null) {
                    dialogCallBack.onClick(position);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showChooseDialog(Context context, String title, String message, DialogCallBack dialogCallBack) {
        // Passes null labels on, so the AlertDialog branch falls back to its default button texts.
        return showChooseDialog(context, title, message, null, null, dialogCallBack);
    }

    @Override
    public Dialog showProgressDialog(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.translucentDialog);
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.tv_progress)).setText(message);

        DisplayMetrics dm = UIUtil.getDisplayMetrics(context);

        int width = (int) (dm.widthPixels / 2.5);
        int height = (int) (dm.heightPixels / 2.5);

        // Takes the smaller of the two so the box is square. On a 1080 by 1920 screen, 1080 / 2.5
        // = 432 and 1920 / 2.5 = 768, giving a 432-pixel minimum for both sides.
        width = width < height ? width : height;

        View linearContainer = dialog.findViewById(R.id.ll_container);
        linearContainer.setMinimumHeight(width);
        linearContainer.setMinimumWidth(width);

        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showMessageDialog(Context context, String title, CharSequence message, final DialogCallBack dialogCallBack) {

        Dialog dialog;

        if (SELF) {
            dialog = new MessageDialog(context, message, title);
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            // The neutral button has no listener of its own; AlertDialog dismisses itself on a
            // button click, which fires the dismiss listener set below.
            builder.setNeutralButton(R.string.ok, null);
            dialog = builder.show();
        }
        // Closing the dialog in any way (button, back key, outside tap) reports YES.
        if (dialogCallBack != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    dialogCallBack.onClick(YES);
                }
            });
        }

        return dialog;
    }

    @Override
    public Dialog showChooseDialog(Context context, String title, CharSequence message, String cancelText, String okText, final DialogCallBack dialogCallBack) {
        Dialog dialog;
        if (SELF) {
            final ChooseDialog chooseDialog = new ChooseDialog(context, message, title);
            dialog = chooseDialog;
            // Labels are passed through as given, without the default texts that the AlertDialog
            // branch substitutes.
            chooseDialog.setLeftButton(cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogCallBack != null) {
                        dialogCallBack.onClick(CANCEL);
                    }
                }
            });
            chooseDialog.setRightButton(okText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogCallBack != null) {
                        dialogCallBack.onClick(YES);
                    }
                }
            });
            chooseDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            // Empty or null labels are replaced with fixed default texts so both buttons appear.
            if (TextUtils.isEmpty(cancelText)) {
                cancelText = "取消";
            }
            if (TextUtils.isEmpty(okText)) {
                okText = "确定";
            }
            // AlertDialog closes itself after either button. Closing it by the back key or an
            // outside tap calls no callback, since no cancel or dismiss listener is set here.
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogCallBack != null) {
                        dialogCallBack.onClick(CANCEL);
                    }
                }
            });
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogCallBack != null) {
                        dialogCallBack.onClick(YES);
                    }
                }
            });
            dialog = builder.show();
        }
        return dialog;
    }

    @Override
    public Dialog showActionSheetDialog(Context context, List<String> items, DialogCallBack callback) {
        ActionSheetDialog dialog = new ActionSheetDialog(context, items, callback);
        dialog.show();
        return dialog;
    }

}
