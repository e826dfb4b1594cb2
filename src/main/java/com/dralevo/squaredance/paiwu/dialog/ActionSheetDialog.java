/*
 * Builds a bottom-anchored sheet of buttons at runtime. It adds one button for each string in the
 * supplied list, then a bold cancel button with a margin above and below it. The constructor loads
 * backgrounds, colors and sizes from resources. onCreate creates a full-size vertical panel and
 * calls createItems to fill it. Each option button's id encodes its list index, so the shared
 * onClick can dismiss the dialog and report that index through DialogCallBack, while the cancel
 * button only dismisses.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.utils.UIUtil;

import java.util.List;

/**
 * 底部弹框（类似ios）
 */
public class ActionSheetDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Vertical root panel created in onCreate; createItems adds every button to it, so it must
     * exist before createItems runs.
     */
    private LinearLayout mPanel;
    /**
     * Top margin placed above each option button after the first; at 0 the options stack directly
     * against each other.
     */
    int otherButtonSpacing = 0;
    private static final int CANCEL_BUTTON_ID = R.id.btn_cancel;
    /**
     * Read by the panel's touch listener; setCanceledOnTouchOutside is overridden to store only
     * this flag.
     */
    private boolean canceledOnTouchOutside = true;
    private List<String> otherList;
    /**
     * Horizontal padding applied to the panel's left and right after all buttons are added.
     */
    int padding;


    Drawable cancelButtonBackground;
    /**
     * Top, bottom and single backgrounds chosen per button by getOtherButtonBg from the list size
     * and the button's position.
     */
    Drawable otherButtonTopBackground;
    Drawable otherButtonBottomBackground;
    Drawable otherButtonSingleBackground;
    int cancelButtonTextColor;
    int otherButtonTextColor;
    /**
     * Used as both the top and bottom margin of the cancel button: 10dp converted to pixels.
     */
    int cancelButtonMarginTop;
    DialogCallBack callback;
    private String cancelText;

    public ActionSheetDialog(Context context, List<String> otherList, DialogCallBack callback) {
        super(context, R.style.bottomDialog);
        this.otherList = otherList;
        Resources res = context.getResources();
        padding = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        cancelButtonBackground = res.getDrawable(R.drawable.slt_as_ios7_cancel_bt);
        otherButtonTopBackground = res.getDrawable(R.drawable.slt_as_ios7_other_bt_top);
        otherButtonBottomBackground = res.getDrawable(R.drawable.slt_as_ios7_other_bt_bottom);
        otherButtonSingleBackground = res.getDrawable(R.drawable.slt_as_ios7_other_bt_single);
        cancelButtonTextColor = res.getColor(R.color.textcolor_gray);
        otherButtonTextColor = res.getColor(R.color.textcolor_gray_dark);
        cancelButtonMarginTop = UIUtil.dp2px(getContext(), 10);
        this.callback = callback;
        // The cancel label is fixed here and no setter changes it.
        cancelText = "取消";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPanel = new LinearLayout(getContext());
        // The panel fills the window and bottom gravity pushes the buttons down, so the empty area
        // above them is still part of the panel and receives touches.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPanel.setLayoutParams(params);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setGravity(Gravity.BOTTOM);
        setContentView(mPanel);
        mPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }

                // Returning false leaves the event unconsumed; dismiss has already run if the flag
                // allowed it.
                return false;
            }
        });
        createItems();
    }

    private void createItems() {
        // A null list produces only the cancel button.
        if (otherList != null) {

            for (int i = 0; i < otherList.size(); i++) {
                Button bt = new Button(getContext());
                // Id is the fixed base plus index plus 1, and onClick reverses it: index 2 gets
                // base+3, and onClick computes base+3-base-1 = 2.
                bt.setId(2131623940 + i + 1);
                bt.setOnClickListener(this);
                bt.setBackgroundDrawable(getOtherButtonBg(i));
                bt.setText(otherList.get(i));
                bt.setTextColor(otherButtonTextColor);
                bt.setTextSize(15);
                // The first option keeps default layout params with no top margin; later options
                // get otherButtonSpacing above them.
                if (i > 0) {
                    LinearLayout.LayoutParams params = createButtonLayoutParams();
                    params.topMargin = otherButtonSpacing;
                    mPanel.addView(bt, params);
                } else {
                    mPanel.addView(bt);
                }
            }
        }
        // The cancel button is always added last, below all options.
        Button bt = new Button(getContext());
        bt.getPaint().setFakeBoldText(true);
        bt.setTextSize(15);
        bt.setId(CANCEL_BUTTON_ID);
        bt.setBackgroundDrawable(cancelButtonBackground);
        bt.setText(cancelText);
        bt.setTextColor(cancelButtonTextColor);
        bt.setOnClickListener(this);
        LinearLayout.LayoutParams params = createButtonLayoutParams();
        params.topMargin = cancelButtonMarginTop;
        params.bottomMargin = cancelButtonMarginTop;
        mPanel.addView(bt, params);
        mPanel.setPadding(padding, 0, padding, 0);

    }

    /**
     * One item gets the single drawable. With two or more items, the first gets the top drawable
     * and the last gets the bottom drawable. Any item in between gets a middle drawable loaded
     * from resources on each call. For example, with 4 items, indices 0 to 3 get top, middle,
     * middle, bottom.
     */
    private Drawable getOtherButtonBg(int i) {
        // This local shadows the field and takes the field's value only in the single-item case.
        Drawable otherButtonSingleBackground = null;
        if (otherList.size() == 1) {
            otherButtonSingleBackground = this.otherButtonSingleBackground;
        } else {
            if (otherList.size() == 2) {
                switch (i) {
                    case 0:
                        return otherButtonTopBackground;

                    case 1:
                        return otherButtonBottomBackground;
                }
            }
            if (otherList.size() > 2) {
                if (i == 0) {
                    return otherButtonTopBackground;
                } else if (i == otherList.size() - 1) {
                    return otherButtonBottomBackground;
                } else {
                    Resources res = getContext().getResources();
                    return res.getDrawable(R.drawable.slt_as_ios7_other_bt_middle);
                }
            }
        }
        return otherButtonSingleBackground;
    }

    public LinearLayout.LayoutParams createButtonLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Every button, cancel included, dismisses the dialog before anything else happens.
        dismiss();
        // Cancel never reaches the callback; any other id is mapped back to its list index.
        if (v.getId() != CANCEL_BUTTON_ID && callback != null) {
            callback.onClick(v.getId() - 2131623940 - 1);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
