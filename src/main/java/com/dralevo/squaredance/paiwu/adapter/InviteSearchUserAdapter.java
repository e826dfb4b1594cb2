/*
 * Backs the list of users found by a search, each of which can be invited into the team given to
 * setGroupId. It reuses the near-user row layouts: invited or joined users get a status label,
 * others an invite button. Clicking the button posts a member-add request for that one user; on a
 * successful reply the callback flips the tagged item to invited and refreshes, turning its row
 * into a status row.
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
import com.dralevo.squaredance.paiwu.entity.SearchUserListEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InviteSearchUserAdapter extends BaseAdapter {
    /**
     * STATUS_* texts fill the status label; OPER_DESC_INVITE is both the button text and the value
     * the click handler tests for.
     */
    final String STATUS_JOINED = "已加入";
    final String STATUS_INVITED = "已邀请";
    final String OPER_DESC_INVITE = "邀请";
    private static final int VIEW_TYPE_STATUS = 0;
    private static final int VIEW_TYPE_OPERATE = 1;
    private LayoutInflater mInflater;
    /**
     * These items are the same objects the button tags point to, so changes made by InviteCallback
     * show on the next redraw.
     */
    private List<SearchUserListEntity.SearchUserItem> datas;
    ApplyClickListener applyClickListener;
    /**
     * Null until setGroupId runs; each invite request sends this value, so set it before the list
     * can be clicked.
     */
    private String groupId;

    public InviteSearchUserAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        applyClickListener = new ApplyClickListener();
    }

    public List<SearchUserListEntity.SearchUserItem> getDatas() {
        return datas;
    }

    public void setDatas(List<SearchUserListEntity.SearchUserItem> datas) {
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
     * Example: group_status equal to GROUP_STATUS_JOINED gives VIEW_TYPE_STATUS; a value matching
     * neither constant gives VIEW_TYPE_OPERATE.
     */
    @Override
    public int getItemViewType(int position) {
        SearchUserListEntity.SearchUserItem searchUserItem = datas.get(position);
        /** 已邀请 */
        if(searchUserItem.group_status == Constants.GROUP_STATUS_INVITED){
            return VIEW_TYPE_STATUS;
            /** 已加入 */
        }else if(searchUserItem.group_status == Constants.GROUP_STATUS_JOINED){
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
        // The type decides both which layout is inflated and which of tv_status and tv_operate is
        // filled; ListView only recycles views of the matching type.
        int type = getItemViewType(position);
        TextView tv_operate = null;
        TextView tv_status = null;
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
        if (type == VIEW_TYPE_STATUS) {
            tv_status = ViewHolder.get(convertView, R.id.tv_status);
        }
        // A recycled operate row skipped the switch above, so its button is fetched here; it
        // already has the listener.
        if(tv_operate == null && type == VIEW_TYPE_OPERATE) {
            tv_operate = ViewHolder.get(convertView, R.id.tv_operate);
        }
        SearchUserListEntity.SearchUserItem searchUserItem = datas.get(position);
        tv_nick_name.setText(searchUserItem.nick_name);
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(searchUserItem.avatar_address), riv_head, MyApplication.getInstance().getHeadOptions());
        // Only status rows have tv_status, and getItemViewType gives that type only for JOINED or
        // INVITED.
        if(tv_status != null) {
            if(searchUserItem.group_status == Constants.GROUP_STATUS_JOINED) {
                tv_status.setText(STATUS_JOINED);
            }else if(searchUserItem.group_status == Constants.GROUP_STATUS_INVITED){
                tv_status.setText(STATUS_INVITED);
            }
        }
        if(tv_operate != null) {
            tv_operate.setText(OPER_DESC_INVITE);
            tv_operate.setTag(searchUserItem);
        }
        return convertView;
    }

    class ApplyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            SearchUserListEntity.SearchUserItem searchUserItem = (SearchUserListEntity.SearchUserItem)v.getTag();
            // The request is sent only while the button shows OPER_DESC_INVITE, which getView sets
            // on every operate bind.
            if (OPER_DESC_INVITE.equals(((TextView) v).getText().toString())) {
                List<String> userids = new ArrayList<>();
                userids.add(searchUserItem.user_id);
                InviteCallback callback = new InviteCallback(searchUserItem);
                RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callback, userids, groupId, null);
            }
        }
    }

    class InviteCallback implements OnRequestCallBack {
        private SearchUserListEntity.SearchUserItem item;
        public InviteCallback(SearchUserListEntity.SearchUserItem item){
            this.item = item;
        }
        @Override
        public void onFailure(int reqId, String error) {}

        @Override
        public void onSuccess(int reqId, String result, Object data) throws JSONException {
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                // Besides isSuccess, code "7" is taken as success; other replies and a null data
                // leave the item unchanged.
                if ((baseEntity.isSuccess() || "7".equals(baseEntity.code))) {
                    InviteTeamMemberActivity.addInvite(item.user_id);
                    // After this change getItemViewType returns VIEW_TYPE_STATUS for the item, so
                    // its row redraws with STATUS_INVITED.
                    item.group_status = Constants.GROUP_STATUS_INVITED;
                    notifyDataSetChanged();
                }
            }
        }
    }
}
