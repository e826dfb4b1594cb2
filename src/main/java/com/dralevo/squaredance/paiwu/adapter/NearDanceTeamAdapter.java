/*
 * Adapter for the near dance team list that inflates adapter_near_dance_team rows. It always
 * reports ten rows, whatever the supplied list holds, and sets no row content.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;

import com.dralevo.squaredance.paiwu.R;

import java.util.List;

public class NearDanceTeamAdapter extends TBaseAdapter<Object> {

    public NearDanceTeamAdapter(Context context, List<Object> list) {
        super(context, list, R.layout.adapter_near_dance_team);
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public void initView(ViewHolder viewHolder) {
    }

    @Override
    public void setViewValue(ViewHolder viewHolder, int position) {

    }
}
