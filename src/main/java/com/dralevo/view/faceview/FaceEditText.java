/*
 * Builds a horizontal bar from a StaticRichEditText and a toggle label, switching between keyboard
 * mode 1 and face-panel mode 2. The edit box grows to four lines and takes the width left over.
 * The toggle tap and a touch on the box go through changeTo, which updates state and label and
 * then tells the single listener. setInputType only updates state and label, so a caller can set
 * the mode without getting a callback.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评论输入条：输入框加一个键盘/表情切换按钮。输入方式 1 = 键盘，2 = 表情面板；
 * 点切换按钮（或表情状态下点输入框）通知新的输入方式，setInputType 只同步按钮不通知。
 */
public class FaceEditText extends LinearLayout {

    public interface OnInputTypeChangerListener {
        void onInputTypeChanger(int inputType);
    }

    private StaticRichEditText editText;
    private TextView tv_toggle;
    /**
     * Starts in keyboard mode, so the first toggle tap asks for the face panel.
     */
    private int inputType = 1;
    private OnInputTypeChangerListener listener;

    public FaceEditText(Context context) {
        this(context, null);
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new StaticRichEditText(context);
        editText.setMaxLines(4);
        // Zero width with weight 1 lets the box take whatever width the toggle leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tv_toggle = new TextView(context);
        int padding = (int) (getResources().getDisplayMetrics().density * 8);
        tv_toggle.setPadding(padding, padding, padding, padding);
        addView(tv_toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateToggle();
        tv_toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two modes; any value other than 1 flips to 1.
                changeTo(inputType == 1 ? 2 : 1);
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the box while the face panel shows switches back to the keyboard on
                // finger up. Returning false still lets the EditText handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP && inputType == 2) {
                    changeTo(1);
                }
                return false;
            }
        });
    }

    private void changeTo(int type) {
        // State and label change before the listener runs, so the listener already sees the new
        // mode in the bar.
        setInputType(type);
        if (listener != null) {
            listener.onInputTypeChanger(type);
        }
    }

    private void updateToggle() {
        // The label names the mode a tap would switch to: the face label in keyboard mode, the
        // keyboard label otherwise.
        tv_toggle.setText(inputType == 1 ? "表情" : "键盘");
    }

    public StaticRichEditText getEditText() {
        return editText;
    }

    public void setOnInputTypeChangerListener(OnInputTypeChangerListener listener) {
        this.listener = listener;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        updateToggle();
    }
}
