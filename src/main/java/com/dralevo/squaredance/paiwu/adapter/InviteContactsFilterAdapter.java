/*
 * Backs a list of phone contacts filtered by a search string, showing each name and number with
 * the first match of the filter tinted. getItemViewType splits rows into two layouts: registered
 * contacts (userid set) with a positive group_status get a read-only status label, and all others
 * get an operate button. A click opens InviteMobileJoinTeamActivity for unregistered numbers, or
 * sends a member-add request for groupId. A successful reply marks that contact invited in datas
 * and refreshes, so the row switches to the status layout.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.InviteMobileJoinTeamActivity;
import com.dralevo.squaredance.paiwu.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.paiwu.bean.DanceContact;
import com.dralevo.squaredance.paiwu.data.Constants;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InviteContactsFilterAdapter extends BaseAdapter {
    /**
     * Row layout codes returned by getItemViewType; with getViewTypeCount of 2 they must stay 0
     * and 1 for ListView recycling.
     */
    private static final int VIEW_TYPE_STATUS = 0;
    private static final int VIEW_TYPE_OPERATE = 1;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DanceContact> datas;
    /**
     * One listener instance is shared by every operate button; it finds its row through the
     * tag_position tag set in getView.
     */
    OperateClickListener operateClickListener;
    private String groupId;
    /**
     * Search text highlighted in rows; null or empty means no highlight.
     */
    private String filter;
    int filterColor = 0xff84aa47;
    public InviteContactsFilterAdapter(Context context, String groupId){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        operateClickListener = new OperateClickListener();
        this.groupId = groupId;
    }

    public List<DanceContact> getDatas() {
        return datas;
    }

    public void setDatas(List<DanceContact> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Only stores the text; visible rows show the new highlight after the next redraw, such as
     * setDatas or notifyDataSetChanged.
     */
    public void setFilter(String filter){
        this.filter = filter;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Example: userid "u1" with group_status 0 gives VIEW_TYPE_OPERATE, and with any value above 0
     * gives VIEW_TYPE_STATUS; an empty userid always gives VIEW_TYPE_OPERATE.
     */
    @Override
    public int getItemViewType(int position) {
        DanceContact danceContact = datas.get(position);
        // 有userid且已邀请或已在舞队时只显示状态
        return !TextUtils.isEmpty(danceContact.userid) && danceContact.group_status > 0 ? VIEW_TYPE_STATUS : VIEW_TYPE_OPERATE;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because the view types are overridden, ListView passes back a convertView of the
        // matching type only, so a recycled view already has the right layout and listener.
        int type = getItemViewType(position);
        TextView tv_operate = null;
        TextView tv_status = null;
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_STATUS:
                    convertView = mInflater.inflate(R.layout.adapter_invite_filter_contact_status, null);
                    tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                    break;
                case VIEW_TYPE_OPERATE:
                    convertView = mInflater.inflate(R.layout.adapter_invite_filter_contact_operate, null);
                    tv_operate = ViewHolder.get(convertView, R.id.tv_operate);
                    tv_operate.setOnClickListener(operateClickListener);
                    break;
            }
        }

        TextView tv_nick = ViewHolder.get(convertView, R.id.tv_nick);
        TextView tv_mobile = ViewHolder.get(convertView, R.id.tv_mobile);
        RoundedImageView riv_head = ViewHolder.get(convertView, R.id.riv_head);
        // On a recycled view neither local was set above, so both are looked up again; only the
        // one matching the type is used below.
        if(tv_operate == null) {
            tv_operate = ViewHolder.get(convertView, R.id.tv_operate);
        }
        if(tv_status == null){
            tv_status = ViewHolder.get(convertView,R.id.tv_status);
        }
        DanceContact danceContact = datas.get(position);
        // Name and number both go through processColor, so the filter may match either field.
        tv_nick.setText(processColor(danceContact.displayName, filter));
        tv_mobile.setText(processColor(danceContact.phoneNumber, filter));
        if (type == VIEW_TYPE_OPERATE) {
            if(TextUtils.isEmpty(danceContact.userid)) {
                tv_operate.setText("邀请加入app");
            }else {
                tv_operate.setText("邀请加入舞队");
            }
            // The position tag is reset on each bind because recycled rows change position; the
            // click listener reads it back as an Integer.
            tv_operate.setTag(R.id.tag_position,position);
        } else {
            // Any positive group_status other than GROUP_STATUS_INVITED is shown as already in the
            // team.
            if(danceContact.group_status == Constants.GROUP_STATUS_INVITED) {
                tv_status.setText("已邀请");
            }else{
                tv_status.setText("已在舞队");
            }
        }
        // Avatar: a phone icon for unregistered numbers, a default head for registered users
        // without an avatar URL, else the URL loaded through ImageLoader with the app's head
        // options.
        if(TextUtils.isEmpty(danceContact.userid)){
            riv_head.setImageResource(R.mipmap.icon_head_phone);
        }else {
            if(TextUtils.isEmpty(danceContact.avatar)) {
                riv_head.setImageResource(R.mipmap.icon_default_head);
            }else{
                ImageLoader.getInstance().displayImage(danceContact.avatar,riv_head, MyApplication.getInstance().getHeadOptions());
            }
        }
        return convertView;
    }

    /**
     * Colors only the first, case-sensitive occurrence of filter. Example: str "13800001111" with
     * filter "0000" gives start 3 and a span over indices 3 to 7. A null str becomes empty text; a
     * null, empty or unmatched filter adds no span.
     */
    SpannableString processColor(String str, String filter) {
        if (str == null) {
            str = "";
        }
        SpannableString span = new SpannableString(str);
        if (filter != null && filter.length() > 0) {
            int start = str.indexOf(filter);
            if (start >= 0) {
                CharacterStyle colorSpan = new ForegroundColorSpan(filterColor);
                span.setSpan(colorSpan, start, start + filter.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return span;
    }

    class OperateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(datas == null || datas.size() == 0) return;
            int position = (Integer)v.getTag(R.id.tag_position);
            DanceContact danceContact = datas.get(position);
            // Unregistered numbers open an invite screen with number, name and team id as extras;
            // registered users are invited directly with a one-element user id list.
            if(TextUtils.isEmpty(danceContact.userid)){
                Intent intent = new Intent(mContext, InviteMobileJoinTeamActivity.class);
                intent.putExtra("mobile",danceContact.phoneNumber);
                intent.putExtra("nickname",danceContact.displayName);
                intent.putExtra("team_id",groupId);
                mContext.startActivity(intent);
            }else {
                List<String> lists = new ArrayList<>();
                lists.add(danceContact.userid);
                InviteCallBack callBack = new InviteCallBack(danceContact);
                RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callBack, lists, groupId, null);
            }
        }
    }

    class InviteCallBack implements OnRequestCallBack {
        private DanceContact contact;
        public InviteCallBack(DanceContact contact){
            this.contact = contact;
        }
        @Override
        public void onFailure(int reqId, String error) {
            // A failure only shows a network error toast; the contact keeps its status and can be
            // invited again.
            ToastUtil.showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onSuccess(int reqId, String result, Object data) throws JSONException {
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                // Code "7" is handled the same as success: the user id is recorded through
                // InviteTeamMemberActivity.addInvite; any other reply shows the server's msg.
                if ((baseEntity.isSuccess() || "7".equals(baseEntity.code))) {
                    InviteTeamMemberActivity.addInvite(contact.userid);
                    // The contact and the list are updated only while the hosting Activity is not
                    // finishing; addInvite above runs regardless.
                    if(mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
                        contact.group_status = Constants.GROUP_STATUS_INVITED;
                        notifyDataSetChanged();
                    }
                }else {
                    ToastUtil.showToastShort(mContext, baseEntity.msg);
                }
            }
        }
    }
}
