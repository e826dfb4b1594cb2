/*
 * Shows hot search keywords as tappable labels and a grid of video search results; tapping a
 * result opens VideoPlayerActivity. initData requests the keywords once. The search button, the
 * keyboard search action and each keyword label all run search(), which sends a video search for
 * the trimmed text. Both replies return to onSuccess, which tells them apart by request id and
 * rebuilds either the keyword row or the videos list.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.SearchVideoAdapter;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.SearchVideoEntity;
import com.dralevo.squaredance.paiwu.entity.VideoKeywordEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索视频：热门关键字，按关键字搜索，点结果进入播放
 */
public class DanceSearchActivity extends ToolbarActivity implements View.OnClickListener {

	private EditText et_search;
	private LinearLayout ll_keywords;
	private GridView gv_video;
	private SearchVideoAdapter adapter;
	/**
	 * This list is passed to the adapter at construction and refilled in place by search results.
	 * Item clicks index into it by grid position.
	 */
	private List<SearchVideoEntity.SearchVideoItem> videos = new ArrayList<>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_dance_search);
		mToolBar.setDefaultToolbar(null, getString(R.string.search), null);
		setFinishLeftClick();
		et_search = $(R.id.et_search);
		ll_keywords = $(R.id.ll_keywords);
		gv_video = $(R.id.gv_video);
	}

	@Override
	protected void initData() {
		adapter = new SearchVideoAdapter(this, videos);
		gv_video.setAdapter(adapter);
		// Keywords are requested once, when the screen is set up.
		RequestFactory.getInstance().getVideoEngine().requestVideoKeyword(this, 0, 10);
	}

	@Override
	protected void bindEvent() {
		findViewById(R.id.tv_search).setOnClickListener(this);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. Returning false leaves other
				// actions to their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions map straight to entries of videos, so the grid must show them in
				// list order.
				startActivity(new Intent(DanceSearchActivity.this, VideoPlayerActivity.class).putExtra("video_id", videos.get(position).video_id));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_search:
				search();
				break;
		}
	}

	private void search() {
		String key_word = et_search.getText().toString().trim();
		// An empty trimmed keyword shows a prompt and sends nothing.
		if (TextUtils.isEmpty(key_word)) {
			ToastUtil.showToastShort(this, R.string.search_empty_keyword);
			return;
		}
		// When the reply arrives, it replaces the earlier results instead of adding to them.
		RequestFactory.getInstance().getVideoEngine().requestVideoSearch(this, 0, 20, null, null, key_word);
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {
		switch (reqId) {
			case RequestFactory.REQID_VIDEO_KEYWORD:
				VideoKeywordEntity keywordEntity = (VideoKeywordEntity) data;
				if (keywordEntity.isSuccess() && keywordEntity.res_data != null && keywordEntity.res_data.list != null) {
					// Old labels are removed only when a usable list arrives, so a failed or empty
					// reply keeps the current keywords.
					ll_keywords.removeAllViews();
					for (VideoKeywordEntity.KeywordItem item : keywordEntity.res_data.list) {
						addKeyword(item.key_word);
					}
				}
				break;
			case RequestFactory.REQID_VIDEO_SEARCH:
				SearchVideoEntity searchEntity = (SearchVideoEntity) data;
				if (searchEntity.isSuccess()) {
					// A successful search clears the results even when it carries no list, so zero
					// matches empty the grid. A failed search keeps the old results and shows the
					// server message.
					videos.clear();
					if (searchEntity.res_data != null && searchEntity.res_data.list != null) {
						videos.addAll(searchEntity.res_data.list);
					}
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToastShort(this, searchEntity.msg);
				}
				break;
		}
	}

	private void addKeyword(final String key_word) {
		TextView tv = new TextView(this);
		tv.setText(key_word);
		tv.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
		// setPadding takes pixels, so the spacing is not scaled for screen density.
		tv.setPadding(16, 8, 16, 8);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is put into the box first, so search() reads it the same way as
				// typed text. The cursor is moved to its end.
				et_search.setText(key_word);
				et_search.setSelection(key_word.length());
				search();
			}
		});
		ll_keywords.addView(tv);
	}
}
