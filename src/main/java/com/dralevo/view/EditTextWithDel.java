/*
 * An EditText that shows a clear icon as its right compound drawable only while it is focused and
 * not empty. A tap on that icon empties the field. Text changes and focus changes both recompute
 * the icon, and the touch handler checks that the icon is showing before clearing.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dralevo.squaredance.paiwu.R;

/**
 * 右侧带清除按钮的输入框：有焦点且有内容时显示，点它清空
 */
public class EditTextWithDel extends EditText {
    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        this(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bounds must be set here because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws with whatever bounds the drawable already has.
        delDrawable = getResources().getDrawable(R.mipmap.icon_edit_delete);
        delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelIcon();
            }
        });
    }

    private void updateDelIcon() {
        // Left, top and bottom drawables from layout are passed back unchanged; only slot 2, the
        // right one, is replaced.
        Drawable[] ds = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? delDrawable : null;
        setCompoundDrawables(ds[0], ds[1], right, ds[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Skips focus changes that arrive before the constructor has loaded the drawable.
        if (delDrawable != null) {
            updateDelIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Comparing slot 2 with delDrawable limits clearing to when the icon is shown. The hit
        // zone is the icon's width just inside the right padding. Example: width 600, padding 20
        // and a 40px icon clear on x > 540. Returning true keeps the tap from moving the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == delDrawable
                && event.getX() > getWidth() - getPaddingRight() - delDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
