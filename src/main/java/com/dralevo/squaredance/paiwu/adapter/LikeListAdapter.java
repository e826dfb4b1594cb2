/*
 * Holds the like list for a LikeListView and tells observers registered through
 * registerDataSetObserver about changes. setDatas only swaps the list; observers hear about a
 * change only when notifyDataSetChanged is called.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.dralevo.squaredance.paiwu.entity.LikeItem;

import java.util.List;

/**
 * 点赞名单的数据，交给 LikeListView 显示
 */
public class LikeListAdapter {
    private List<LikeItem> datas;
    private final DataSetObservable observable = new DataSetObservable();

    public LikeListAdapter() {
    }

    public List<LikeItem> getDatas() {
        return datas;
    }

    public void setDatas(List<LikeItem> datas) {
        this.datas = datas;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
