/*
 * Searches the stored chat messages of one group for a keyword and lists the matches with the
 * keyword highlighted. initView inflates the layout and toolbar. initData then reads the group id
 * from the launching intent and binds the adapter to listView, so it depends on initView having
 * run first. The search button trims the typed text and passes it to search. search rebuilds
 * searchList in place, because the adapter was given that same list object.
 */
package com.dralevo.squaredance.paiwu.activity.temp;

import android.view.View;
import android.widget.EditText;

import com.dralevo.pulltorefresh.PullToLoadingListView;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.ChatMessageSearchAdapter;
import com.dralevo.squaredance.paiwu.bean.ChatMessageSearch;
import com.dralevo.squaredance.paiwu.bean.GroupChatMessage;
import com.dralevo.squaredance.paiwu.dao.GroupChatDao;

import java.util.ArrayList;
import java.util.List;

public class SearchTeamChatHistoryActivity extends ToolbarActivity {
	private PullToLoadingListView listView;
	
	private EditText et_search;
	private String imGroupId;
	/**
	 * Shared with the adapter, so it is cleared and refilled but never replaced.
	 */
	private List<ChatMessageSearch> searchList = new ArrayList<ChatMessageSearch>();
	private ChatMessageSearchAdapter adapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_team_history);
		initToolbar();
		listView = $(R.id.listView);
		et_search = $(R.id.et_search);
	}

	private void initToolbar() {
		mToolBar.setDefaultToolbar(null, getString(R.string.chat_search_hint), null);
		setFinishLeftClick();
	}

	@Override
	protected void initData() {
		imGroupId = getIntent().getStringExtra("im_group_id");
		adapter = new ChatMessageSearchAdapter(this, searchList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvent() {
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(et_search.getText().toString().trim());
			}
		});
	}

	private void search(String key) {
		searchList.clear();
		// An empty key skips the query, so the list ends empty and the filter becomes "", which
		// turns highlighting off.
		List<GroupChatMessage> found = key.length() == 0 ? null : GroupChatDao.searchChatMessages(key, imGroupId);
		if (found != null) {
			for (GroupChatMessage msg : found) {
				ChatMessageSearch item = new ChatMessageSearch();
				item.id = msg.id;
				// The stored time is text and must parse as a long, which is the type the
				// adapter's date formatting takes.
				item.time = Long.parseLong(msg.time);
				item.faceContent = msg.body;
				item.nick = msg.nick;
				item.avatar = msg.avatar;
				searchList.add(item);
			}
		}
		// The filter is set before the notify so that the redrawn rows highlight the current key.
		adapter.setFilter(key);
		adapter.notifyDataSetChanged();
	}

}
