/*
 * Lists dance-circle notification messages, with an optional trailing footer row. Two view types
 * are used: rows whose position falls inside datas are messages, and any position past the end is
 * the footer. For this reason getCount adds one slot when hasFooter is set, and getItemViewType
 * then maps that extra slot to the footer. Message views cache their children in a CircleMsgHolder
 * stored as the view tag. Footer views have no holder.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.CircleMessage;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.view.faceview.FaceHelper;
import com.dralevo.view.faceview.StaticRichTextView;

import java.util.List;

public class CircleMsgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<CircleMessage> datas;
	private final int VIEW_TYPE_MSG = 0;
	private final int VIEW_TYPE_FOOTER = VIEW_TYPE_MSG + 1;
	/**
	 * Changing this does not trigger a refresh on its own; it takes effect at the next notify or
	 * setDatas call.
	 */
	private boolean hasFooter;
	
	public CircleMsgAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public List<CircleMessage> getDatas() {
		return datas;
	}

	/**
	 * The list is stored by reference and the adapter is refreshed at once; a null list is allowed
	 * and counts as empty.
	 */
	public void setDatas(List<CircleMessage> datas) {
		this.datas = datas;
        notifyDataSetChanged();
	}

	public void setHasFooter(boolean hasFooter){
		this.hasFooter = hasFooter;
	}

	@Override
	public int getItemViewType(int position){
		// A null list, or a position at or past its size, is the footer slot. Example: with 3
		// messages and a footer, position 3 is the footer.
		if(datas != null && position < datas.size()){
			return VIEW_TYPE_MSG;
		}else{
			return VIEW_TYPE_FOOTER;
		}
	}

	@Override
	public int getViewTypeCount(){
		return 2;
	}
	
	/**
	 * Example: 3 messages with a footer gives 4 rows; a null list with a footer gives 1 row, which
	 * is the footer alone.
	 */
	@Override
	public int getCount() {
		if(datas != null){
			if(hasFooter){
				return datas.size() + 1;
			}else{
				return datas.size();
			}
		}else{
			if(hasFooter){
				return 1;
			}else{
				return 0;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; rows are read straight from datas in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleMsgHolder holder = null;
		int type = getItemViewType(position);
		// Each new view is inflated with the layout for its type. Only message views get a holder
		// tag.
		if(convertView == null){
			if(type == VIEW_TYPE_MSG){
				holder = new CircleMsgHolder();
				convertView = mInflater.inflate(R.layout.adapter_circle_msg, null);
				holder.riv_head = (RoundedImageView) convertView.findViewById(R.id.riv_head);
				holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.srtv_comment_content = (StaticRichTextView) convertView.findViewById(R.id.srtv_comment_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.srtv_dynamic_content = (StaticRichTextView) convertView.findViewById(R.id.srtv_dynamic_content);
				holder.iv_dianzan_xin = (ImageView) convertView.findViewById(R.id.iv_dianzan_xin);
				holder.iv_right_pic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
				holder.iv_video_flag = (ImageView) convertView.findViewById(R.id.iv_video_flag);
				convertView.setTag(holder);
			}else{
				convertView = mInflater.inflate(R.layout.adapter_circle_msg_footer, null);
			}
		}else{
			// A recycled view arrives with the same type, so a message view's tag is always a
			// holder; a footer needs no binding.
			if(type == VIEW_TYPE_MSG){
				holder = (CircleMsgHolder) convertView.getTag();
			}
		}

		if(type == VIEW_TYPE_MSG){
			CircleMessage info = datas.get(position);
			// A video thumbnail takes precedence over a picture. Only when neither exists is the
			// text of the dynamic shown in place of an image.
			if(!TextUtils.isEmpty(info.video_img)){
				holder.iv_right_pic.setVisibility(View.VISIBLE);
				holder.iv_video_flag.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(info.video_img, holder.iv_right_pic, MyApplication.getInstance().getDanceCircleImageOptions());
				holder.srtv_dynamic_content.setVisibility(View.GONE);
			}else if(!TextUtils.isEmpty(info.pic)){
				holder.iv_right_pic.setVisibility(View.VISIBLE);
				holder.iv_video_flag.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(info.pic, holder.iv_right_pic, MyApplication.getInstance().getDanceCircleImageOptions());
				holder.srtv_dynamic_content.setVisibility(View.GONE);
			}else{
				holder.iv_right_pic.setVisibility(View.GONE);
				holder.iv_video_flag.setVisibility(View.GONE);
				holder.srtv_dynamic_content.setVisibility(View.VISIBLE);
				holder.srtv_dynamic_content.setText(FaceHelper.getFaceText(info.dynamic_content));
			}
			
			// A message with a positive like count shows the heart icon; otherwise the comment
			// text is shown instead.
			if(info.like > 0){
				holder.iv_dianzan_xin.setVisibility(View.VISIBLE);
				holder.srtv_comment_content.setVisibility(View.GONE);
			}else{
				holder.iv_dianzan_xin.setVisibility(View.GONE);
				holder.srtv_comment_content.setVisibility(View.VISIBLE);
				holder.srtv_comment_content.setText(FaceHelper.getFaceText(info.comment_content));
			}
			
			// 头像
			holder.riv_head.setImageResource(R.mipmap.icon_default_head);
			if(!TextUtils.isEmpty(info.avatar)){
				ImageLoader.getInstance().displayImage(info.avatar, holder.riv_head, MyApplication.getInstance().getHeadOptions());
			}
			// Formatting errors are ignored, so the row keeps whatever time text it had before.
			try {
				holder.tv_time.setText(DateUtil.getDanceCircleShowTime(info.time));
			} catch (Exception e) {
			}
			holder.tv_nickname.setText(info.nickname);
			
		}

		return convertView;
	}	

	static class CircleMsgHolder {
		RoundedImageView riv_head;
		TextView tv_nickname;
		StaticRichTextView srtv_comment_content;
		TextView tv_time;
		StaticRichTextView srtv_dynamic_content;
		ImageView iv_dianzan_xin;
		ImageView iv_right_pic;
		ImageView iv_video_flag;
	}
}
