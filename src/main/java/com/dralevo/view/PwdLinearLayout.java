/*
 * A password field row that inflates layout_pwdedittext, which holds an EditTextWithDel and an
 * eye-style CheckBox. Checking the box shows the text in plain form and unchecking it masks the
 * text. The pwd_mode attribute can override this behaviour. CHANGE (0) keeps the toggle. SHOW (1)
 * and HIDE (2) remove the box and fix the text as plain or masked. getEdittext gives callers the
 * inner field to read or change the text.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.utils.KeyBoardUtil;

public class PwdLinearLayout extends LinearLayout {

    public PwdLinearLayout(Context context) {
        super(context);
        init(context, null);
    }


    public PwdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * These fields are package-private and are set only during init.
     */
    EditTextWithDel edittext;
    /**
     * mode stays 0, which is CHANGE, unless the pwd_mode attribute gives another value.
     */
    int mode;

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_pwdedittext, this, true);
        // Centers the inflated children vertically within this horizontal row.
        setGravity(Gravity.CENTER_VERTICAL);
        edittext = (EditTextWithDel) findViewById(R.id.edittext);
        CheckBox cb_yanjing = (CheckBox) findViewById(R.id.cb_yanjing);
        // The starting transformation follows the box's initial checked state from the layout.
        // This means the shown state matches the box before any user toggle.
        if (cb_yanjing.isChecked()) {
            edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        cb_yanjing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When the field has no focus, toggling the eye also brings up the soft keyboard
                // for it through KeyBoardUtil.
                if (!edittext.hasFocus()) {
                    KeyBoardUtil.showSoftKeyPad(edittext);
                }
                if (isChecked) {
                    edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Attributes are applied after the listener is installed, so a SHOW or HIDE mode overrides
        // the transformation set just above it.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PwdLinearLayout);
            if (typedArray != null) {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int attr = typedArray.getIndex(i);
                    switch (attr) {
                        case R.styleable.PwdLinearLayout_pwd_hint:
                            String value = typedArray.getString(attr);
                            edittext.setHint(value);
                            break;
                        case R.styleable.PwdLinearLayout_pwd_mode:
                            mode = typedArray.getInt(attr, 0);
                            // For example, pwd_mode 1 hides the eye box and keeps the text visible
                            // for good. pwd_mode 2 hides the box and keeps the text masked.
                            if (mode == SHOW) {
                                cb_yanjing.setVisibility(GONE);
                                edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            } else if (mode == HIDE) {
                                cb_yanjing.setVisibility(GONE);
                                edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            }
                            break;
                    }
                }
                typedArray.recycle();
            }
        }
    }

    public EditTextWithDel getEdittext() {
        return edittext;
    }

    /**
     * These values match the integers read from pwd_mode. CHANGE has no branch of its own, so 0 or
     * any unlisted value leaves the eye box visible and working.
     */
    public static final int CHANGE = 0;
    public static final int SHOW = 1;
    public static final int HIDE = 2;
}
