/*
 * Shows every face from FaceHelper in a five-column grid, with one extra cell at the end that
 * deletes. Taps become onCheck or onDelete calls on a single listener. bindTo wires the grid to a
 * FaceEditText. Switching the bar to mode 2 hides the soft keyboard and shows the grid, and any
 * other mode hides the grid and brings the keyboard back. Face and delete taps then insert into,
 * or backspace, the bar's StaticRichEditText.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.utils.KeyBoardUtil;

import java.util.List;

/**
 * 表情面板：所有表情，最后一格为删除
 */
public class FaceContainer extends GridView {

    /**
     * Receives taps from the grid; only one listener is held, and a later setOnFaceClickListener
     * or bindTo replaces it.
     */
    public interface OnFaceClickListener {
        void onDelete();

        void onCheck(FaceInfo faceInfo);
    }

    private OnFaceClickListener onFaceClickListener;
    /**
     * Read-only list fetched once per grid; positions below its size are faces, and position
     * faces.size() is the delete cell.
     */
    private final List<FaceInfo> faces = FaceHelper.getFaces();

    public FaceContainer(Context context) {
        this(context, null);
    }

    public FaceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(5);
        setGravity(Gravity.CENTER);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One more than the face count for the delete cell, e.g. 8 faces give 9 cells:
                // indices 0 to 7 are faces and 8 is delete.
                return faces.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < faces.size() ? faces.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two view types keep recycling apart, so a convertView handed to getView is
                // always the same kind as the cell and the casts below hold: type 0 is an
                // ImageView face and type 1 is the TextView delete cell.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position < faces.size() ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 10 dp of padding converted to pixels, e.g. density 3 gives 30 px on every side.
                int padding = (int) (getResources().getDisplayMetrics().density * 10);
                if (position >= faces.size()) {
                    TextView tv = convertView == null ? new TextView(getContext()) : (TextView) convertView;
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(padding, padding, padding, padding);
                    tv.setText("删除");
                    return tv;
                }
                ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                iv.setPadding(padding, padding, padding, padding);
                iv.setImageResource(faces.get(position).resId);
                return iv;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that come before any listener is set are ignored.
                if (onFaceClickListener == null) {
                    return;
                }
                if (position < faces.size()) {
                    onFaceClickListener.onCheck(faces.get(position));
                } else {
                    onFaceClickListener.onDelete();
                }
            }
        });
    }

    public void setOnFaceClickListener(OnFaceClickListener listener) {
        onFaceClickListener = listener;
    }

    /**
     * 与输入栏配合：切到表情时收起键盘显示本面板，切回文字时相反；点表情输入，点删除退格
     */
    public void bindTo(FaceEditText faceEditText) {
        // Captured once, so every listener set below acts on this same input box.
        final StaticRichEditText sret = faceEditText.getEditText();
        faceEditText.setOnInputTypeChangerListener(new FaceEditText.OnInputTypeChangerListener() {
            @Override
            public void onInputTypeChanger(int inputType) {
                // Mode 2 means the face panel; any other value, including 1, is treated as the
                // keyboard.
                if (inputType == 2) {
                    KeyBoardUtil.hideSoftKeypad(sret);
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                    KeyBoardUtil.showSoftKeyPad(sret);
                }
            }
        });
        setOnFaceClickListener(new OnFaceClickListener() {
            @Override
            public void onDelete() {
                sret.backSpace();
            }

            @Override
            public void onCheck(FaceInfo faceInfo) {
                // Inserts the display form, such as [微笑], at the cursor rather than the transfer
                // code; FaceHelper.getTransferText converts it back.
                sret.inputFaceText(faceInfo.faceText);
            }
        });
    }
}
