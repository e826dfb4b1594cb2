/*
 * Lists the current user's dance teams in a grid with a single request made in initData. Coaches
 * send no type and get every team they created or joined; everyone else sends "3" and gets only
 * the teams they joined. onSuccess handles only REQID_DANCE_GROUP replies and either replaces the
 * list or shows the server message.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.widget.GridView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.MyVideoAdapter;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的舞队及各队已发布视频数：领队看自己创建的舞队，队员看加入的舞队
 */
public class MyGroupActivity extends ToolbarActivity {

	private GridView gv_video;
	private MyVideoAdapter adapter;
	/**
	 * Shared by reference with the adapter and refilled in place.
	 */
	private List<MyGroupEntity.MyGroupItem> groups = new ArrayList<>();

	@Override
	protected void initView() {
		setContentView(R.layout.layout_video_grid);
		mToolBar.setDefaultToolbar(null, getString(R.string.my_group_title), null);
		setFinishLeftClick();
		gv_video = $(R.id.gv_video);
	}

	@Override
	protected void initData() {
		adapter = new MyVideoAdapter(this, groups);
		gv_video.setAdapter(adapter);
		// type 为空时本人所在的舞队（创建的和加入的），3 我加入的
		String type = SPEngine.getSPEngine().getUserInfo().isCoach() ? null : "3";
		RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(this, 1000, null, type);
	}

	@Override
	protected void bindEvent() {
	}

	@Override
	public void onSuccess(int reqId, String result, Object data) {
		if (reqId == RequestFactory.REQID_DANCE_GROUP) {
			MyGroupEntity entity = (MyGroupEntity) data;
			if (entity.isSuccess()) {
				// Cleared even when res_data or its list is null, so a successful but empty reply
				// empties the grid.
				groups.clear();
				if (entity.res_data != null && entity.res_data.list != null) {
					groups.addAll(entity.res_data.list);
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToastShort(this, entity.msg);
			}
		}
	}
}
