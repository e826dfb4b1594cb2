/*
 * Provides screen and view helpers: unit conversions, status bar height and color, measuring a
 * view before layout, touch hit-testing, margins, and mapping coach certification levels to rank
 * icons and labels. Levels 2 to 6 map to the same ranks in getRankIcon and getCertificationLabel,
 * and any other value falls back to the unranked case.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dralevo.squaredance.paiwu.R;

/**
 * 屏幕相关工具类
 */
public class UIUtil {

    /**
     * Cached after the first successful lookup. A value of 0 means not yet found, so a failed
     * lookup is tried again on the next call.
     */
    private static int statusBarHeight = 0;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    // spToPx
    public static int spToPx(Context context, float value) {
        final float scale = getDisplayMetrics(context).scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 sp at scaledDensity 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (value * scale + 0.5f);
    }

    // dpToPx
    public static int dp2px(Context context, float value) {
        final float scale = getDisplayMetrics(context).density;
        return (int) (value * scale + 0.5);
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight <= 0) {
            try {
                // The status bar height resource id is read by reflection from the platform's
                // internal dimen class. Any failure leaves the cached value at 0.
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                // do nothing
            }
        }
        return statusBarHeight;
    }

    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a parent spec of 0 (no size, unspecified), a fixed width in the layout params
        // becomes an exact width, while match or wrap leave the width unconstrained.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        final int childHeightSpec;
        // A positive height is measured exactly. A height of 0, wrap or match lets the view take
        // its content height, which can be read afterwards from getMeasuredHeight.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 判断触摸点是不是在view里面
     */
    public static boolean isTouchView(View view, MotionEvent ev) {
        boolean inside = true;

        if (null != view) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            // Only the y coordinate is tested, strictly between the view's top and bottom in
            // window coordinates. A null view counts as outside.
            int top = location[1];
            int bottom = top + view.getHeight();
            if (!(ev.getY() > top && ev.getY() < bottom)) {
                inside = false;
            }
        } else {
            inside = false;
        }

        return inside;
    }

    public static int getRankIcon(int level) {
        int res;
        // Levels 2 to 6 run from grade three, through grades two and one, to senior and mentor,
        // matching getCertificationLabel. Level 1 and unknown values get the unranked icon.
        switch (level) {
            case 2:
                res = R.mipmap.rank_three;
                break;
            case 3:
                res = R.mipmap.rank_two;
                break;
            case 4:
                res = R.mipmap.rank_one;
                break;
            case 5:
                res = R.mipmap.rank_senior;
                break;
            case 6:
                res = R.mipmap.rank_mentor;
                break;
            case 1:
            default:
                res = R.mipmap.rank_no;
                break;
        }
        return res;
    }

    public static String getCertificationLabel(int level, String courseName) {
        String content;
        // Level 4 with course name X gives 一级X教练员. Levels outside 2 to 6 give 未认证 and ignore
        // courseName.
        switch (level) {
            case 2:
                content = "三级" + courseName + "教练员";
                break;
            case 3:
                content = "二级" + courseName + "教练员";
                break;
            case 4:
                content = "一级" + courseName + "教练员";
                break;
            case 5:
                content = "高级" + courseName + "教练员";
                break;
            case 6:
                content = "导师级" + courseName + "教练员";
                break;
            case 1:
            default:
                content = "未认证";
                break;
        }
        return content;
    }

    /**
     * Convert Pixel to DP
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest value: 100 px at density 3 gives 33.3 + 0.5, truncated to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setViewMargins(View view, int leftMarginPx, int topMarginPx,
                                      int rightMarginPx, int bottomMarginPx) {
        // Views whose layout params carry no margins are left unchanged. requestLayout makes the
        // new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(leftMarginPx,
                    topMarginPx, rightMarginPx, bottomMarginPx);
            view.requestLayout();
        }
    }

    /**
     * 设置状态栏背景颜色
     *
     * @param activity
     * @param colorId  颜色资源ID
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Before API 21 this does nothing. The flag is needed for the window to draw the status
        // bar color set after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = activity.getResources().getColor(colorId);
            // 允许窗口绘制系统栏背景
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
