/*
 * Fills rows of the my-video layout with a search result's name and first cover picture, through
 * MyBaseAdapter's newView and initData hooks. Images load through the shared ImageLoader with the
 * application's image options. Each picture gets a 1dp margin on one side, chosen by the row
 * position.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.entity.SearchVideoEntity;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;

import java.util.List;

public class SearchVideoAdapter extends MyBaseAdapter<SearchVideoEntity.SearchVideoItem> {


       public SearchVideoAdapter(Context context, List<SearchVideoEntity.SearchVideoItem> mData) {
              super(context, mData);
       }


       @Override
       public View newView(int position) {
              return mInflater.inflate(R.layout.item_my_video, null);
       }

       @Override
       public void initData(View convertView, SearchVideoEntity.SearchVideoItem item, int position) {
              ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
              TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        // Even positions get a 1dp right margin and odd positions a 1dp left margin. Both cases
        // set all four margins, which clears whatever a recycled view carried from its previous
        // position.
        if(position%2==0){
            params.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0);
        }else {
            params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0, 0, 0);
        }
        iv_pic.setLayoutParams(params);
              tv_name.setText(item.video_name);
              // With a null or empty picture list, iv_pic shows the empty placeholder.
              if (item.video_pic_list != null && item.video_pic_list.size() > 0) {
                     // Only the first picture's visit_url is shown; any further pictures in the
                     // list are not used here.
                     ImageLoader.getInstance().displayImage(item.video_pic_list.get(0).visit_url, iv_pic, MyApplication.getInstance().getImageOptions());
              } else {
                     ImageLoader.getInstance().displayImage(null, iv_pic, MyApplication.getInstance().getImageOptions());
              }
       }
}
