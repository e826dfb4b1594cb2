/*
 * Backs a list of nearby users that can be invited into the team set by setGroupId. Each row is a
 * status row when the user is already invited or joined, otherwise an operate row whose button
 * sends a member-add request. The button carries its item as tag, so the request callback updates
 * that same item in datas and the refresh moves the row to the status layout.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.paiwu.data.Constants;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.NearUserListEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InviteNearUserAdapter extends BaseAdapter {
    /**
     * Label texts; OPER_DESC_INVITE is also compared with the button text in ApplyClickListener,
     * so both uses must stay equal.
     */
    final String STATUS_JOINED = "已加入";
    final String STATUS_INVITED = "已邀请";
    final String OPER_DESC_INVITE = "邀请";
    private static final int VIEW_TYPE_STATUS = 0;
    private static final int VIEW_TYPE_OPERATE = 1;
    private LayoutInflater mInflater;
    private List<NearUserListEntity.NearUserItem> datas;
    ApplyClickListener applyClickListener;
    /**
     * Team id sent with every invite; it stays null until setGroupId is called, and is then passed
     * as null to requestMemberAdd.
     */
    private String groupId;

    public InviteNearUserAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        applyClickListener = new ApplyClickListener();
    }

    public List<NearUserListEntity.NearUserItem> getDatas() {
        return datas;
    }

    public void setDatas(List<NearUserListEntity.NearUserItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setGroupId(String groupId){
        this.groupId = groupId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only GROUP_STATUS_INVITED and GROUP_STATUS_JOINED map to the status layout; any other
     * group_status value shows the invite button.
     */
    @Override
    public int getItemViewType(int position) {
        NearUserListEntity.NearUserItem nearUserItem = datas.get(position);
        /** 已邀请 */
        if(nearUserItem.group_status == Constants.GROUP_STATUS_INVITED){
            return VIEW_TYPE_STATUS;
        /** 已加入 */
        }else if(nearUserItem.group_status == Constants.GROUP_STATUS_JOINED){
            return VIEW_TYPE_STATUS;
        }else {
            return VIEW_TYPE_OPERATE;
        }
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
        int type = getItemViewType(position);
        TextView tv_operate = null;
        TextView tv_status = null;
        // A row is inflated only when no recycled view is given; the click listener is attached at
        // inflation and kept on reuse.
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_STATUS:
                    convertView = mInflater.inflate(R.layout.adapter_invite_near_user_status, null);
                    break;
                case VIEW_TYPE_OPERATE:
                    convertView = mInflater.inflate(R.layout.adapter_invite_near_user_operate, null);
                    tv_operate = ViewHolder.get(convertView, R.id.tv_operate);
                    tv_operate.setOnClickListener(applyClickListener);
                    break;
            }
        }

        RoundedImageView riv_head = ViewHolder.get(convertView, R.id.riv_head);
        TextView tv_nick_name = ViewHolder.get(convertView, R.id.tv_nick_name);
        // Each local is looked up only for the layout that holds that view, leaving the other null
        // so the null checks below pick the branch.
        if (type == VIEW_TYPE_STATUS) {
            tv_status = ViewHolder.get(convertView, R.id.tv_status);
        }
        if(tv_operate == null && type == VIEW_TYPE_OPERATE) {
            tv_operate = ViewHolder.get(convertView, R.id.tv_operate);
        }
        NearUserListEntity.NearUserItem nearUserItem = datas.get(position);
        tv_nick_name.setText(nearUserItem.nick_name);
        // Every row, status rows included, loads its avatar after passing avatar_address through
        // UrlUtils.parseMyUrl.
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(nearUserItem.avatar_address), riv_head, MyApplication.getInstance().getHeadOptions());
        if(tv_status != null) {
            if(nearUserItem.group_status == Constants.GROUP_STATUS_JOINED) {
                tv_status.setText(STATUS_JOINED);
            }else if(nearUserItem.group_status == Constants.GROUP_STATUS_INVITED){
                tv_status.setText(STATUS_INVITED);
            }
        }
        if(tv_operate != null) {
            tv_operate.setText(OPER_DESC_INVITE);
            // The tag holds the item object rather than the position, so a click reaches the item
            // bound to that row most recently.
            tv_operate.setTag(nearUserItem);
        }
        return convertView;
    }

    class ApplyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            NearUserListEntity.NearUserItem nearUserItem = (NearUserListEntity.NearUserItem)v.getTag();
            // getView sets this text to OPER_DESC_INVITE on every operate bind, so the request is
            // sent for those rows.
            if (OPER_DESC_INVITE.equals(((TextView) v).getText().toString())) {
                List<String> userids = new ArrayList<>();
                userids.add(nearUserItem.user_id);
                InviteCallback callback = new InviteCallback(nearUserItem);
                RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callback, userids, groupId, null);
            }
        }

    }

    class InviteCallback implements OnRequestCallBack{
        private NearUserListEntity.NearUserItem item;
        public InviteCallback(NearUserListEntity.NearUserItem item){
            this.item = item;
        }
        @Override
        public void onFailure(int reqId, String error) {}

        @Override
        public void onSuccess(int reqId, String result, Object data) throws JSONException {
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                // Code "7" counts as success too; the item is recorded with addInvite and set to
                // GROUP_STATUS_INVITED, so getItemViewType then returns VIEW_TYPE_STATUS for it.
                if ((baseEntity.isSuccess() || "7".equals(baseEntity.code))) {
                    InviteTeamMemberActivity.addInvite(item.user_id);
                    item.group_status = Constants.GROUP_STATUS_INVITED;
                    notifyDataSetChanged();
                }
            }
        }
    }
}
