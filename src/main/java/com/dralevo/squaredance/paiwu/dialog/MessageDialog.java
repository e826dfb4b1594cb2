/*
 * Shows a message with an optional title in the app's translucent style, closing on its close
 * button or, unless turned off, on touches to the surrounding area.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;

/**
 * A dialog showing a message with an optional title
 */
public class MessageDialog extends Dialog {

    private CharSequence message;
    private CharSequence title;
    private boolean canceledOnTouchOutside = true;

    public MessageDialog(Context context, CharSequence message, String title) {
        super(context, R.style.translucentDialog);
        this.message = message;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);

        // With no title, both the title text and its divider line are hidden, so the content
        // starts at the top.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(message);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
            }
        });
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The flag is read at touch time, so it can be changed after the dialog is shown.
                // Returning false leaves the event unconsumed.
                if (MessageDialog.this.canceledOnTouchOutside) {
                    MessageDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
