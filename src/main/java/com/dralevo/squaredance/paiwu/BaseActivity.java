/*
 * Base for the app's screens. onCreate registers the activity in a shared tracker and creates its
 * HttpManager. It then calls the subclass hooks initView, initData and bindEvent in that order,
 * and colors the status bar between the first two. Pause and resume report page and session time
 * to Umeng analytics and JPush. It also offers one progress dialog per activity, default request
 * callbacks, and a filter that drops touch-down events arriving within 200 ms of the last accepted
 * one, timed across all activities.
 */
package com.dralevo.squaredance.paiwu;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import cn.jpush.android.api.JPushInterface;

import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements OnRequestCallBack {

	public static final int CONNECTION_MOBILE = 1;
	public static final int CONNECTION_NO_NET = 2;
	public static final int CONNECTION_WIFI = 0;

	protected HttpManager httpManager;

	/**
	 * Page name sent to Umeng's onPageStart and onPageEnd; it is the concrete subclass's simple
	 * name, so each screen is counted separately.
	 */
	private final String mPageName = this.getClass().getSimpleName();
	//允许快速点击
	protected boolean enableFastClick = false;
	private Dialog progressDialog = null;
	/**
	 * Static, so it is shared by every activity: a quick tap on a new screen right after one on
	 * the previous screen is also dropped.
	 */
	private static long lastClickTime;

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void bindEvent();

	/**
	 * 查找 {@link View}
	 * 
	 * @param viewID
	 * @return
	 */
	protected <T> T $(int viewID) {
		return (T) findViewById(viewID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d("当前actitity为:" + this.getClass().getSimpleName());
		ActivityTack.getInstanse().addActivity(this);
		httpManager = new HttpManager(this);
		// initView runs first so the views exist when initData and bindEvent run, and httpManager
		// is already created for any requests they issue.
		initView();
		UIUtil.setStatusBarColor(this, R.color.black);
		initData();
		bindEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTack.getInstanse().removeActivity(this);
		// Dismissed here so no dialog stays attached to a destroyed activity.
		dismissProgressDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		//极光推送
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		//极光推送
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showLogDebug(String tag, String log) {
		L.d(tag, log);
	}

	public void showLogError(String tag, String msg) {
		L.e(tag, msg);
	}

	@Override
	public void onFailure(int reqId, String error) {
		L.d("onSuccess", "onFailure:" + error);
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {

	}

	public void showProgressDialog(String text) {
		// A new dialog is made only when none is showing; a second call while one is up keeps the
		// first dialog and its text.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = IDialog.getInstance().showProgressDialog(this, text);
		}
	}

	public void showProgressDialog(String text, boolean cancelAble) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = IDialog.getInstance().showProgressDialog(this, text);
			// Cancelability is applied only to a newly created dialog, not to one already showing.
			progressDialog.setCancelable(cancelAble);
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Clearing the field lets the next show call build a fresh dialog.
			progressDialog = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is filtered; returning true consumes the event, so no view receives
		// that press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) 	{
			if (!enableFastClick) {
				if (BaseActivity.isFastClick()) {
					return true;//取消掉快速点击
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 是否快速点击
	 * 当前快速点击的规则是0.2S内第二次点击被认为是快速点击
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: with the last accepted tap at 1000 ms, a tap at 1150 gives 150 and is dropped,
		// leaving lastClickTime at 1000; a tap at 1250 gives 250, passes and becomes the new
		// reference. A negative gap, from a clock set back, also passes.
		if ( timeD >= 0 && timeD <= 200) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
