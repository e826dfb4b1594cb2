/*
 * Shows group validation messages, each as a row with a time, a body and either agree/refuse
 * buttons or a status hint. newView sets a starting layout from the row's position parity.
 * initData then sets visibility from the message type, and finally from pro_state, which wins over
 * the type. Tapping agree or refuse sends the message's apply id to the social engine with action
 * "3" or "2". On a successful reply the adapter sets pro_state, saves that column through
 * GroupValiDao and redraws, so the row switches to its hint.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.bean.GroupMessage;
import com.dralevo.squaredance.paiwu.dao.GroupValiDao;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 验证消息的
 */
public class ValidationMessageAdapter extends MyBaseAdapter<GroupMessage> {

	/**
	 * Formats item.longtime, read as epoch milliseconds, as local date and time to the second.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ValidationMessageAdapter(Context context, List<GroupMessage> mData) {
		super(context, mData);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Alternates the two view types by parity: position 4 gives type 0 and position 5 gives type
	 * 1.
	 */
	public int getItemViewType(int position) {
		return position % 2;
	}

	@Override
	public View newView(int position) {
		int type = getItemViewType(position);
		View view = mInflater.inflate(R.layout.item_validation_message_adapter, null);
		View tv_hint = ViewHolder.get(view, R.id.tv_hint);
		View ll_bt = ViewHolder.get(view, R.id.ll_bt);
		// This is only the starting state; initData overrides it for every listed message type and
		// for pro_state 1 or 2.
		switch (type) {
		case 0:
			tv_hint.setVisibility(View.GONE);
			ll_bt.setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_hint.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			break;
		}
		return view;
	}

	@Override
	public void initData(View convertView, final GroupMessage item, int position) {
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_hint = ViewHolder.get(convertView, R.id.tv_hint);
		View ll_bt = ViewHolder.get(convertView, R.id.ll_bt);
		TextView tv_refuse = ViewHolder.get(convertView, R.id.tv_refuse);
		TextView tv_agree = ViewHolder.get(convertView, R.id.tv_agree);

		tv_time.setText(format.format(new Date(item.longtime)));
		tv_content.setText(item.body);

		L.d("item.mytype_type", "item.mytype_type = " + item.mytype_type);
		// A type not listed here changes nothing, so the row keeps whatever visibility the view
		// already had.
		switch (item.mytype_type) {
		case "joingroupmsg_invitee"://邀请加群@操作
			tv_hint.setVisibility(View.GONE);
			ll_bt.setVisibility(View.VISIBLE);
			break;
		case "joingroupmsg_approve"://服务器通知"是否同意加入"@操作
			tv_hint.setVisibility(View.GONE);
			ll_bt.setVisibility(View.VISIBLE);
			break;
		case "joingroupmsg_applicant_refuse":
			ll_bt.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("已拒绝");
			break;
		case "joingroupmsg_applicant_agree":
			ll_bt.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("已同意");
			break;
		case "joingroupmsg_applicant":
			ll_bt.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("已申请");
			break;
		case "joingroupmsg_invitee_by":
			ll_bt.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("已邀请");
			break;
		}
		// Runs after the type switch so a handled request shows its result: a joingroupmsg_invitee
		// row with pro_state 2 ends up with no buttons and the hint 已拒绝.
		if (item.pro_state == 1) {
			ll_bt.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("已同意");
		} else if (item.pro_state == 2) {
			ll_bt.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("已拒绝");
		}
		// The request takes a list of ids; here it holds just this message's apply id, and both
		// click handlers capture it.
		final List<String> apply_ids = new ArrayList<String>();
		apply_ids.add(item.mytype_apply_id);
		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//同意加群
				RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(new OnRequestCallBack() {

					@Override
					public void onFailure(int reqId, String error) {
						ToastUtil.showToastShort(context, "网络错误");
					}

					@Override
					public void onSuccess(int reqId, String result, Object data) throws JSONException {
						BaseEntity baseEntity = (BaseEntity) data;
						if (baseEntity.isSuccess()) {
							// Posted only for a successful agree so other screens can refresh
							// their network info; the refuse path posts nothing.
							EventBus.getDefault().post(new EventEntity("EVENT_KEY_REQ_NET_INFO", ""));
							ToastUtil.showToastShort(context, "申请成功");
						} else {
							ToastUtil.showToastShort(context, baseEntity.msg);
							// Not agreed on the server: the row keeps its buttons.
							return;
						}
						// Reached only on a server success; setting pro_state before
						// notifyDataSetChanged makes the redraw take the pro_state 1 branch in
						// initData.
						item.pro_state = 1;//标记为已同意
						GroupValiDao.update(item, "pro_state");
						notifyDataSetChanged();
					}

				}, apply_ids, "3");
			}
		});
		tv_refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Sends the same request as agree but with action "2", and on success marks the row
		// refused with pro_state 2.
		tv_refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//拒绝加群
				RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(new OnRequestCallBack() {

					@Override
					public void onFailure(int reqId, String error) {
						ToastUtil.showToastShort(context, "网络错误");
					}

					@Override
					public void onSuccess(int reqId, String result, Object data) throws JSONException {
						BaseEntity baseEntity = (BaseEntity) data;
						if (baseEntity.isSuccess()) {
							ToastUtil.showToastShort(context, "拒绝成功");
						} else {
							ToastUtil.showToastShort(context, baseEntity.msg);
							// Not refused on the server: the row keeps its buttons.
							return;
						}
						item.pro_state = 2;//标记为已拒绝
						GroupValiDao.update(item, "pro_state");
						notifyDataSetChanged();
					}

				}, apply_ids, "2");
			}
		});
	}

}
