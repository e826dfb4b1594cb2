/*
 * Fills a row of at most six square cells for a team's member list. Every cell but the last shows
 * a member avatar loaded through ImageLoader, and the last cell uses a separate layout holding an
 * rl_more view. The constructor sizes one shared LayoutParams from the screen width, and getView
 * applies it to whichever view the cell shows, so all cells come out the same size.
 * getItemViewType picks the cell kind from the position's place relative to getCount.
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

public class DaceTeamMemberAdapter extends BaseAdapter {


    private List<GroupDetailEntity.GroupMenberItem> mData;
    private LayoutInflater mInflater;
    private Context context;
    private LinearLayout.LayoutParams linearParams;

    public DaceTeamMemberAdapter(Context context, List<GroupDetailEntity.GroupMenberItem> mData) {
        this.context = context;
        this.mData = mData;
        mInflater = LayoutInflater.from(context);

        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cast means the context must be an Activity, or construction throws
        // ClassCastException.
        int width = Utils.getWidth((Activity) context);
        // Six equal cells share the width left after 98dp. For example, a 1080px screen where 98dp
        // is 294px gives (1080-294)/6 = 131px per side.
        int cellSize = (width - Utils.dp2px(context, 98)) / 6;

        linearParams.width = cellSize;
        linearParams.height = cellSize;
    }

    @Override
    public int getCount() {
        // The count is capped at six. With eight members, only the first five avatars appear,
        // because the sixth position becomes the last cell.
        return mData.size()<=6?mData.size():6;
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
        // Two types let the list recycle an avatar cell only into an avatar cell and the last cell
        // only into its own layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position takes the other layout instead of a member. With three members,
        // positions 0 and 1 show avatars and position 2 is the rl_more cell. An empty list shows
        // no cells.
        return position == getCount()-1? 1 : 0;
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

                GroupDetailEntity.GroupMenberItem groupMenberItem = mData.get(position);
                ImageLoader.getInstance().displayImage(groupMenberItem.avatar_address, iv_icon, MyApplication.getInstance().getHeadOptions());

                iv_icon.setLayoutParams(linearParams);
                break;
            case 1:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_dace_team_member_adapter2, null);
                }
                View rl_more = ViewHolder.get(convertView, R.id.rl_more);
                rl_more.setLayoutParams(linearParams);

                break;
        }

        return convertView;
    }

}
