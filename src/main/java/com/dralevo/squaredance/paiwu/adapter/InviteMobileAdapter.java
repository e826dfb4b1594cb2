/*
 * Binds a list of PhoneContact items to the adapter_invite_mobile row, showing each contact's
 * display name and phone number.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.PhoneContact;

import java.util.List;

public class InviteMobileAdapter extends TBaseAdapter<PhoneContact> {
    public InviteMobileAdapter(Context context, List<PhoneContact> list) {
        super(context, list, R.layout.adapter_invite_mobile);
    }

    /**
     * Registers both text views with the holder so setViewValue can fetch them by id.
     */
    @Override
    public void initView(TBaseAdapter.ViewHolder holder) {
        holder.addView(R.id.tv_nick);
        holder.addView(R.id.tv_mobile);
    }

    @Override
    public void setViewValue(TBaseAdapter.ViewHolder holder, int position) {
        PhoneContact phoneContact = getItem(position);
        holder.getTextView(R.id.tv_nick).setText(phoneContact.displayName);
        holder.getTextView(R.id.tv_mobile).setText(phoneContact.phoneNumber);
    }
}
