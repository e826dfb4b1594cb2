/*
 * A compound row view that inflates widget_check_dance into itself, holding a name label, an
 * image, a check box and a divider. Every constructor calls init, which first finds the child
 * views and then applies any MCheckDance XML attributes to them. The public methods pass straight
 * through to those children. The checked state lives only in the CheckBox, so isChecked reads it
 * back from there.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;

public class MCheckDance extends LinearLayout {
    private View divider;
    private TextView tv_name;
    private ImageView iv_pic;
    private CheckBox checkBox;

    public MCheckDance(Context context) {
        super(context);
        init(context, null);
    }

    public MCheckDance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MCheckDance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With this view as the root, the layout's children are attached directly to it. This has
        // to happen before the findViewById calls that follow.
        LayoutInflater.from(context).inflate(R.layout.widget_check_dance, this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        divider = findViewById(R.id.divider);
        checkBox = (CheckBox) findViewById(R.id.checkbox);

        // The code-only constructor passes null here, so styled attributes are read only for views
        // inflated from XML that set at least one attribute.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MCheckDance);

            if (typedArray != null) {
                // getIndexCount covers only the attributes actually set. An attribute left out of
                // the XML keeps the layout's own default. For example, without show_line the
                // divider keeps whatever visibility the layout gives it, rather than being set to
                // GONE.
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int attr = typedArray.getIndex(i);
                    switch (attr) {
                        // An unmatched index is ignored.
                        case R.styleable.MCheckDance_dance_name:
                            String name = typedArray.getString(attr);
                            tv_name.setText(name);
                            break;
                        case R.styleable.MCheckDance_dance_src:
                            // A result of 0 means no resource was given, and the layout's image is
                            // then kept.
                            int src = typedArray.getResourceId(attr, 0);
                            if (src != 0) {
                                iv_pic.setImageResource(src);
                            }
                            break;
                        case R.styleable.MCheckDance_is_check:
                            boolean is_check = typedArray.getBoolean(attr, false);
                            checkBox.setChecked(is_check);
                            break;
                        case R.styleable.MCheckDance_show_line:
                            boolean show_line = typedArray.getBoolean(attr, false);
                            if (show_line) {
                                divider.setVisibility(VISIBLE);
                            } else {
                                divider.setVisibility(GONE);
                            }
                            break;
                    }
                }
                // The TypedArray is recycled only after every index has been read.
                typedArray.recycle();
            }
        }
    }

    public void setChecked(boolean isCheck) {
        checkBox.setChecked(isCheck);
    }

    public void setName(String name) {
        tv_name.setText(name);
    }

    /**
     * This applies the same rule as the show_line attribute: true shows the divider and false
     * removes it from layout.
     */
    public void setShowLine(boolean isShowLine) {
        if (isShowLine) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Unlike the XML path, res_id is passed through without a check for 0.
     */
    public void setSrc(int res_id) {
        iv_pic.setImageResource(res_id);
    }

    /**
     * Exposes the image child so callers can load pictures into it directly.
     */
    public ImageView getImageView() {
        return iv_pic;
    }
}
