/*
 * Two-button confirmation dialog inflated from a layout, with an optional title, message alignment
 * and button labels and listeners. These must be set before the dialog is first created, since
 * onCreate reads them once. Each button dismisses the dialog first and then calls the caller's
 * listener, if one was set. Touching the outer area dismisses the dialog unless that has been
 * turned off.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;

public class ChooseDialog extends Dialog {


    View.OnClickListener leftBtnListener;
    View.OnClickListener rightBtnListener;

    String title;
    CharSequence message;

    int gravity = Gravity.CENTER;
    String leftBtnText;
    String rightBtnText;
    private boolean canceledOnTouchOutside = true;

    public ChooseDialog(Context context, CharSequence message, String title) {
        super(context, R.style.translucentDialog);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        // An empty or null title hides both the title view and its divider line.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        TextView content = ((TextView) findViewById(R.id.tv_dialog_content));
        content.setText(message);
        content.setGravity(gravity);
        Button button = ((Button) findViewById(R.id.btn_choose_left));
        // An empty label leaves the layout's default button text.
        if (!TextUtils.isEmpty(leftBtnText)) {
            button.setText(leftBtnText);
        }
        button.setOnClickListener(leftBtnListener);
        // This wrapper is the listener that stays on the button; it dismisses and then forwards to
        // leftBtnListener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }

            }
        });
        Button button1 = ((Button) findViewById(R.id.btn_choose_right));
        if (!TextUtils.isEmpty(rightBtnText)) {
            button1.setText(rightBtnText);
        }
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
            }
        });
        // The listener returns false so the touch keeps propagating; dismiss has already run if
        // the flag allowed it.
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside){
                    dismiss();
                }
                return false;
            }
        });

    }

    /**
     * Call before the dialog is created; the text and listener are read only in onCreate.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        leftBtnText = text;
        leftBtnListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightBtnText = text;
        rightBtnListener = listener;
    }

    /**
     * Affects only the message text and is read in onCreate; the default is centered.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }


    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
