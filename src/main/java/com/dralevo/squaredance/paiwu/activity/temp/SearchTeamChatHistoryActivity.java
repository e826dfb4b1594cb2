package com.dralevo.squaredance.paiwu.activity.temp;

import android.app.AlertDialog;
import android.view.View;

import com.dralevo.pulltorefresh.PullToLoadingListView;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;

public class SearchTeamChatHistoryActivity extends ToolbarActivity {
	private PullToLoadingListView listView;
	
	private AlertDialog dialog;
	private View view;
	
	@Override
	protected void initView() {
		// The content view is set before initToolbar so that anything it does runs against the
		// inflated layout.
		setContentView(R.layout.activity_search_team_history);
		initToolbar();
	}

	private void initToolbar() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void bindEvent() {
	}

}
