/*
 * Shows team members in a list where each row has a checkbox, an avatar and a name. The checked
 * state lives on each item's isCheck field rather than on the view. getView restores it on every
 * bind, and a tap on rl_check flips the item and the box together. getDatas returns the same list
 * the rows read from, so the isCheck values set by taps can be read from it.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class DeleteTeamMemberAdapter extends BaseAdapter {
  private static final String TAG = "DeleteTeamMemberAdapter";
  private final LayoutInflater mInflater;
  private  List<SeeTeamMemberEntity.SeeTeamMemberItem> datas;
  private final DisplayImageOptions options;
  private String searchText;

  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }
  public DeleteTeamMemberAdapter(Context context, List<SeeTeamMemberEntity.SeeTeamMemberItem> datas) {
    this.context = context;
    mInflater = LayoutInflater.from(context);
    this.datas = datas;
    int icEmpty = R.mipmap.icon_default_head;
    // Avatars fall back to the default head image while loading, after a failed load and for an
    // empty address. They are cached in memory and on disk.
    options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
        .showImageForEmptyUri(icEmpty).showImageOnFail(icEmpty).showImageOnLoading(icEmpty).build();
  }

  public void setDatas(List<SeeTeamMemberEntity.SeeTeamMemberItem> datas) {
    this.datas = datas;
    notifyDataSetChanged();
  }

  public List<SeeTeamMemberEntity.SeeTeamMemberItem> getDatas() {
    return datas;
  }

  @Override
  public int getCount() {
    // A null list shows zero rows.
    return datas != null ? datas.size() : 0;
  }

  @Override
  public SeeTeamMemberEntity.SeeTeamMemberItem getItem(int position) {
    return datas.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  HashMap<View, Integer> map = new HashMap<View, Integer>();
  private boolean[] flags;

  public boolean[] getFlags() {
    return flags;
  }

  private Context context;
  /**
   * Rebuilds every row. The position is not used, since each row's box is reset from its item's
   * isCheck in getView.
   */
  public void setCheckBox(int position) {
    notifyDataSetChanged();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_delete_member_list_adapter, null);
    }
    final CheckBox checkBox = ViewHolder.get(convertView, R.id.checkBox);
    View rl_check = ViewHolder.get(convertView, R.id.rl_check);
    ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
    TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
    final SeeTeamMemberEntity.SeeTeamMemberItem item = datas.get(position);
    // Set on every bind because a recycled row still shows the previous item's check state.
    checkBox.setChecked(item.isCheck);
    // A new listener on each bind captures this position's item and checkBox, replacing the one a
    // recycled row carried.
    rl_check.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Flipping the model and the box together keeps them in step without refreshing the
          // whole list.
          item.isCheck = !item.isCheck;
          checkBox.setChecked(item.isCheck);
      }
    });
    tv_name.setText(Utils.processColor(item.nick_name,searchText));
    ImageLoader.getInstance().displayImage(item.avatar_address, iv_icon, options);
    return convertView;
  }
}
