/*
 * Base for the app's fragments. It builds the content view once and caches it, and gives the
 * subclass an HttpManager whose replies come back to this fragment's onSuccess and onFailure. It
 * also offers helpers for view lookup, logging, swapping fragments in the host's container and
 * showing one progress dialog at a time. Subclasses supply initView, initData and bindEvent, which
 * onCreateView calls in that order, and only when no view is cached yet. On each resume and pause
 * the fragment is reported to MobclickAgent as a page named after its runtime class.
 */
package com.dralevo.squaredance.paiwu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.net.HttpManager;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.L;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements OnRequestCallBack {
    /**
     * Cached root view. onCreateView runs initView, initData and bindEvent only while this is
     * null; after that it returns the same view.
     */
    protected View view;
    protected HttpManager httpManager;
    protected BaseActivity activity;

    protected LayoutInflater inflater;

    public static final int CONNECTION_WIFI = 0;
    public static final int CONNECTION_MOBILE = 1;
    public static final int CONNECTION_NO_NET = 2;

    private Dialog progressDialog = null;

    protected abstract View initView();       //初始化view
    protected abstract void initData();       //初始化数据
    protected abstract void bindEvent();      //事件注册

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            // Stored before initView runs, because subclasses inflate their layout through this
            // field inside initView.
            this.inflater = inflater;
            // Created before initData so requests sent from there can use it; this fragment is the
            // callback target for its replies.
            httpManager = new HttpManager(this);
            view = initView();
            initData();
            bindEvent();
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    protected <T> T $(View view, int viewID) {
        return (T)view.findViewById(viewID);
    }

    public void showLogDebug(String tag, String msg){
        L.d(tag, msg);
    }

    public void showLogError(String tag, String msg){
        L.e(tag, msg);
    }

    @Override
    public void onFailure(int reqId, String error){
        // Default only logs; subclasses override this to react to failed requests.
        L.d("onSuccess","onFailure:"+error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data){
        L.d("onSuccess","onSuccess:"+result);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            // The cached view is detached from its old parent so the next onCreateView can return
            // it into a new container; a view that still has a parent cannot be added again.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        // Closed with the view so the dialog does not stay on screen after the fragment's view is
        // gone.
        dismissProgressDialog();
    }

    protected void changeFragment(Fragment fragment, Bundle bundle){
        // A null bundle leaves any arguments already set on the fragment untouched.
        if(null != bundle){
            fragment.setArguments(bundle);
        }
        // Adding to the back stack lets Back undo the replace and bring this fragment's cached
        // view back.
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_fragment_container, fragment)
                .commit();
    }

    protected void changeFragment(Fragment fragment, Bundle bundle, boolean isBack){
        if(null != bundle){
            fragment.setArguments(bundle);
        }
        // With isBack false no back-stack entry is made, so Back does not return to this fragment.
        if(isBack) {
            getFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fl_fragment_container, fragment)
                    .commit();
        }else{
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * 显示Dialog
     */
    public void showProgressDialog(String message) {
        // A new dialog is made only when none is showing; while one is visible, further calls are
        // ignored and its message is not changed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), message);
        }
    }

    public void showProgressDialog(String message, boolean flag) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), message);
            // The cancelable flag applies only to a newly created dialog, because the whole block
            // is skipped while one is already showing.
            progressDialog.setCancelable(flag);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared so the next showProgressDialog call always builds a fresh dialog.
            progressDialog = null;
        }
    }


    /**
     * Simple name of the runtime subclass, e.g. "HomeFragment", used as the page key so
     * onPageStart and onPageEnd calls pair up.
     */
    private final String mPageName = this.getClass().getSimpleName();
    /**
     * 页面统计结束
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
        MobclickAgent.onPageEnd(mPageName);
    }
    /**
     * 页面统计进入
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        MobclickAgent.onPageStart(mPageName);
    }
}
