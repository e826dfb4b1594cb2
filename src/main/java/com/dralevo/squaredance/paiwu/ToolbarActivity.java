/*
 * Wraps each subclass layout in a shared frame under a ToolBarView header. Content set through any
 * setContentView overload goes into the flContent container instead of replacing the whole window.
 */
package com.dralevo.squaredance.paiwu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralevo.view.ToolBarView;

/**
 * 带头布局的act
 */
public abstract class ToolbarActivity extends BaseActivity {
	protected LayoutInflater inflater;
	protected FrameLayout flContent;

	public ToolBarView mToolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The frame must exist before super.onCreate, because BaseActivity.onCreate calls
		// initView, which calls the overridden setContentView that needs flContent.
		super.setContentView(R.layout.activity_toolbar_frame);
		flContent = (FrameLayout) findViewById(R.id.flContent);
		mToolBar = (ToolBarView) findViewById(R.id.mToolBar);

		mToolBar.initHeaderStyle(ToolBarView.ToolStyle.STANDARD_TITLE);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResId) {
		inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(layoutResId, null);
		// Removing old views first makes each call replace the content rather than stack it.
		flContent.removeAllViews();
		flContent.addView(contentView);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		flContent.removeAllViews();
		if (params != null) {
			view.setLayoutParams(params);
		}
		flContent.addView(view);
	}

	public void setFinishLeftClick(){
		mToolBar.setOnClickLeft(new ToolBarView.OnClickHeaderListener() {
			@Override
			public void onHeaderItemClick(View v) {
				finish();
			}
		});
	}
}
