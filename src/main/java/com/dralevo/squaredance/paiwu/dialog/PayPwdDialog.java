/*
 * Collects a six-digit payment password through an on-screen keypad and reports it to an
 * OnPwdDismissListener. Key presses build the digits in a shared StringBuilder and mirror them
 * into a PayPwdView. Once all six are entered, the confirm button reports them with true, while a
 * dismissal reports the current digits with false. The dismiss listener is fixed in onCreate and
 * external setOnDismissListener calls are refused, so results arrive only through the
 * constructor's listener. The back key asks for confirmation through IDialog before closing.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.view.PayPwdView;

/**
 * 支付密码对话框
 */
public class PayPwdDialog extends Dialog implements View.OnClickListener {

    private Button btn_choose_left;
    private Button btn_choose_right;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;
    private TextView tv_9;
    private TextView tv_0;
    private ImageView iv_delete;
    /**
     * Typed digits, kept between zero and six characters by the key handlers. The confirm button
     * and dismiss listener read it, and clean empties it.
     */
    private StringBuilder stringBuilder;
    private PayPwdView pwdVew;
    private OnPwdDismissListener listener;

    public PayPwdDialog(Context context, OnPwdDismissListener listener) {
        super(context, R.style.translucentDialog);
        this.listener = listener;
        stringBuilder = new StringBuilder();
    }

    /**
     * 清空密码输入状态
     */
    public void clean() {
        // The length check also keeps this from touching pwdVew, which is only set in onCreate,
        // when nothing has been typed.
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(0, stringBuilder.length());
            pwdVew.setText(stringBuilder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paypwd);

        DisplayMetrics dm = UIUtil.getDisplayMetrics(getContext());
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int payPwdViewWidth = width - getContext().getResources().getDimensionPixelSize(R.dimen.d_92dp);
        int lineWidth = getContext().getResources().getDimensionPixelSize(R.dimen.divider);
        // Subtracts seven divider widths from the view width and splits the rest into six cells.
        // With a 900-pixel view and 3-pixel dividers, (900 - 21) / 6 = 146 after integer division.
        int pwdCellWidth = (payPwdViewWidth - 7 * lineWidth) / 6;

        pwdVew = (PayPwdView) findViewById(R.id.paypwdview);
        ViewGroup.LayoutParams lp = pwdVew.getLayoutParams();
        // Setting the height to one cell width makes each cell square.
        lp.height = pwdCellWidth;
        pwdVew.setLayoutParams(lp);

        LinearLayout ll_key_board = ((LinearLayout) findViewById(R.id.ll_key_board));
        lp = ll_key_board.getLayoutParams();
        // The keypad takes a third of the screen height, for example 640 pixels on a 1920-pixel
        // screen.
        lp.height = height / 3;
        ll_key_board.setLayoutParams(lp);

        btn_choose_left = ((Button) findViewById(R.id.btn_choose_left));
        btn_choose_right = ((Button) findViewById(R.id.btn_choose_right));

        tv_1 = ((TextView) findViewById(R.id.tv_1));
        tv_2 = ((TextView) findViewById(R.id.tv_2));
        tv_3 = ((TextView) findViewById(R.id.tv_3));
        tv_4 = ((TextView) findViewById(R.id.tv_4));
        tv_5 = ((TextView) findViewById(R.id.tv_5));
        tv_6 = ((TextView) findViewById(R.id.tv_6));
        tv_7 = ((TextView) findViewById(R.id.tv_7));
        tv_8 = ((TextView) findViewById(R.id.tv_8));
        tv_9 = ((TextView) findViewById(R.id.tv_9));
        tv_0 = ((TextView) findViewById(R.id.tv_0));
        iv_delete = ((ImageView) findViewById(R.id.iv_delete));

        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        tv_9.setOnClickListener(this);
        tv_0.setOnClickListener(this);

        iv_delete.setOnClickListener(this);
        btn_choose_left.setOnClickListener(this);
        btn_choose_right.setOnClickListener(this);

        // Calls super because this class's own setOnDismissListener throws. On every dismissal,
        // including the cancel button and a confirmed back press, the listener gets false plus
        // whatever digits are typed, complete or not.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onPwdDismiss(stringBuilder.toString(), false);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes the dialog directly. A
        // YES answer dismisses it, which reports false through the dismiss listener, and CANCEL
        // leaves the input as it was.
        IDialog.getInstance().showChooseDialog(getContext(), null, "确认取消支付", new DialogCallBack() {
            @Override
            public void onClick(int what) {
                if (IDialog.YES == what) {
                    dismiss();
                }
            }
        });

    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Stops callers from replacing the listener installed in onCreate, which is the only route
        // for the dismissal report.
        throw new RuntimeException("不能设置");
    }

    public interface OnPwdDismissListener {
        /**
         * isFinnish is true only from the confirm button with six digits, and false from a
         * dismissal.
         */
        void onPwdDismiss(String pwd, boolean isFinnish);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_1:
                // Each digit key appends only while fewer than six digits are present, so a
                // seventh press is ignored. The other digit cases follow the same pattern.
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("1");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_2:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("2");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_3:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("3");
                    pwdVew.setText(stringBuilder);
                }
                break;

            case R.id.tv_4:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("4");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_5:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("5");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_6:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("6");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_7:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("7");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_8:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("8");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_9:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("9");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_0:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("0");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.iv_delete:
                // Deleting on an empty input does nothing.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.btn_choose_left:
                dismiss();
                break;
            case R.id.btn_choose_right:
                // Confirming does not dismiss the dialog, so it stays open for the listener to act
                // on. If the listener then dismisses it, the dismiss listener also reports the
                // same digits with false.
                if (stringBuilder.length() == 6) {
                    if (listener != null) {
                        listener.onPwdDismiss(stringBuilder.toString(), true);
                    }
                } else {
                    // Fewer than six digits shows a short toast and calls no listener.
                    ToastUtil.showToastShort(getContext(), "请输入完整");
                }
                break;
        }
    }
}
