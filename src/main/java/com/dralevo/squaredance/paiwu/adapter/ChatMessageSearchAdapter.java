/*
 * Binds chat search results to rows that show an avatar, nickname, time and message text. The
 * nickname and the text are coloured where they contain the current filter string, which the
 * caller sets with setFilter before refreshing. View lookup and reuse are left to TBaseAdapter:
 * initView registers the child ids, and setViewValue fills them for each position.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.ChatMessageSearch;
import com.dralevo.squaredance.paiwu.utils.DateUtil;

import java.util.List;

/**
 * 聊天消息搜索
 * 
 */
public class ChatMessageSearchAdapter extends TBaseAdapter<ChatMessageSearch> {

    public ChatMessageSearchAdapter(Context context, List<ChatMessageSearch> list) {
        super(context, list, R.layout.adapter_chat_message_search);
    }

    /**
     * Null or empty means no highlighting.
     */
    String filter;

    /**
     * 设置搜索过滤字符
     * 
     * @param filter
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public void initView(ViewHolder holder) {
        holder.addView(R.id.riv_head);
        holder.addView(R.id.tv_nick_name);
        holder.addView(R.id.tv_time);
        holder.addView(R.id.srtv_content);
    }

    @Override
    public void setViewValue(ViewHolder holder, int position) {

        ChatMessageSearch chatMessageSearch = getItem(position);

        // An empty avatar shows the default head image instead of loading a URL.
        if (TextUtils.isEmpty(chatMessageSearch.avatar)) {
            holder.getImageView(R.id.riv_head).setImageResource(R.mipmap.icon_default_head);
        }else{
            ImageLoader.getInstance().displayImage(chatMessageSearch.avatar, holder.getImageView(R.id.riv_head),
                    MyApplication.getInstance().getHeadOptions());
        }

        // 昵称
        TextView name = holder.getTextView(R.id.tv_nick_name);
        name.setText(processColor(chatMessageSearch.nick));

        // 聊天内容
        TextView content = holder.getTextView(R.id.srtv_content);
        content.setText(processColor(chatMessageSearch.faceContent));
        
        // If time formatting fails, the time field is blanked so that a reused row does not keep
        // the old value.
        try {
			TextView tv_time = holder.getTextView(R.id.tv_time);
			tv_time.setText(DateUtil.getDanceCircleShowTime(chatMessageSearch.time));
        } catch (Exception e) {
			holder.getTextView(R.id.tv_time).setText("");
		}

    }

    /**
     * Opaque ARGB colour applied to the matched text.
     */
    int filterColor = 0xFF84AA47;

    /**
     * A null string becomes "". Only the first match is coloured, and the match is case-sensitive.
     * Example: with filter "ab", the text "xxabyab" gets index 2 from indexOf, so characters 2 to
     * 4 are coloured and the later "ab" is not.
     */
    SpannableString processColor(String str) {
        if (str == null) str = "";
        SpannableString ss = new SpannableString(str);
        if (filter == null || filter.length() <= 0) {
            return ss;
        }
        int startIndex = str.indexOf(filter);
        if (startIndex <= -1) {
            return ss;
        }
        CharacterStyle span = new ForegroundColorSpan(filterColor);
        ss.setSpan(span, startIndex, startIndex + filter.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

}
