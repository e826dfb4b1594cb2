/*
 * Shows pending member applications, each row with a round avatar, a nickname and refuse/agree
 * buttons, and sends the chosen reply to the server. getView tags both buttons with the row
 * position, and one shared click listener reads that tag back to find the entry in datas. The
 * reply goes through the social engine with a callback that holds that entry. On a successful or
 * "3"-coded reply the callback removes the entry, asks a hosting InviteTeamMemberActivity to
 * update its UI, and redraws the list.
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
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.ApplyListEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 邀请加入社团
 */
public class InviteTeamMemberAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ApplyListEntity.ApplyItem> datas;
    /**
     * One listener instance serves both buttons of every row; it tells the buttons apart by view
     * id and finds the row by the view's tag.
     */
    private OperateClickListener operateClickListener;
    private Context mContext;

    public InviteTeamMemberAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        operateClickListener = new OperateClickListener();
        mContext = context;
    }

    public List<ApplyListEntity.ApplyItem> getDatas() {
        return datas;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so entries removed after a reply are
     * also gone from the caller's list.
     */
    public void setDatas(List<ApplyListEntity.ApplyItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row before data has been
        // set.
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
        TextView tv_refuse = null;
        TextView tv_agree = null;
        ApplyListEntity.ApplyItem applyItem = datas.get(position);
        L.d("convertView:" + convertView);
        // Only a newly inflated row gets the click listener; a recycled row already has it, so
        // below the buttons are only looked up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_invite_team_member_operate, null);
            tv_refuse = ViewHolder.get(convertView, R.id.tv_refuse);
            tv_agree = ViewHolder.get(convertView, R.id.tv_agree);
            tv_refuse.setOnClickListener(operateClickListener);
            tv_agree.setOnClickListener(operateClickListener);
        }
        TextView tv_nick_name = ViewHolder.get(convertView, R.id.tv_nick_name);
        if (tv_refuse == null) {
            tv_refuse = ViewHolder.get(convertView, R.id.tv_refuse);
        }
        if (tv_agree == null) {
            tv_agree = ViewHolder.get(convertView, R.id.tv_agree);
        }
        // The tags must be reset on every bind because a recycled row may have shown another
        // position; the click handler reads them to pick the entry.
        tv_refuse.setTag(position);
        tv_agree.setTag(position);
        tv_nick_name.setText(applyItem.nick_name);
        RoundedImageView riv_head = ViewHolder.get(convertView, R.id.riv_head);
        // The avatar address is passed through UrlUtils.parseMyUrl before loading, and the
        // app-wide head image options supply the placeholders and caching.
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(applyItem.avatar_address), riv_head, MyApplication.getInstance().getHeadOptions());
        return convertView;
    }

    class OperateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_refuse:
                case R.id.tv_agree:
                    // The tag was stored as an int in getView, so this cast unboxes it back to the
                    // row's position.
                    int position = (int) v.getTag();
                    // The callback keeps the clicked entry so the reply removes that same entry,
                    // wherever earlier replies have moved it.
                    ApplyListEntity.ApplyItem applyItem = datas.get(position);
                    ApplyCallBack callBack = new ApplyCallBack(applyItem);
                    List<String> applyIds = new ArrayList<>();
                    applyIds.add(applyItem.apply_id);
                    // Refuse sends status "2" and agree sends "3"; both requests carry a
                    // one-element id list and a callback bound to the clicked entry.
                    if (R.id.tv_refuse == v.getId()) {
                        RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(callBack, applyIds, "2");
                    } else if (R.id.tv_agree == v.getId()) {
                        RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(callBack, applyIds, "3");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class ApplyCallBack implements OnRequestCallBack {
        private ApplyListEntity.ApplyItem applyItem;

        public ApplyCallBack(ApplyListEntity.ApplyItem applyItem) {
            this.applyItem = applyItem;
        }

        @Override
        public void onFailure(int reqId, String error) {
            // A failed request only shows a network error toast; the entry stays in the list and
            // the rows are not redrawn.
            ToastUtil.showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onSuccess(int reqId, String result, Object data) throws JSONException {
            if (data != null) {
                MapEntity entity = (MapEntity) data;
                // A reply counts as done when the entity reports success or its code is "3"; any
                // other code shows the server's message and leaves the list as it is.
                if (entity.isSuccess() || "3".equals(entity.code)) {
                    // An entry already removed by an earlier reply is not in the list any more.
                    if(datas!=null){
                        datas.remove(applyItem);
                    }
                    // Only an InviteTeamMemberActivity host is told to refresh its own views; any
                    // other host just sees the list redraw.
                    if(mContext instanceof InviteTeamMemberActivity){
                        ((InviteTeamMemberActivity) mContext).updateUI();
                    }
                    // Needed because the entry was removed from datas in place, and the list view
                    // would otherwise keep drawing the old count.
                    notifyDataSetChanged();
                } else {
                    ToastUtil.showToastShort(mContext, entity.msg);
                }
            }
        }
    }
}
