/*
 * Shows the main message list, where each entry's adapterType string picks one of five view types.
 * Group discussions and direct chats share one layout with avatar, nickname, time, preview text
 * and unread count. Verification messages use a text-only layout. News and system messages share a
 * layout whose icon and title are fixed by the type. Every row gets an unread badge capped at
 * "99+" and a separate background when it is pinned, and a time that cannot be parsed shows as
 * empty text rather than breaking the row.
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
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.MainMessageList;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.StringUtil;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;
import com.dralevo.view.faceview.FaceHelper;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private static final String TAG = "MessageAdapter";

    private Context context;
    private List<MainMessageList> msgList;

    private DisplayImageOptions options;

    /**
     * Keeps the caller's list reference, and getCount reads its size with no null check, so the
     * list must not be null. The default head icon is shown while loading, for an empty address
     * and on failure, with memory and disk caching.
     */
    public MessageAdapter(Context context, List<MainMessageList> msgList) {
        this.context = context;
        this.msgList = msgList;
        int icEmpty = R.mipmap.icon_default_head;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(icEmpty)
                .showImageOnFail(icEmpty).showImageOnLoading(icEmpty).build();
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 社团讨论组
     */
    public static final int TYPE_GROUP = 0;

    /**
     * 舞友交流
     */
    public static final int TYPE_DM = 1;

    /**
     * 验证消息
     */
    public static final int TYPE_VERIFICATION_MESSAGE = 2;

    /**
     * 资讯活动
     */
    public static final int TYPE_NEWS = 3;

    /**
     * 系统消息
     */
    public static final int TYPE_SYSTEM_NEWS = 4;

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, 0 through 4, because the list view keeps one
        // recycle pool per type and rejects types outside that range.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Strings are compared exactly as written, so an entry's adapterType must match these
            // literals; any other value, a null type, or an exception here falls back to
            // TYPE_SYSTEM_NEWS.
            String type = msgList.get(position).adapterType;
            if ("ADAPTER_TYPE_GRUOP".equals(type)) {
                return TYPE_GROUP;
            } else if ("ADAPTER_TYPE_CHAT".equals(type)) {
                return TYPE_DM;
            } else if ("ADAPTER_TYPE_VERIFICATION".equals(type)) {
                return TYPE_VERIFICATION_MESSAGE;
            } else if ("ADAPTER_TYPE_NEWS".equals(type)) {
                return TYPE_NEWS;
            } else if ("ADAPTER_TYPE_SYSTEM_NEWS".equals(type)) {
                return TYPE_SYSTEM_NEWS;
            }
        } catch (Exception e) {
        }
        return TYPE_SYSTEM_NEWS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MainMessageList item = msgList.get(position);
        switch (type) {
            case TYPE_GROUP:
            case TYPE_DM:
                // getItemViewType keeps groups and chats apart from the other layouts, so a
                // recycled convertView here always comes from item_message and has these ids.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_message, null);
                }
                ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
                TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
                TextView tv_content = ViewHolder.get(convertView,
                        R.id.tv_content);
                TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
                TextView tv_red_tip = ViewHolder.get(convertView, R.id.tv_red_tip);

                TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
                ImageLoader.getInstance().displayImage(item.avatar, iv_icon,
                        options);
                tv_title.setText(item.nick);
                try {
                    // The time is a numeric string parsed to a long for DateUtil; a null or
                    // non-numeric value leaves the time text empty.
                    if(item.time!=null) {
                        long time = Long.parseLong(item.time);
                        tv_time.setText(DateUtil.getDanceCircleShowTime(time));
                    }else{
                        tv_time.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_time.setText("");
                }
                //处理通知逻辑
                if(!StringUtil.isEmpty(item.notice)){
                    tv_content.setText(item.notice);
                    tv_red_tip.setVisibility(View.VISIBLE);
                }else {
                    tv_red_tip.setVisibility(View.GONE);
                    tv_content.setText(FaceHelper.getFaceText(item.body));
                }
                //未读消息的数量
                setMsgCount(item.msg_count, tv_num);
                break;
            case TYPE_VERIFICATION_MESSAGE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_message3, null);
                }
                TextView tv_content3 = ViewHolder
                        .get(convertView, R.id.tv_content);
                TextView tv_num3 = ViewHolder.get(convertView, R.id.tv_num);
                TextView tv_time3 = ViewHolder.get(convertView, R.id.tv_time);
                // Verification bodies are shown as plain text, with no face conversion and no
                // avatar or title.
                tv_content3.setText(item.body);
                setMsgCount(item.msg_count, tv_num3);
                try {
                    // Long.parseLong throws on a null or non-numeric time, and the catch turns
                    // that into empty text.
                    tv_time3.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.time)));
                } catch (Exception e) {
                    tv_time3.setText("");
                }
                break;
            case TYPE_NEWS:
            case TYPE_SYSTEM_NEWS:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_message2, null);
                }
                ImageView iv_icon2 = ViewHolder.get(convertView, R.id.iv_icon);
                TextView tv_title2 = ViewHolder.get(convertView, R.id.tv_title);
                TextView tv_content2 = ViewHolder
                        .get(convertView, R.id.tv_content);
                TextView tv_num2 = ViewHolder.get(convertView, R.id.tv_num);
                TextView tv_time2 = ViewHolder.get(convertView, R.id.tv_time);
                // Only the icon and title differ between the two types; both come from app
                // resources rather than from the entry.
                if (type == TYPE_NEWS) {
                    iv_icon2.setImageResource(R.mipmap.icon_zixunhuodong);
                    tv_title2.setText(context.getString(R.string.message_titile_1));
                } else if (type == TYPE_SYSTEM_NEWS) {
                    iv_icon2.setImageResource(R.mipmap.icon_xitongxiaoxi);
                    tv_title2.setText(context.getString(R.string.message_titile_3));
                }
                tv_content2.setText(item.body);
                setMsgCount(item.msg_count, tv_num2);

                try {
                    tv_time2.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.time)));
                } catch (Exception e) {
                    tv_time2.setText("");
                }

                break;
            default:
                break;
        }
        //处理置顶样式
        if(item.on_top>0){
            convertView.setBackgroundResource(R.drawable.selector_item_bg_on_top);
        }else{
            convertView.setBackgroundResource(R.drawable.selector_item_bg);
        }
        return convertView;
    }

    /**
     * 未读消息的数量
     */
    private void setMsgCount(int msg_count, TextView tv_num) {
        // Zero or a negative count hides the badge, 42 shows "42", and 150 shows "99+".
        if (msg_count > 0) {
            tv_num.setVisibility(View.VISIBLE);
            if (msg_count > 99) {
                tv_num.setText("99+");
            } else {
                tv_num.setText("" + msg_count);
            }
        } else {
            tv_num.setVisibility(View.GONE);
        }
    }

}
