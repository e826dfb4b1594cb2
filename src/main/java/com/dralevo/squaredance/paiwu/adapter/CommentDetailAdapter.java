/*
 * Shows the comments in a detail list, one row each. A row holds the author, an optional name that
 * is being replied to, a time, the text with face markup, and an avatar. The author and
 * reply-target names carry their user ids as view tags. One shared NameClickListener reads that
 * tag and opens the user circle page for that id. Only the first row shows the tip icon.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.UserCircleActivity;
import com.dralevo.squaredance.paiwu.entity.CommentItem;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;
import com.dralevo.view.faceview.FaceHelper;
import com.dralevo.view.faceview.StaticRichTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Replaced by reference in setDatasource and in the second constructor; getCount treats null
	 * as empty.
	 */
	private List<CommentItem> datasource = new ArrayList<CommentItem>();
	private NameClickListener nameClickListener;

	public CommentDetailAdapter(Context context){
		mContext = context;
		nameClickListener = new NameClickListener();
    }
	
	public CommentDetailAdapter(Activity context,List<CommentItem> datasource){
		mContext = context;
		this.datasource = datasource;
		nameClickListener = new NameClickListener();
	}
	
	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setDatasource(List<CommentItem> datasource) {
		this.datasource = datasource;
   }
	
	public List<CommentItem> getDatasource(){
		return datasource;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.adapter_item_comment_detail, null);
		}
		
		final ImageView iv_tip = ViewHolder.get(convertView, R.id.iv_tip);
		final RoundedImageView riv_head = ViewHolder.get(convertView, R.id.riv_head);
		TextView tv_user = ViewHolder.get(convertView, R.id.tv_user);
		TextView tv_reply = ViewHolder.get(convertView, R.id.tv_reply);
		TextView tv_reply_user = ViewHolder.get(convertView, R.id.tv_reply_user);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		StaticRichTextView srtv_content = ViewHolder.get(convertView, R.id.srtv_content);
		
		 String toReplyName = "";
		//得到评论相关的数据，并传递给布局
		final CommentItem bean = datasource.get(position);
		// The reply label appears only when the comment has a target user id; if the target
		// nickname is empty, the label stays hidden anyway.
		if(!TextUtils.isEmpty(bean.to_user_id)){
			toReplyName = bean.to_nickname;
		}
		
		tv_user.setText(bean.nickname);
		tv_user.setOnClickListener(nameClickListener);
		// The tag carries the user id that NameClickListener needs, because one listener serves
		// every row.
		tv_user.setTag(bean.user_id);
	//得到相应回复楼的人名
		if(TextUtils.isEmpty(toReplyName)){
			tv_reply.setVisibility(View.GONE);
			tv_reply_user.setVisibility(View.GONE);
		}else{
			tv_reply.setVisibility(View.VISIBLE);
			tv_reply_user.setVisibility(View.VISIBLE);
			tv_reply_user.setText(toReplyName);
			tv_reply_user.setOnClickListener(nameClickListener);
			tv_reply_user.setTag(bean.to_user_id);
		}		
		
		//得到评论时间
		tv_time.setText(getShowTime(bean.creatime));
		// Set in both branches so a recycled first-row view does not carry the tip icon into other
		// positions.
		if(position == 0){
			iv_tip.setVisibility(View.VISIBLE);
		}else{
			iv_tip.setVisibility(View.INVISIBLE);
		}
		//得到评论的内容
		String faceText = FaceHelper.getFaceText(bean.content);
		srtv_content.setText(faceText);
		//得到头像
		ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(bean.avatar), riv_head, MyApplication.getInstance().getHeadOptions());
		return convertView;
	}

	@Override
	public int getCount() {
		return datasource !=null ? datasource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datasource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 点击跳转用户个人中心页
	 */
	private void gotoUserCircle(String user_id,String nickname,String avatar){
		Intent intent = new Intent(mContext, UserCircleActivity.class);
		intent.putExtra("user_id", user_id);
		if(!TextUtils.isEmpty(nickname)){
			intent.putExtra("nickname", nickname);
		}
		if(!TextUtils.isEmpty(avatar)){
			intent.putExtra("avatar", avatar);
		}
		mContext.startActivity(intent);
	}
	
	/**
	 * The text is expected to hold a numeric long; any text that fails to parse or format yields
	 * "".
	 */
	public static String getShowTime(String dateStr){
		DateUtil.parseDate(dateStr);
		String s = "";
		try {
			long time = Long.parseLong(dateStr);
			s = DateUtil.getDanceCircleShowTime(time);
		} catch (Exception e) {
		}

		return s;
	}
	
	//用户中心的点击事件监听处理
	class NameClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Reads the user id string set as the tag when the row was bound, and passes only that
			// id.
			String userid = (String) v.getTag();
			gotoUserCircle(userid,null,null);
		}
	}
}
