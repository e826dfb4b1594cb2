/*
 * Builds the same capped row of square cells as the plain member adapter, but always reserves the
 * last two positions for two extra layouts, each sized through its rl_more view. getCount adds
 * those two cells to the member count and caps the total at six. getItemViewType then maps each
 * position from that total to an avatar cell, the second-to-last cell or the last cell. One
 * LayoutParams sized in the constructor is applied to every cell.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.GroupDetailEntity;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.List;

public class DaceTeamMemberCoachVersionAdapter extends BaseAdapter {


    private List<GroupDetailEntity.GroupMenberItem> mData;
    private LayoutInflater mInflater;
    private Context context;
    private LinearLayout.LayoutParams linearParams;

    public DaceTeamMemberCoachVersionAdapter(Context context, List<GroupDetailEntity.GroupMenberItem> mData) {
        this.context = context;
        this.mData = mData;
        mInflater = LayoutInflater.from(context);

        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = Utils.getWidth((Activity) context);
        // Same sizing as the plain member adapter: screen width minus 98dp, split six ways. The
        // cast requires an Activity context.
        int cellSize = (width - Utils.dp2px(context, 98)) / 6;

        linearParams.width = cellSize;
        linearParams.height = cellSize;
    }

    @Override
    public int getCount() {
        int size = 2 + mData.size();
        // Members plus two fixed cells, capped at six. An empty list gives 2 cells, three members
        // give 5, and six members give 6 with only the first four avatars shown.
        return size >6? 6 :size;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // Three types let the list recycle each cell only into a view of its own layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With five cells, position 4 is type 2, position 3 is type 1 and positions 0-2 are
        // avatars. Avatar positions run up to getCount()-3, which is at most mData.size()-1, so
        // mData.get in getView stays in range.
        return position == getCount()-1? 2 : position == getCount() - 2 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type){
            case 0:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_dace_team_member_adapter, null);
                }
                ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
                iv_icon.setLayoutParams(linearParams);

                GroupDetailEntity.GroupMenberItem groupMenberItem = mData.get(position);
                ImageLoader.getInstance().displayImage(groupMenberItem.avatar_address, iv_icon, MyApplication.getInstance().getHeadOptions());


                break;
            case 1:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_dace_team_member_adapter3, null);
                }
                View rl_more = ViewHolder.get(convertView, R.id.rl_more);
                rl_more.setLayoutParams(linearParams);

                break;
            case 2:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_dace_team_member_adapter4, null);
                }
                View rl_more2 = ViewHolder.get(convertView, R.id.rl_more);
                rl_more2.setLayoutParams(linearParams);

                break;

        }

        return convertView;
    }

}
