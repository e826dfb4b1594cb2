/*
 * Lists teams from a search result. Each row shows the team picture, the team name formatted with
 * the current search text, and either a disabled status label (already applied or already joined)
 * or an apply button. Tapping the apply button sends a member-add request for the logged-in user's
 * uid to that team's group_id. ClickStatusCallBack then updates the tapped item's group_status and
 * refreshes the list, so the row switches to the status layout. The button's tag carries the row's
 * item from getView to the shared click listener.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.SearchTeamActivity;
import com.dralevo.squaredance.paiwu.data.Constants;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.SearchTeamEntity;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DanceTeamListAdapter extends BaseAdapter {
    private static final String TAG = "DanceTeamListAdapter";
    private List<SearchTeamEntity.SearchTeamItem> datas;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * One listener instance is shared by all apply buttons; it finds its row's item through the
     * button's tag.
     */
    ApplyClickListener listener;
    /**
     * Passed to Utils.processColor with each team name. It stays null until setSearchText is
     * called.
     */
    private String searchText;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    private static final int view_type_status = 0;
    private static final int view_type_operate = 1;

    /**
     * onClick compares the button text against this constant, so the text set in getView and this
     * check must stay equal.
     */
    final String OPER_DESC_INVITE= "申请加入";
    final String STATUS_INVITED= "已经申请";
    final String STATUS_JOINED = "已经加入";

    public DanceTeamListAdapter(List<SearchTeamEntity.SearchTeamItem> datas, Context context) {
        this.datas = datas;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        listener = new ApplyClickListener();
    }
    public void setDatas(List<SearchTeamEntity.SearchTeamItem> datas) {
        this.datas = datas;
        // Same as notifyDataSetChanged. The new list must be non-null, since getCount calls size
        // on it.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SearchTeamEntity.SearchTeamItem item = datas.get(position);
        int type = view_type_operate;
        // Applied and joined teams both get the status layout; any other group_status value gets
        // the apply button.
        if (item.group_status == Constants.GROUP_STATUS_APPLY) {
            type = view_type_status;
        }else if (item.group_status == Constants.GROUP_STATUS_JOINED) {
            type = view_type_status;
        }
        return type;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        TextView tv_join_operate =null;
        TextView tv_status = null;
        // The click listener is attached only when an operate row is first inflated. A recycled
        // operate row keeps the listener it already has, because the list hands back only views of
        // the same type.
        if (convertView == null) {
            switch (itemViewType) {
                case view_type_status:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_dance_team_list2, null);

                    break;
                case view_type_operate:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_dance_team_list_adapter, null);

                     tv_join_operate = ViewHolder.get(convertView, R.id.tv_join_operate);
                    tv_join_operate.setOnClickListener(listener);
                    break;
            }
        }

        ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        TextView tv_group_name = ViewHolder.get(convertView, R.id.tv_group_name);
         // The views are looked up again after the switch because a recycled convertView skips the
         // inflate block, leaving both locals null.
         if (itemViewType == view_type_status) {
             tv_status = ViewHolder.get(convertView, R.id.tv_status);
        }
        if (itemViewType == view_type_operate) {
           tv_join_operate = ViewHolder.get(convertView, R.id.tv_join_operate);
        }
        SearchTeamEntity.SearchTeamItem item = datas.get(position);
        DisplayImageOptions imageOptions = MyApplication.getInstance().getImageOptions();

        ImageLoader.getInstance().displayImage(item.group_pic, iv_icon, imageOptions);

        tv_group_name.setText(Utils.processColor(item.group_name,searchText));
        if (tv_status != null) {

            // Status rows only come from APPLY or JOINED, so one of these two branches always sets
            // the text.
            if (item.group_status == Constants.GROUP_STATUS_JOINED) {
                tv_status.setText(STATUS_JOINED);
                tv_status.setEnabled(false);
            }else if (item.group_status == Constants.GROUP_STATUS_APPLY){
                tv_status.setText(STATUS_INVITED);
                tv_status.setEnabled(false);
            }
        }
        if (tv_join_operate != null) {

            tv_join_operate.setText(OPER_DESC_INVITE);
            // Re-tagging on every bind keeps a recycled button pointing at its current row's item,
            // not the item it was first created for.
            tv_join_operate.setTag(item);
        }
        return convertView;
    }

    class ApplyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            SearchTeamEntity.SearchTeamItem item = (SearchTeamEntity.SearchTeamItem) v.getTag();
            // Only a button still showing the apply text sends a request.
            if (OPER_DESC_INVITE.equals(((TextView)v).getText().toString())){
                ArrayList<String> list_id = new ArrayList<>();
                list_id.add(SPEngine.getSPEngine().getUserInfo().getUid());
                // The callback keeps the item itself, so the reply updates the right team even if
                // the row was rebound in the meantime.
                ClickStatusCallBack callBack = new ClickStatusCallBack(item);
                RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callBack,list_id,item.group_id,null);
            }
        }
    }
    class ClickStatusCallBack implements OnRequestCallBack{
        private SearchTeamEntity.SearchTeamItem item;
        public ClickStatusCallBack(SearchTeamEntity.SearchTeamItem item) {
            this.item = item;
        }

        @Override
        public void onFailure(int reqId, String error) {
            // Any request failure shows the generic network-error toast and leaves the item
            // unchanged, so the apply button remains.
            ToastUtil.showToastLong(context, R.string.network_error);
        }

        @Override
        public void onSuccess(int reqId, String result, Object data) throws JSONException {
            L.d(TAG, "item:申请加入"+"==>" + result);
            // A reply with null data changes nothing and shows no message.
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                // Code "7" is handled like success: the group id is passed to
                // SearchTeamActivity.addApplied, and the row switches to the applied status
                // layout.
                if (baseEntity.isSuccess()||"7".equals(baseEntity.code)) {
                    ToastUtil.showToastShort(context,"已申请成功，请等待教练同意");
                    SearchTeamActivity.addApplied(item.group_id);
                    item.group_status = Constants.GROUP_STATUS_APPLY;
                    notifyDataSetChanged();
                }else {
                    // A code "6" reply that is not a success shows its msg here first, and is then
                    // marked joined by the check below.
                    ToastUtil.showToastLong(context, baseEntity.msg);
                }
                // Code "6": already in the team, so this item's row shows the joined label.
                if ("6".equals(baseEntity.code)) {
                    item.group_status = Constants.GROUP_STATUS_JOINED;
                    notifyDataSetChanged();
                }
            }
        }
    }
}
