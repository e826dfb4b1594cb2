/*
 * Exercises custom views and dialogs inside a plain Activity that Robolectric sets up: the
 * face-code editor with FaceHelper, PayPwdDialog's digit pad, and AreaSelectDialog's wheels. Each
 * test drives its widget through clicks or touch events. It then checks the text, the latest toast
 * or what the widget's listener received.
 */
package com.dralevo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.AreaEntity;
import com.dralevo.squaredance.paiwu.dialog.AreaSelectDialog;
import com.dralevo.squaredance.paiwu.dialog.PayPwdDialog;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.view.faceview.FaceHelper;
import com.dralevo.view.faceview.StaticRichEditText;
import com.dralevo.view.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void facesTypedInTheEditorAreSentAsCodesAndShownBack() {
        StaticRichEditText editor = new StaticRichEditText(activity);
        editor.setText("跳舞");
        editor.setSelection(2);
        // Faces go in at the cursor, after the two characters. The backSpace that follows removes
        // the whole "[鼓掌]" in one step.
        editor.inputFaceText("[微笑]");
        editor.inputFaceText("[鼓掌]");
        editor.backSpace();
        assertEquals("跳舞[微笑]", editor.getText().toString());

        // "[微笑]" is sent as "[f01]", while an unknown name such as "[未知]" passes through unchanged
        // in both directions.
        String sent = FaceHelper.getTransferText(editor.getText().toString() + "[未知]");
        assertEquals("跳舞[f01][未知]", sent);
        assertEquals("跳舞[微笑][未知]", FaceHelper.getFaceText(sent));
    }

    @Test
    public void payPwdConfirmReportsOnlySixDigits() {
        final List<String> reports = new ArrayList<>();
        PayPwdDialog dialog = new PayPwdDialog(activity, new PayPwdDialog.OnPwdDismissListener() {
            @Override
            public void onPwdDismiss(String pwd, boolean isFinnish) {
                reports.add(pwd + ":" + isFinnish);
            }
        });
        dialog.show();
        // Only five digits are entered, so confirming must toast "请输入完整" and report nothing.
        int[] keys = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
        dialog.findViewById(R.id.btn_choose_right).performClick();
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        assertTrue(reports.isEmpty());

        // The seventh digit is ignored once six are in, so the password reads 123456.
        dialog.findViewById(R.id.tv_6).performClick();
        dialog.findViewById(R.id.tv_7).performClick();
        dialog.findViewById(R.id.btn_choose_right).performClick();
        // Confirming reports "123456:true" but leaves the dialog open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_choose_left).performClick();
        // The left button's report, "123456:false", only reaches the list once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[123456:true, 123456:false]", reports.toString());
    }

    @Test
    public void areaDialogTakesDistrictsOfTheNewProvinceWhenCityNamesRepeat() throws Exception {
        // Both provinces hold a city named 市辖区, so after the province changes the districts must
        // come from the new province and not from a lookup by city name.
        JSONObject areas = new JSONObject("{province:["
                + "{pname:'北京',pid:'1',city:[{cname:'市辖区',cid:'11',district:[{dname:'东城区',did:'111'}]}]},"
                + "{pname:'上海',pid:'2',city:[{cname:'市辖区',cid:'21',district:[{dname:'黄浦区',did:'211'}]}]}]}");
        final AreaEntity[] picked = new AreaEntity[3];
        AreaSelectDialog dialog = new AreaSelectDialog(activity, new AreaSelectDialog.AddressSelectListener() {
            @Override
            public void onSelected(AreaEntity province, AreaEntity city, AreaEntity district) {
                picked[0] = province;
                picked[1] = city;
                picked[2] = district;
            }
        }, areas);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // a tap on the row below the centre picks the second province
        WheelView provinces = (WheelView) dialog.findViewById(R.id.wv_province);
        // A wheel row is inflated and measured to learn its height, so the tap lands exactly one
        // row below the centre.
        View row = LayoutInflater.from(activity).inflate(R.layout.wheel_textview, null);
        UIUtil.measureView(row);
        tap(provinces, provinces.getHeight() / 2f + row.getMeasuredHeight());
        dialog.findViewById(R.id.btn_sure).performClick();

        assertEquals("上海", picked[0].name);
        assertEquals("市辖区", picked[1].name);
        assertEquals("黄浦区", picked[2].name);
        assertTrue(!dialog.isShowing());
    }

    /**
     * Down and up fall on the same point (x 10) 50 ms apart, with no movement in between, so the
     * wheel sees a tap and not a scroll.
     */
    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
