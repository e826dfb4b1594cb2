/*
 * Shows news grouped by row: each outer row carries a header time and a nested MyListView whose
 * ListInNewsItemAdapter lists that group's sublist. A map from each nested list view to the outer
 * position it currently shows lets the item click handler find the tapped entry. That entry's
 * info_url is opened in WebNewsActivity together with the adapter's title.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.WebNewsActivity;
import com.dralevo.squaredance.paiwu.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;
import com.dralevo.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {
    private static final String TAG = "NewsAdapter";
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<NewsActivitiesEntity.NewsActivityItem> dataList;
    private String title;
    /**
     * Keyed by nested list view instance; getView overwrites the entry whenever a recycled row is
     * rebound, so a key maps to the latest outer position drawn into it.
     */
    private Map<MyListView, Integer> map = new HashMap<>();
    /**
     * Built once and passed to every nested adapter: the banner_moren image is shown while
     * loading, for an empty URI and on failure, with memory and disk caching on.
     */
    private DisplayImageOptions options;

    public NewsAdapter(Context context, ArrayList<NewsActivitiesEntity.NewsActivityItem> dataList, String title) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.title = title;

        int iv_empty = R.mipmap.banner_moren;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(iv_empty)
                .showImageOnFail(iv_empty)
                .showImageOnLoading(iv_empty)
                .build();
    }

    /**
     * Only replaces the reference; callers must call notifyDataSetChanged for the list to redraw
     * with the new data.
     */
    public void setDataList(ArrayList<NewsActivitiesEntity.NewsActivityItem> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        L.d(TAG, " 外层：getCount()==>" + dataList.size());
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no recycled view; a recycled row keeps its nested
        // list view and that view's adapter.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_news_adapter, null);
        }

        TextView tv_time_news = ViewHolder.get(convertView, R.id.tv_time_news);
        final MyListView listView = ViewHolder.get(convertView, R.id.list);
        // Recorded before the click listener is set, so the handler resolves the outer row this
        // view shows now.
        map.put(listView, position);
        NewsActivitiesEntity.NewsActivityItem newsItem = dataList.get(position);
        List<NewsActivitiesEntity.NewsActivities> sublist = newsItem.sublist;
        L.d(TAG, "sublist=>" + sublist);
        // The header time comes from the first sublist entry. pub_time must parse as a long, or
        // Long.parseLong throws. When sublist is null or empty the time text is cleared.
        if (sublist != null && sublist.size() > 0) {
            String pub_time = sublist.get(0).pub_time;
            tv_time_news.setText(DateUtil.getDate(Long.parseLong(pub_time)));
        } else {
            tv_time_news.setText("");
        }
        // A nested adapter is created only when the row's list view has none yet; later binds of
        // the same view swap in the new sublist and notify, instead of building another adapter.
        ListInNewsItemAdapter adapter = (ListInNewsItemAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new ListInNewsItemAdapter(context, newsItem.sublist, options);
            listView.setAdapter(adapter);
        } else {
            adapter.setNewData(newsItem.sublist);
            adapter.notifyDataSetChanged();
        }
        // A new listener replaces the old one on each bind.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int innerPosition, long id) {
                L.d(TAG, "内层位置为：" + innerPosition);
                // innerPosition indexes the sublist of the outer row looked up here.
                Integer outerPosition = map.get(listView);
                String info_url = dataList.get(outerPosition).sublist.get(innerPosition).info_url;
                L.d(TAG, "info_url=>" + info_url);
                Intent intent = new Intent(context, WebNewsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("info_url", info_url);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

}
