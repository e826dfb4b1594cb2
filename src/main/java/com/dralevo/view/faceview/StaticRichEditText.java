/*
 * EditText that keeps faces as display text in its content, while known faces show as image spans
 * 1.3 times the text size. setText renders them on every call. inputFaceText and backSpace edit at
 * the cursor so that a face goes in and comes out as one unit.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 能输入表情的输入框：表情以表情文字保存，显示成图片
 */
public class StaticRichEditText extends EditText {

    public StaticRichEditText(Context context) {
        super(context);
    }

    public StaticRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int faceSize() {
        // e.g. a text size of 40 px gives 52 px images.
        return (int) (getTextSize() * 1.3f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(FaceHelper.toSpannable(getContext(), text, faceSize()), type);
    }

    /**
     * 在光标处插入一个表情
     */
    public void inputFaceText(String faceText) {
        // Orders the selection ends and clamps them at 0, so a reversed selection or a missing
        // cursor (-1) still gives a valid range.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, FaceHelper.toSpannable(getContext(), faceText, faceSize()));
        // Puts the cursor right after the inserted face, whose length is that of its display text.
        setSelection(start + faceText.length());
    }

    /**
     * 删除光标前的一个字或一个表情（有选中时删除选中部分）
     */
    public void backSpace() {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (start != end) {
            text.delete(start, end);
            return;
        }
        if (start == 0) {
            return;
        }
        int from = start - 1;
        // An image span ending exactly at the cursor widens the deletion back to its start, e.g.
        // ab[微笑] with the cursor at 6 deletes 2 to 6; otherwise one character goes.
        for (ImageSpan span : text.getSpans(start - 1, start, ImageSpan.class)) {
            if (text.getSpanEnd(span) == start) {
                from = Math.min(from, text.getSpanStart(span));
            }
        }
        text.delete(from, start);
    }
}
