/*
 * Shows at most the first two videos of a group, each with a cover sized from the screen width, a
 * title, a publish time and a delete action. Deleting asks for confirmation and sends the video id
 * to the video engine's delete request. On a successful response it removes the item from the
 * shared list and redraws. Failures only show a toast.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.GroupDetailEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class TeamVideoCoachVersionAdapter extends MyBaseAdapter<GroupDetailEntity.GroupVideoItem> {


	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	public TeamVideoCoachVersionAdapter(Context context, List<GroupDetailEntity.GroupVideoItem> mData) {
		super(context, mData);
		// The context must be an Activity, since it is cast to read the screen width. The cover is
		// half that width and width/32*9 high, a 16:9 shape. For example, 1080px gives 540 by 33*9
		// = 297px, because the integer division happens before the multiply.
		int width = Utils.getWidth((Activity) context);
		linearParams.width = width / 2;
		linearParams.height = width / 32 * 9;
	}


	@Override
	public int getCount() {
		// Caps rows at two even when mData holds more videos.
		return mData.size() <= 2 ? mData.size() : 2;
	}

	@Override
	public View newView(int position) {
		return mInflater.inflate(R.layout.item_upload_video, null);
	}

	@Override
	public void initData(View convertView, final GroupDetailEntity.GroupVideoItem groupVideoItem, int position) {
		ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
		TextView tv_video_title = ViewHolder.get(convertView, R.id.tv_video_title);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_delete = ViewHolder.get(convertView, R.id.tv_edit);

		// Every row shares this single params object, so all covers get the same size.
		iv_pic.setLayoutParams(linearParams);
		ImageLoader.getInstance().displayImage(groupVideoItem.pic_path, iv_pic, MyApplication.getInstance().getImageOptions());
		tv_video_title.setText(groupVideoItem.video_name);
		// pub_time is read as milliseconds since the epoch by new Date.
		tv_time.setText(simpleDateFormat.format(new Date(groupVideoItem.pub_time)));
		tv_delete.setText("删除");

		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation only acts on the positive button; any other choice leaves the
				// video in place.
				IDialog.getInstance().showChooseDialog(context, null, "确定删除视频", new DialogCallBack() {
					@Override
					public void onClick(int what) {
						if (what == Dialog.BUTTON_POSITIVE) {
							List<String> video_ids = new ArrayList<>();
							video_ids.add(groupVideoItem.video_id);
							RequestFactory.getInstance().getVideoEngine().requestVideoDelete(new OnRequestCallBack() {
								@Override
								public void onFailure(int reqId, String error) {
									ToastUtil.showToastShort(context, "网络错误");
								}

								@Override
								public void onSuccess(int reqId, String result, Object data) throws JSONException {
									MapEntity mapEntity = (MapEntity) data;
									if (mapEntity.isSuccess()) {
										// Removes by object rather than by index, so the right
										// item goes even if positions shifted while the request
										// was running. If the item is already gone, remove does
										// nothing.
										mData.remove(groupVideoItem);
										notifyDataSetChanged();
										ToastUtil.showToastShort(context, "删除成功");
									} else {
										// When the server rejects the delete, its msg is shown as
										// the toast text.
										ToastUtil.showToastShort(context, mapEntity.msg);

									}

								}
							}, video_ids);
						}
					}
				});
			}
		});
	}
}
