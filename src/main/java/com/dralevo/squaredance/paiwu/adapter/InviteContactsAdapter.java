/*
 * Lists phone contacts that can be invited to the team given by groupId. A contact with a userid
 * and a positive group_status gets a status row, and every other contact gets a row with an invite
 * button. All buttons share one OperateClickListener, which reads the row position from a tag set
 * in getView. Contacts without a userid go to InviteMobileJoinTeamActivity, while the others are
 * sent in a member-add request whose InviteCallBack marks the contact invited and refreshes the
 * list. Section and letter headers come from comparing each contact with the one before it.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

public class InviteContactsAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_STATUS = 0;  //已邀请或已在舞队
    private static final int VIEW_TYPE_OPERATE = 1; //需要邀请

    private Context mContext;
    private List<DanceContact> datas;
    private LayoutInflater mInflater;
    /**
     * One instance serves every button and finds its contact through the tag_position that getView
     * sets on each bind.
     */
    OperateClickListener operateClickListener;
    /**
     * Sent as the team_id extra and as the team of the member-add request.
     */
    private String groupId;

    public InviteContactsAdapter(Context context, String groupId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        operateClickListener = new OperateClickListener();
        this.groupId = groupId;
    }

    /**
     * Returns the list the adapter holds, so changes made to it show after the next refresh.
     */
    public List<DanceContact> getDatas() {
        return datas;
    }

    /**
     * Keeps the given list itself; a null list shows no rows because getCount then returns 0.
     */
    public void setDatas(List<DanceContact> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        DanceContact danceContact = datas.get(position);
        // Example: userid "u1" with group_status 0 gets the operate row, and an empty userid
        // always gets it whatever the status.
        return !TextUtils.isEmpty(danceContact.userid) && danceContact.group_status > 0 ? VIEW_TYPE_STATUS : VIEW_TYPE_OPERATE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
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
        // Inflates only when nothing is recycled; the two layouts are separate view types, so a
        // recycled view already matches this row's type.
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_OPERATE:
                    convertView = mInflater.inflate(R.layout.adapter_invite_contact_operate, null);
                    tv_operate = ViewHolder.get(convertView, R.id.tv_operate);
                    // The listener is attached once, at inflation; later binds only update the
                    // button's tag.
                    tv_operate.setOnClickListener(operateClickListener);
                    break;
                case VIEW_TYPE_STATUS:
                    convertView = mInflater.inflate(R.layout.adapter_invite_contact_status, null);
                    tv_status = ViewHolder.get(convertView, R.id.tv_status);
                    break;
            }
        }
        TextView tv_group = ViewHolder.get(convertView, R.id.tv_group);
        TextView tv_nick = ViewHolder.get(convertView, R.id.tv_nick);
        TextView tv_mobile = ViewHolder.get(convertView, R.id.tv_mobile);
        RoundedImageView riv_head = ViewHolder.get(convertView, R.id.riv_head);
        TextView tv_alpha = ViewHolder.get(convertView, R.id.tv_alpha);

        // For a recycled view both locals are still null, so both are looked up again; only the
        // one that matches the row type is used below.
        if (tv_operate == null) {
            tv_operate = ViewHolder.get(convertView, R.id.tv_operate);
        }
        if (tv_status == null) {
            tv_status = ViewHolder.get(convertView, R.id.tv_status);
        }

        DanceContact contact = datas.get(position);

        tv_nick.setText(contact.displayName);
        tv_mobile.setText(contact.phoneNumber);

        if (type == VIEW_TYPE_OPERATE) {
            if (TextUtils.isEmpty(contact.userid)) {
                tv_operate.setText("邀请加入app");
            } else {
                tv_operate.setText("邀请加入舞队");
            }
            // Rewritten on every bind so that a recycled button reports its current position to
            // the shared listener.
            tv_operate.setTag(R.id.tag_position, position);
        } else {
            // Only GROUP_STATUS_INVITED shows the invited text; any other status on a status row
            // shows the in-team text.
            if (contact.group_status == Constants.GROUP_STATUS_INVITED) {
                tv_status.setText("已邀请");
            } else {
                tv_status.setText("已在舞队");
            }
        }

        // A contact with no userid gets the phone icon, one with a userid but no avatar gets the
        // default head, and otherwise the avatar is loaded with the head options.
        if (TextUtils.isEmpty(contact.userid)) {
            riv_head.setImageResource(R.mipmap.icon_head_phone);
        } else if (TextUtils.isEmpty(contact.avatar)) {
            riv_head.setImageResource(R.mipmap.icon_default_head);
        } else {
            ImageLoader.getInstance().displayImage(contact.avatar, riv_head, MyApplication.getInstance().getHeadOptions());
        }

        // firstSpell must be non-null and non-empty here and also for the previous contact.
        String alpha = contact.firstSpell.substring(0, 1);
        // Example: A and B have userids, while C, D and E have none and their firstSpell start
        // with l, l and w. A shows only the section header, B shows nothing, C shows the section
        // header and l, D shows nothing, and E shows w. A contact with a userid after position 0
        // never gets a header.
        if (position == 0) {
            //显示 已加入app 或 邀请加入app
            tv_group.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(contact.userid)) {
                tv_alpha.setVisibility(View.VISIBLE);
            } else {
                tv_alpha.setVisibility(View.GONE);
            }
        } else {
            DanceContact lastContact = datas.get(position - 1);
            String lastAlpha = lastContact.firstSpell.substring(0, 1);
            String lastUserid = lastContact.userid;
            if (TextUtils.isEmpty(contact.userid)) {
                if (TextUtils.isEmpty(lastUserid)) {
                    tv_group.setVisibility(View.GONE);
                    if (alpha.equals(lastAlpha)) {
                        tv_alpha.setVisibility(View.GONE);
                    } else {
                        tv_alpha.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_group.setVisibility(View.VISIBLE);
                    tv_alpha.setVisibility(View.VISIBLE);
                }
            } else {
                tv_group.setVisibility(View.GONE);
                tv_alpha.setVisibility(View.GONE);
            }
        }
        // The header text follows this row's own userid: one text when it is empty and another
        // when it is set.
        if (tv_group.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(contact.userid)) {
                tv_group.setText("邀请加入app");
            } else {
                tv_group.setText("已加入app");
            }
        }
        if (tv_alpha.getVisibility() == View.VISIBLE) {
            tv_alpha.setText(alpha);
        }
        return convertView;
    }

    class OperateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag was written in getView, so this is the position last bound to this button.
            int position = (int) v.getTag(R.id.tag_position);
            DanceContact danceContact = datas.get(position);
            if (TextUtils.isEmpty(danceContact.userid)) {
                //邀请加入APP
                Intent intent = new Intent(mContext, InviteMobileJoinTeamActivity.class);
                intent.putExtra("mobile", danceContact.phoneNumber);
                intent.putExtra("nickname", danceContact.displayName);
                intent.putExtra("team_id", groupId);
                mContext.startActivity(intent);
            } else {
                //邀请加入舞队
                List<String> lists = new ArrayList<>();
                lists.add(danceContact.userid);
                InviteCallBack callBack = new InviteCallBack(danceContact);
                // Sends a one-element list that holds the contact's userid for groupId.
                RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callBack, lists, groupId, null);
            }
        }
    }

    class InviteCallBack implements OnRequestCallBack {

        /**
         * Held so that the result updates this contact object even if the list has scrolled or
         * been rebound since the request.
         */
        private DanceContact contact;

        public InviteCallBack(DanceContact contact) {
            this.contact = contact;
        }

        @Override
        public void onFailure(int reqId, String error) {
            // Every failure shows the same network-error toast, and the error string is not shown.
            ToastUtil.showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onSuccess(int reqId, String result, Object data) throws JSONException {
            // Null data ends the callback without any message.
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                // Code "7" is handled the same way as success.
                if (baseEntity.isSuccess() || "7".equals(baseEntity.code)) {
                    // Recorded through InviteTeamMemberActivity even when the screen is finishing;
                    // only the row update below is skipped in that case.
                    InviteTeamMemberActivity.addInvite(contact.userid);
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        // The next bind reads group_status again, so the row's type and text
                        // follow the new value.
                        contact.group_status = Constants.GROUP_STATUS_INVITED;
                        notifyDataSetChanged();
                    }
                } else {
                    // Any other result shows the server's msg as a toast.
                    ToastUtil.showToastShort(mContext, baseEntity.msg);
                }

            }
        }
    }


}
