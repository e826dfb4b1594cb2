/*
 * Binds a list of GroupChatMessage rows to a ListView for a group chat, using seven row layouts.
 * getItemViewType sorts each message into an image, audio or text row for the current user or for
 * others, or a notice row, and getView inflates and fills the matching layout. State is shared
 * across rows: playingPosition marks the audio row that is playing, and its click handlers reset
 * it and redraw the list. The touch listeners write moveX and moveY, which the long-click popup
 * reads, so a touch must reach the view before its long press. Deleting goes through GroupChatDao,
 * may rewrite the chat's summary entry through MainMessageListDao, and then notifies through
 * EventBus and DeleteMSGListener.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.record.MediaManager;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.bean.GroupChatMessage;
import com.dralevo.squaredance.paiwu.bean.MainMessageList;
import com.dralevo.squaredance.paiwu.dao.GroupChatDao;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.data.Size;
import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.StringUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;
import com.dralevo.view.ImagePagerActivity;
import com.dralevo.view.faceview.FaceHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows in display order; the delete handler can replace this reference with a list reloaded
     * from GroupChatDao.
     */
    private List<GroupChatMessage> listData;
    private DisplayImageOptions optionsHead;
    private DisplayImageOptions optionsImg;
    /**
     * Current user's IM id, read once at construction; a message whose _from equals it is drawn on
     * the right, using its local file paths.
     */
    private String IMid;
    /**
     * Pixel offsets for the long-press popup, converted from 61, 82 and 41 dp in the constructor;
     * text rows use textPopupShift and media rows use mediaPopupShift.
     */
    private int popupLift;
    private int textPopupShift;
    private int mediaPopupShift;
    private ImageLoader imageLoader;
    /**
     * Bounding length passed to Utils.getShowSize for image rows: screen width / 3.5, e.g. 1080 px
     * gives 308.
     */
    private int maxLen;
    /**
     * Last touch offsets written by the touch listeners and read by showPopupWindow for the
     * popup's x and y placement.
     */
    private int moveX;
    private int moveY;
    private String myAvatar;
    /**
     * Position of the audio row that is playing, or -1 when none; getView animates only this row.
     */
    public int playingPosition = -1;
    /**
     * Compared with each message's uid to show the tv_coach badge on that sender's rows.
     */
    private String group_creater;
    /**
     * Audio bubble width bounds: 45% and 15% of screen width, e.g. 486 and 162 px on a 1080 px
     * screen.
     */
    private int mMaxItemWith;
    private int mMinItemWith;
    /**
     * Group id passed to every GroupChatDao query and used as from_type in the summary entry.
     */
    private String chatGroupImId;

    /**
     * Precomputes pixel sizes, image options and the current user's id and avatar, so later
     * changes to the stored user info are not seen by this adapter.
     */
    public ChatAdapter(Context context, List<GroupChatMessage> list,
                       String group_creater, String chatGroupImId) {
        this.context = context;
        this.listData = list;
        this.chatGroupImId = chatGroupImId;
        this.group_creater = group_creater;
        popupLift = Utils.dp2px(context, 61);
        textPopupShift = Utils.dp2px(context, 82);
        mediaPopupShift = Utils.dp2px(context, 41);
        int headIconId = R.mipmap.icon_default_head;
        int imgId = R.mipmap.ic_empty;
        // Avatars show the default head icon while loading, on failure and for an empty URL; chat
        // images use ic_empty for the same cases.
        optionsHead = new DisplayImageOptions.Builder().
                cacheInMemory(true).cacheOnDisk(true).
                showImageForEmptyUri(headIconId).
                showImageOnFail(headIconId).
                showImageOnLoading(headIconId).build();
        optionsImg = new DisplayImageOptions.Builder().
                cacheInMemory(true).cacheOnDisk(true).
                showImageForEmptyUri(imgId).
                showImageOnFail(imgId).
                showImageOnLoading(imgId).build();
        IMid = SPEngine.getSPEngine().getUserInfo().getImid();
        myAvatar = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
        imageLoader = ImageLoader.getInstance();
        maxLen = (int) (Utils.getScreenWidth(context) / 3.5);
        mMaxItemWith = (int) (Utils.getScreenWidth(context) * 0.45f);
        mMinItemWith = (int) (Utils.getScreenWidth(context) * 0.15f);
    }

    @Override
    public int getCount() {
        return listData.size();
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
     * Must cover every value getItemViewType returns, 0 through 6, because ListView keeps one
     * recycle pool per type.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * Own messages are classified by local paths and other senders' messages by remote URLs, and
     * image beats audio. For example, a message from another user with an empty imgUrl and a
     * non-empty audioUrl is type 4. A message whose _from is empty falls through to 6, the notice
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if (listData != null) {
            GroupChatMessage cm = listData.get(position);
            String _from = cm._from;
            String imgUrl = cm.imgUrl;
            String imgUrl_local = cm.imgUrl_local;
            String audioUrl = cm.audioUrl;
            String audioUrl_local = cm.audioUrl_local;
            if (IMid.equals(_from)) {//right
                if (!StringUtil.isEmpty(imgUrl_local)) {
                    return 0;
                } else if (!StringUtil.isEmpty(audioUrl_local)) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                if (!StringUtil.isEmpty(_from)) {//left
                    if (!StringUtil.isEmpty(imgUrl)) {
                        return 3;
                    } else if (!StringUtil.isEmpty(audioUrl)) {
                        return 4;
                    } else {
                        return 5;
                    }
                }
            }
        }
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupChatMessage item;
        int type = getItemViewType(position);
        item = listData.get(position);
        switch (type) {
            case 0://图片右
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_img_right, null);
                }
                ImageView iv_img = ViewHolder.get(convertView, R.id.iv_img);
                View progress_bar = ViewHolder.get(convertView, R.id.progress_bar);
                View iv_load_fail = ViewHolder.get(convertView, R.id.iv_load_fail);
                // Type 0 selects the 50-second pending timeout in setSendState.
                setSendState(item, progress_bar, iv_load_fail, 0);
                //显示图片
                Size size = UrlUtils.parseImageSize(item.imgUrl_local);
                Size showSize = Utils.getShowSize(size, maxLen);
                iv_img.setLayoutParams(new RelativeLayout.LayoutParams(showSize.width, showSize.height));
                imageLoader.displayImage("file://" + UrlUtils.parseMyUrl(item.imgUrl_local), iv_img, optionsImg);
                //查看大图
                iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imgs = new ArrayList<>();
                        imgs.add("file://" + UrlUtils.parseMyUrl(item.imgUrl_local));
                        ImagePagerActivity.showImages(context, imgs, 0);
                    }
                });
                // showWhat 1 hides the copy entry and uses the media popup shift.
                addLongClickListener(iv_img, position, 1);
                break;
            case 1://音频右
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_audio_right, null);
                }
                View iv_load_fail1 = ViewHolder.get(convertView, R.id.iv_load_fail);
                View progress_bar1 = ViewHolder.get(convertView, R.id.progress_bar);
                TextView tv_audio_time = ViewHolder.get(convertView, R.id.tv_audio_time);
                // The raw audiotime value is shown followed by two apostrophes.
                tv_audio_time.setText(item.audiotime + "''");
                setSendState(item, progress_bar1, iv_load_fail1, 1);

                final View rl_context = ViewHolder.get(convertView, R.id.rl_context);
                try {
                    ViewGroup.LayoutParams lParams = rl_context.getLayoutParams();
                    // Width grows linearly with duration: min + max/60 × seconds, e.g. 162 +
                    // 486/60 × 10 = 243 px for a 10 s clip on a 1080 px screen. A non-numeric
                    // audiotime throws before the assignment, so the width stays as the layout or
                    // a recycled row left it.
                    lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * Integer.valueOf(item.audiotime));
                    rl_context.setLayoutParams(lParams);
                } catch (Exception e) {

                }
                final ImageView iv_img1 = ViewHolder.get(convertView, R.id.iv_img);
                // Every rebind of the playing row sets the animated drawable again and starts it;
                // all other rows get the still frame.
                if (position == playingPosition) {
                    iv_img1.setImageResource(R.drawable.img_audio_right);
                    AnimationDrawable audioAnimation = (AnimationDrawable) iv_img1.getDrawable();
                    audioAnimation.start();
                } else {
                    iv_img1.setImageResource(R.mipmap.audio_right_1);
                }
                addLongClickListener(rl_context, position, 1);
                rl_context.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the playing row stops playback. A tap on any other row sets
                        // playingPosition first and redraws, so this row animates and the previous
                        // one returns to its still frame; then the local file plays. Completion
                        // and any exception both reset to -1 and redraw.
                        try {
                            if (playingPosition == position) {
                                playingPosition = -1;
                                MediaManager.release();
                                notifyDataSetChanged();
                            } else {
                                playingPosition = position;
                                notifyDataSetChanged();
                                MediaManager.playSound(listData.get(position).audioUrl_local, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        iv_img1.setImageResource(R.mipmap.audio_right_1);
                                        playingPosition = -1;
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            iv_img1.setImageResource(R.mipmap.audio_right_1);
                            playingPosition = -1;
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            // Own text rows get the copy option (showWhat 2) and the 20-second pending timeout
            // (type 2).
            case 2://文本右
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_right, null);
                }
                TextView tv_chat_context = ViewHolder.get(convertView, R.id.tv_chat_context);
                // The body goes through FaceHelper.getFaceText before display.
                tv_chat_context.setText(FaceHelper.getFaceText(item.body));
                addLongClickListener(tv_chat_context, position, 2);
                View iv_load_fail2 = ViewHolder.get(convertView, R.id.iv_load_fail);
                View progress_bar2 = ViewHolder.get(convertView, R.id.progress_bar);
                setSendState(item, progress_bar2, iv_load_fail2, 2);
                break;
            case 3://图片左
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_img_left, null);
                }
                // Other users' images load from the remote URL through parseMyUrl, while the pager
                // is given the raw imgUrl.
                final ImageView iv_img2 = ViewHolder.get(convertView, R.id.iv_img);
                //显示图片
                Size size1 = UrlUtils.parseImageSize(item.imgUrl);
                Size showSize1 = Utils.getShowSize(size1, maxLen);
                iv_img2.setLayoutParams(new RelativeLayout.LayoutParams(showSize1.width, showSize1.height));
                imageLoader.displayImage(UrlUtils.parseMyUrl(item.imgUrl), iv_img2, optionsImg);
                //查看大图
                iv_img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imgs = new ArrayList<>();
                        imgs.add(item.imgUrl);
                        ImagePagerActivity.showImages(context, imgs, 0);
                    }
                });
                addLongClickListener(iv_img2, position, 1);
                break;
            case 4://音频左
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_audio_left, null);
                }
                TextView tv_audio_time1 = ViewHolder.get(convertView, R.id.tv_audio_time);
                // red_view marks a clip this user has not played yet, driven by already_seen.
                View red_view = ViewHolder.get(convertView, R.id.red_view);
                if (item.already_seen) {
                    red_view.setVisibility(View.GONE);
                } else {
                    red_view.setVisibility(View.VISIBLE);
                }
                tv_audio_time1.setText(item.audiotime + "''");
                final View rl_context1 = ViewHolder.get(convertView, R.id.rl_context);
                try {
                    ViewGroup.LayoutParams lParams = rl_context1.getLayoutParams();
                    lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * Integer.valueOf(item.audiotime));
                    rl_context1.setLayoutParams(lParams);
                } catch (Exception e) {
                }
                final ImageView iv_img11 = (ImageView) convertView.findViewById(R.id.iv_img);
                if (position == playingPosition) {
                    iv_img11.setImageResource(R.drawable.img_audio_left);
                    AnimationDrawable audioAnimation = (AnimationDrawable) iv_img11
                            .getDrawable();
                    audioAnimation.start();
                } else {
                    iv_img11.setImageResource(R.mipmap.audio_left_1);
                }
                addLongClickListener(rl_context1, position, 1);
                rl_context1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Playback of another user's clip prefers a cached file. If
                        // DanceFileUtil.getAudio finds no file, a download starts and the remote
                        // URL plays meanwhile; otherwise the file's URI plays.
                        try {
                            if (playingPosition == position) {
                                playingPosition = -1;
                                MediaManager.release();
                                notifyDataSetChanged();
                            } else {
                                playingPosition = position;
                                notifyDataSetChanged();
                                String url = listData.get(position).audioUrl;
                                if (!TextUtils.isEmpty(url)) {
                                    File file = DanceFileUtil.getAudio(url);
                                    String url_temp = url;
                                    if (!file.exists()) {
                                        L.d("进行下载语音");
                                        DanceFileUtil.downloadAudio(url);
                                    } else {
                                        L.d("语音已经存在");
                                        url_temp = Uri.fromFile(file).toString();
                                    }
                                    MediaManager.playSound(url_temp, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            iv_img11.setImageResource(R.mipmap.audio_left_1);
                                            playingPosition = -1;
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                                // The first play marks the clip seen in memory and in the
                                // database. The redraw that hides red_view happens only when
                                // updateWatchState reports success.
                                if (!item.already_seen) {
                                    item.already_seen = true;
                                    if (GroupChatDao.updateWatchState(item)) {
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            iv_img11.setImageResource(R.mipmap.audio_left_1);
                            playingPosition = -1;
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            // Other users' text rows have no send-state views, so setSendState is not called here.
            case 5://文本左
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_left, null);
                }
                TextView tv_chat_context1 = ViewHolder.get(convertView, R.id.tv_chat_context);
                tv_chat_context1.setText(FaceHelper.getFaceText(item.body));
                addLongClickListener(tv_chat_context1, position, 2);
                break;
            // Notice rows show only the body; the name, badge and avatar block below skips them.
            case 6://公告
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_tip, null);
                }
                TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
                tv_content.setText(item.body);
                break;
        }
        // Shared header for all non-notice rows: nick, creator badge and avatar. Own rows use the
        // cached myAvatar instead of the message's avatar.
        if (type != 6) {
            TextView tv_coach = ViewHolder.get(convertView, R.id.tv_coach);
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(item.nick);
            if (group_creater != null && group_creater.equals(item.uid)) {
                tv_coach.setVisibility(View.VISIBLE);
            } else {
                tv_coach.setVisibility(View.GONE);
            }
            ImageView iv_head = ViewHolder.get(convertView, R.id.iv_icon);
            if (IMid.equals(item._from)) {
                imageLoader.displayImage(myAvatar, iv_head, optionsHead);
            } else {
                imageLoader.displayImage(item.avatar, iv_head, optionsHead);
            }
            // The profile opens only when the message carries a uid; both uid and _from are passed
            // as extras.
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(item.uid)) {
                        Intent it = new Intent(context, PersonalInfoActivity.class);
                        it.putExtra("user_id", item.uid);
                        it.putExtra("m_user_id", item._from);
                        it.putExtra("isFromChat", false);
                        context.startActivity(it);
                    }

                }
            });
        }
        // A timestamp shows on the first row and on any row at least 5 minutes (300000 ms) after
        // the previous one. For example, times of 1,000,000 and 1,200,000 differ by 200,000 <
        // 300,000, so the second row is hidden. If either time fails to parse, tv_time keeps
        // whatever state the recycled view had.
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        try {
            long date = Long.parseLong(item.time);
            if (position != 0) {
                long predata = Long.parseLong(listData.get(position - 1).time);
                if (date - predata < 5 * 60 * 1000) {
                    tv_time.setVisibility(View.GONE);
                } else {
                    tv_time.setText(DateUtil.getDate(date));
                    tv_time.setVisibility(View.VISIBLE);
                }
            } else {
                tv_time.setText(DateUtil.getDate(date));
                tv_time.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Maps send_state to the progress bar and failure icon: 0 pending, 1 sent, 2 failed. A pending
     * message older than its timeout counts as failed: 20 s for text (type 2), 50 s for image (0)
     * and audio (1), measured from msg.time in milliseconds. For example, text stamped T and drawn
     * at T+25 s gives 25000 > 20000. The failure is written to msg and to the database, so later
     * binds take case 2. A time that does not parse leaves the row pending.
     */
    public void setSendState(GroupChatMessage msg, View progress_bar, View iv_load_fail, int type) {
        switch (msg.send_state) {
            case 0:// 默认 发送中
                boolean isFail = false;
                try {
                    long date = Long.parseLong(msg.time);
                    if (2 == type) {
                        // 文本消息发送超过20秒视为失败
                        if (System.currentTimeMillis() - date > 20 * 1000) {
                            isFail = true;
                        } else {
                            isFail = false;
                        }
                    } else if (0 == type) {
                        // 图片消息发送超过50秒视为失败
                        if (System.currentTimeMillis() - date > 50 * 1000) {
                            isFail = true;
                        } else {
                            isFail = false;
                        }
                    } else if (1 == type) {
                        // 语音消息发送超过50秒视为失败
                        if (System.currentTimeMillis() - date > 50 * 1000) {
                            isFail = true;
                        } else {
                            isFail = false;
                        }
                    }
                } catch (Exception e) {
                }
                if (isFail) {// 消息发送失败
                    progress_bar.setVisibility(View.INVISIBLE);
                    iv_load_fail.setVisibility(View.VISIBLE);
                    msg.send_state = 2;
                    GroupChatDao.updateSendState(msg, Utils.getWithMK(SPEngine.getSPEngine().getUserInfo().getImid()));
                } else {
                    progress_bar.setVisibility(View.VISIBLE);
                    iv_load_fail.setVisibility(View.INVISIBLE);
                }
                break;
            case 1://发送成功
                progress_bar.setVisibility(View.INVISIBLE);
                iv_load_fail.setVisibility(View.INVISIBLE);
                break;
            case 2://发送失败
                progress_bar.setVisibility(View.INVISIBLE);
                iv_load_fail.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shared by all text rows, since it needs no per-row data. It returns false so the event still
     * reaches the long-click and click handling.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
            int[] location = new int[2];
            v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
            int x = location[0];
            int y = location[1];
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            int viewHeight = v.getBottom() - v.getTop();
            // textPopupShift (82 dp) shifts the menu left of the touch point, and popupLift (61 dp)
            // lifts it. moveY is the distance from the touch to the view's bottom plus that lift.
            moveX = rawX - x - textPopupShift;
            moveY = y + viewHeight - rawY + popupLift;

            return false;
        }
    };

    /**
     * Installs a touch listener that records popup offsets on every touch event, and a long-click
     * listener that opens the popup from them. For example, with the view top at y=500, height
     * 120, touch rawY=540 and popupLift 183 px, moveY = 500+120-540+183 = 263. The popup is
     * dropped 263 px up from the view bottom at 620, which is 357, or 183 px above the finger.
     */
    public void addLongClickListener(View view, final int position, final int showWhat) {
        if (showWhat == 1) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                    int[] location = new int[2];
                    v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                    int x = location[0];
                    int y = location[1];
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    int viewHeight = v.getBottom() - v.getTop();
                    // Media rows use the smaller 41 dp shift, so their popup sits nearer the touch
                    // than a text row's.
                    moveX = rawX - x - mediaPopupShift;
                    moveY = y + viewHeight - rawY + popupLift;

                    return false;
                }
            });
        } else {
            view.setOnTouchListener(onTouchListener);
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPopupWindow(v, position, showWhat);
                // Consumed, so lifting the finger opens the menu alone, without the row's click.
                return true;
            }
        });
    }

    /**
     * Builds a fresh popup on every long press. The transparent background drawable lets a touch
     * outside the popup dismiss it, and the interceptor returns false so touches are handled
     * normally.
     */
    private void showPopupWindow(View view, final int position, int showWhat) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        View tv_copy = ViewHolder.get(contentView, R.id.tv_copy);
        TextView tv_delete = ViewHolder.get(contentView, R.id.tv_delete);

        // Copy is offered only for text rows. It puts the FaceHelper-converted body on the
        // clipboard and closes the popup.
        if (showWhat == 1) {
            tv_copy.setVisibility(View.GONE);
        } else {
            tv_copy.setVisibility(View.VISIBLE);
            tv_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String body = listData.get(position).body;
                    ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(FaceHelper.getFaceText(body));
                    ToastUtil.showToastShort(context, "已复制");
                    popupWindow.dismiss();
                }
            });
        }
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing clip is stopped before its row is removed, and a playing row below the
                // removed one moves up with it, so playingPosition never points at a deleted or
                // shifted row.
                if (playingPosition == position) {
                    MediaManager.release();
                    playingPosition = -1;
                }
                // position is the row index captured when the listener was bound; the rows are
                // rebound after each change, so it matches the current list.
                GroupChatMessage chat = listData.get(position);
                if (chat.id == 0) {
                    // A message with id 0 has no stored row id yet, so the last listData.size()
                    // rows are reloaded from the database to get ids, and the row at the same
                    // position is read again. From here on, listData is the reloaded list, not the
                    // list passed to the constructor.
                    listData = GroupChatDao.getMostRecent(chatGroupImId, listData.size());
                    chat = listData.get(position);
                }
                // When the deleted row is the newest message in the list and in the database, a
                // replacement summary is built from the previous chat. Audio and image messages
                // become the placeholders "[语音]" and "[图片]". With no previous chat, only from_type
                // is set, so body and time keep their defaults.
                MainMessageList mainMessageList = null;
                GroupChatMessage nextChat = GroupChatDao.getNextChat(chatGroupImId, chat);
                if (position == listData.size() - 1 && nextChat == null) {
                    GroupChatMessage prevChat = GroupChatDao.getPrevChat(chatGroupImId, chat);
                    mainMessageList = new MainMessageList();
                    if (prevChat == null) {
                        mainMessageList.from_type = chatGroupImId;
                    } else {
                        mainMessageList.from_type = chatGroupImId;
                        mainMessageList.time = prevChat.time;
                        if ("audio".equals(prevChat.newstype)) {
                            mainMessageList.body = "[语音]";
                        } else if ("image".equals(prevChat.newstype)) {
                            mainMessageList.body = "[图片]";
                        } else {
                            mainMessageList.body = prevChat.body;
                        }
                    }
                }
                // The list, playingPosition and summary change only after the database delete
                // succeeds; the popup is dismissed either way. The EventBus post carries the
                // message's newsId and is sent only when a listener is set.
                if (GroupChatDao.deleteMessage(chat.id)) {
                    if (deleteMSGListener != null) {
                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_DELETE_TEAM_CHAT_MSG", chat.newsId));
                    }
                    listData.remove(position);
                    if (playingPosition > position) {
                        playingPosition--;
                    }
                    if (mainMessageList != null) {
                        // Only the named columns body, time and msg_count are written for the
                        // summary entry.
                        MainMessageListDao.updateMessage(mainMessageList, "body", "time", "msg_count");
                    }
                    notifyDataSetChanged();
                    if (deleteMSGListener != null) {
                        deleteMSGListener.onDeleteMsg();
                    }
                }
                popupWindow.dismiss();
            }
        });
        // Drops from the anchor's bottom edge, shifted right by moveX and up by moveY, so the
        // popup appears near the touch point.
        popupWindow.showAsDropDown(view, moveX, -moveY);
    }

    /**
     * Optional. When null, deletion neither posts the EventBus event nor calls back.
     */
    private DeleteMSGListener deleteMSGListener;

    public void setDeleteMSGListener(DeleteMSGListener deleteMSGListener) {
        this.deleteMSGListener = deleteMSGListener;
    }

    /**
     * Called after a message is removed from the database and the list has been redrawn.
     */
    public interface DeleteMSGListener {
        void onDeleteMsg();
    }
}
