/*
 * Feeds a one-to-one chat list with six row layouts, picked by whether the current user sent the
 * message and whether it holds an image, an audio clip or text. getView fills each row, shows send
 * progress through setSendState, and wires taps for viewing images, playing audio and opening
 * profiles. Long presses go through addLongClickListener, whose touch listeners store the press
 * point in moveX and moveY; showPopupWindow then reads those values to place a copy/delete menu.
 * playingPosition is shared between rendering and the tap handlers, so only the row at that index
 * shows the playing animation. Deleting a row updates the chat table, may rewrite the conversation
 * summary, and reports the deletion through EventBus and the optional listener.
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
import com.dralevo.squaredance.paiwu.bean.MainMessageList;
import com.dralevo.squaredance.paiwu.bean.PersonalChatMessage;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.dao.PersonalChatDao;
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

public class PersonalChatAdapter extends BaseAdapter {

    /**
     * Optional. When it is null, deletes still happen, but neither the EventBus event nor this
     * callback is fired.
     */
    private DeletePersonChatMSGListener deletePersonChatMSGListener;

    public void setDeletePersonChatMSGListener(DeletePersonChatMSGListener deletePersonChatMSGListener) {
        this.deletePersonChatMSGListener = deletePersonChatMSGListener;
    }

    /**
     * 回调接口
     */
    public interface DeletePersonChatMSGListener {
        /**
         * Invoked after a message has been removed from the database and from the list, and after
         * the list has been refreshed.
         */
        void deletePersonChatMSG();
    }
    private Context context;
    /**
     * Vertical lift of 61dp, so the menu opens above the finger instead of under it.
     */
    private int popupLift;
    /**
     * Leftward shift for text-row menus (82dp), which include the copy item. Media-row menus hide
     * copy and use mediaPopupShift (41dp).
     */
    private int textPopupShift;
    private int mediaPopupShift;
    /**
     * Current user's IM id, read once in the constructor. A message whose _from equals it is drawn
     * as outgoing, on the right-hand layouts.
     */
    private String IMid;
    private String myAvatar;
    private String chatImId;
    /**
     * Longest allowed side for image thumbnails, handed to Utils.getShowSize together with the
     * size parsed from the image URL.
     */
    private int maxLen;
    /**
     * Audio bubbles start at mMinItemWith and grow by mMaxItemWith per 60 seconds of clip length.
     */
    private int mMaxItemWith;
    private int mMinItemWith;
    /**
     * The touch listeners write this and moveY on every touch. The long press that opens the menu
     * comes from a touch on the same view, so showPopupWindow reads offsets belonging to that
     * press.
     */
    private int moveX;
    /**
     * Index of the row whose audio is playing, or -1 when nothing plays. Row clicks set it,
     * completion and errors clear it, and a delete above it shifts it down.
     */
    public int playingPosition = -1;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsImg;
    private DisplayImageOptions optionsHead;
    /**
     * Used by reference. The delete path may replace it with a list reloaded from the database.
     */
    private List<PersonalChatMessage> listData;
    /**
     * Shared by all text rows. It returns false so the view still runs its own click and
     * long-click handling after the offsets are recorded.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int touchViewLocationX = location[0];
            int touchViewLocationY = location[1];
            int touchRawX = (int) event.getRawX();// 相对屏幕左边的X坐标值(点击坐标值)
            int touchRawY = (int) event.getRawY();// 相对屏幕顶部的Y坐标值(点击坐标值)
            int touchViewHeight = v.getBottom() - v.getTop();// 触摸view高度
            // Horizontal distance from the bubble's left edge to the finger, minus the shift. For
            // example, a touch at x=500 on a bubble starting at x=300 with a 246px shift gives
            // moveX=-46.
            moveX = touchRawX - touchViewLocationX - textPopupShift;
            // Distance from the finger up to the bubble's bottom, plus the lift. It is negated in
            // showAsDropDown, so the menu's top lands popupLift above the touch point.
            moveY = touchViewLocationY + touchViewHeight - touchRawY + popupLift;
            return false;
        }
    };
    private int moveY;

    public PersonalChatAdapter(Context context, List<PersonalChatMessage> listData, String chatImId) {
        this.context = context;
        this.listData = listData;
        this.chatImId = chatImId;
        // Converted to pixels once here. A density change after construction is not picked up.
        this.popupLift = Utils.dp2px(context, 61);
        this.textPopupShift = Utils.dp2px(context, 82);
        this.mediaPopupShift = Utils.dp2px(context, 41);
        int headIconId = R.mipmap.icon_default_head;
        int imgId = R.mipmap.ic_empty;
        // Both option sets use one placeholder for empty URL, failure and loading, and cache in
        // memory and on disk.
        this.optionsHead = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri
                (headIconId).showImageOnFail(headIconId).showImageOnLoading(headIconId).build();
        this.optionsImg = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri
                (imgId).showImageOnFail(imgId).showImageOnLoading(imgId).build();
        // The avatar and IM id are read once here. Rows drawn later still use these values even if
        // the stored user info changes.
        this.IMid = SPEngine.getSPEngine
                ().getUserInfo().getImid();
        this.myAvatar = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
        this.imageLoader = ImageLoader.getInstance();
        // With a 1080px-wide screen: maxLen=308, mMaxItemWith=486, mMinItemWith=162.
        this.maxLen = ((int) (Utils.getScreenWidth(context) / 3.5));
        this.mMaxItemWith = ((int) (Utils.getScreenWidth(context) * 0.45F));
        this.mMinItemWith = ((int) (Utils.getScreenWidth(context) * 0.15F));
    }

    public int getCount() {
        return this.listData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the six values (0–5) returned by getItemViewType. The ListView recycles
     * convertView per type, so each layout only receives views of its own kind.
     */
    public int getViewTypeCount() {
        return 6;
    }

    public int getItemViewType(int position) {
        PersonalChatMessage cm = this.listData.get(position);
        String _from = cm._from;
        String imgUrl = cm.imgUrl;
        String imgUrl_local = cm.imgUrl_local;
        String audioUrl = cm.audioUrl;
        String audioUrl_local = cm.audioUrl_local;
        // For outgoing messages the local paths decide the type (0 image, 1 audio, 2 text); for
        // incoming ones the remote URLs decide (3, 4, 5). An image wins over audio, and text is
        // the fallback when neither is set.
        return this.IMid.equals(_from) ? !StringUtil.isEmpty(imgUrl_local) ? 0 : !StringUtil.isEmpty(audioUrl_local) ? 1 : 2 : !StringUtil.isEmpty(imgUrl) ? 3 : !StringUtil.isEmpty(audioUrl) ? 4 : 5;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final PersonalChatMessage item = this.listData.get(position);
        final ImageView iv_img;
        View rl_context;
        switch (type) {
            case 0:
                // A recycled view already has the right layout, because convertView is only reused
                // for the same view type.
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_chat_adapter_img_right,null);
                }
                ImageView iv_img2 = ViewHolder.get(convertView, R.id.iv_img);

                View iv_load_fail = ViewHolder.get(convertView, R.id.iv_load_fail);
                View progress_read = ViewHolder.get(convertView, R.id.progress_bar);
                setSendState(item, progress_read, iv_load_fail, type);

                // The image size is parsed from the local path, and the thumbnail is sized before
                // loading so the row height is fixed while the image is still arriving.
                Size size = UrlUtils.parseImageSize(item.imgUrl_local);
                Size showSize = Utils.getShowSize(size, this.maxLen);
                iv_img2.setLayoutParams(new RelativeLayout.LayoutParams(showSize.width, showSize.height));
                this.imageLoader.displayImage("file://" + UrlUtils.parseMyUrl
                        (item.imgUrl_local), iv_img2, this.optionsImg);
                iv_img2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ArrayList<String> imgs = new ArrayList<>();
                        imgs.add("file://" + UrlUtils.parseMyUrl(item.imgUrl_local));
                        ImagePagerActivity.showImages(PersonalChatAdapter.this
                                .context, imgs, 0);
                    }
                });
                // showWhat 1 means a media row, whose menu hides the copy item.
                addLongClickListener(iv_img2, position, 1);
                break;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_chat_adapter_audio_right,null);
                }
                View progress_audio = ViewHolder.get(convertView, R.id.progress_bar);
                View iv_load_fail_audio = ViewHolder.get(convertView, R.id.iv_load_fail);
                TextView tv_audio_time = ViewHolder.get(convertView, R.id.tv_audio_time);
                // The clip length is shown followed by two apostrophes as a seconds mark.
                tv_audio_time.setText(item.audiotime + "''");
                setSendState(item, progress_audio, iv_load_fail_audio, type);
                rl_context = ViewHolder.get(convertView, R.id.rl_context);
                // width = min + max/60 × seconds. With the numbers above, a 30-second clip gives
                // 162 + 243 = 405px and a 90-second clip 891px; this code sets no cap. If
                // audiotime is not an integer, the exception is swallowed and the layout keeps its
                // current width.
                try {
                    ViewGroup.LayoutParams lParams = rl_context.getLayoutParams();
                    lParams.width = ((int) (this.mMinItemWith + this.mMaxItemWith / 60.0F *
                            Integer.valueOf(item.audiotime)));
                    rl_context.setLayoutParams(lParams);
                } catch (Exception e) {

                }

                iv_img = ViewHolder.get(convertView, R.id.iv_img);

                // The animated drawable is only set and started for the row at playingPosition.
                // Other rows get the still frame, which also resets recycled views.
                if (position == this.playingPosition) {
                    iv_img.setImageResource(R.drawable.img_audio_right);
                    AnimationDrawable audioAnimation = (AnimationDrawable) iv_img
                            .getDrawable();
                    audioAnimation.start();
                } else {
                    iv_img.setImageResource(R.mipmap.audio_right_1);
                }

                addLongClickListener(rl_context, position, 1);

                rl_context.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Tapping the playing row again stops it; tapping another row switches
                            // playback to that row.
                            if (PersonalChatAdapter.this.playingPosition == position) {
                                PersonalChatAdapter.this.playingPosition = -1;
                                MediaManager.release();
                                PersonalChatAdapter.this.notifyDataSetChanged();
                            } else {
                                // playingPosition is set and the list refreshed before the sound
                                // starts, so the redraw already shows this row animating.
                                PersonalChatAdapter.this.playingPosition = position;
                                PersonalChatAdapter.this.notifyDataSetChanged();

                                // Outgoing audio plays straight from the local file path stored
                                // with the message.
                                MediaManager.playSound(
                                        PersonalChatAdapter.this.listData
                                                .get(position).audioUrl_local, new MediaPlayer.OnCompletionListener() {
                                            // When the clip ends, this row goes back to the still
                                            // icon and the playing index is cleared.
                                            public void onCompletion(MediaPlayer mp) {
                                                iv_img.setImageResource(R.mipmap.audio_right_1);
                                                PersonalChatAdapter.this.playingPosition = -1;
                                                PersonalChatAdapter.this.notifyDataSetChanged();
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            iv_img.setImageResource(R.mipmap
                                    .audio_right_1);
                            PersonalChatAdapter.this.playingPosition = -1;
                            PersonalChatAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_chat_adapter_right,null);
                }
                TextView tv_chat_context = ViewHolder.get(convertView,
                        R.id.tv_chat_context);
                // FaceHelper turns the body into display text, presumably including emoticons. The
                // copy action uses the same conversion.
                tv_chat_context.setText(FaceHelper.getFaceText(item.body));

                addLongClickListener(tv_chat_context, position, 2);

                View iv_load_fail2 = ViewHolder.get(convertView, R.id.iv_load_fail);

                View progress_read2 = ViewHolder.get(convertView, R.id.progress_bar);

                // Only outgoing rows carry the progress and failure views, so only cases 0–2 call
                // setSendState.
                setSendState(item, progress_read2, iv_load_fail2, type);
                break;
            case 3:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_chat_adapter_img_left,null);
                }

                ImageView iv_img4 = ViewHolder.get(convertView, R.id.iv_img);
                Size size2 = UrlUtils.parseImageSize(item.imgUrl);
                Size showSize2 = Utils.getShowSize(size2, this.maxLen);
                iv_img4.setLayoutParams(new RelativeLayout.LayoutParams(showSize2.width, showSize2.height));
                this.imageLoader.displayImage(UrlUtils.parseMyUrl(item.imgUrl), iv_img4, this.optionsImg);

                iv_img4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ArrayList<String> imgs = new ArrayList<>();
                        // The full-screen viewer receives the raw imgUrl, not the parseMyUrl form
                        // used for the thumbnail.
                        imgs.add(item.imgUrl);
                        ImagePagerActivity.showImages(PersonalChatAdapter.this
                                .context, imgs, 0);
                    }
                });
                addLongClickListener(iv_img4, position, 1);

                break;
            case 4:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_chat_adapter_audio_left,null);
                }

                TextView tv_audio_time_left = ViewHolder.get(convertView,
                        R.id.tv_audio_time);
                View red_view = ViewHolder.get(convertView, R.id.red_view);
                // The red dot marks an incoming clip that has not been played yet. Playing it
                // clears already_seen below.
                if (item.already_seen) {
                    red_view.setVisibility(View.GONE);
                } else {
                    red_view.setVisibility(View.VISIBLE);
                }
                tv_audio_time_left.setText(item.audiotime + "''");

                rl_context = ViewHolder.get(convertView, R.id.rl_context);
                try {
                    ViewGroup.LayoutParams lParams = rl_context.getLayoutParams();
                    lParams.width = ((int) (this.mMinItemWith + this.mMaxItemWith / 60.0F *
                            Integer.valueOf(item.audiotime)));
                    rl_context.setLayoutParams(lParams);
                } catch (Exception e) {

                }
                iv_img = (ImageView) convertView.findViewById(R.id.iv_img);

                if (position == this.playingPosition) {
                    iv_img.setImageResource(R.drawable.img_audio_left);
                    AnimationDrawable audioAnimation = (AnimationDrawable) iv_img
                            .getDrawable();
                    audioAnimation.start();
                } else {
                    iv_img.setImageResource(R.mipmap.audio_left_1);
                }

                addLongClickListener(rl_context, position, 1);
                rl_context.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            if (PersonalChatAdapter.this.playingPosition == position) {
                                PersonalChatAdapter.this.playingPosition = -1;
                                MediaManager.release();
                                PersonalChatAdapter.this.notifyDataSetChanged();
                            } else {
                                PersonalChatAdapter.this.playingPosition = position;
                                PersonalChatAdapter.this.notifyDataSetChanged();

                                // If the clip is already cached, the file URI is played. Otherwise
                                // a download is started and the remote URL is played directly for
                                // this tap.
                                String url = PersonalChatAdapter.this.listData.get(position).audioUrl;
                                if (!TextUtils.isEmpty(url)) {
                                    File file = DanceFileUtil.getAudio(url);
                                    if (!file.exists()) {
                                        L.d("进行下载语音");
                                        DanceFileUtil.downloadAudio(url);
                                    } else {
                                        L.d("语音已经存在");
                                        url = Uri.fromFile(file).toString();
                                    }
                                    MediaManager.playSound(url, new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            iv_img.setImageResource(R.mipmap.audio_left_1);
                                            PersonalChatAdapter.this.playingPosition = -1;
                                            PersonalChatAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }

                                // Marked as seen on the first play. The list is only redrawn when
                                // the database update reports success, which hides the red dot.
                                if (!item.already_seen) {
                                    item.already_seen = true;
                                    if (PersonalChatDao.updateWatchState(item)) {
                                        PersonalChatAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            iv_img.setImageResource(R.mipmap.audio_left_1);
                            PersonalChatAdapter.this.playingPosition = -1;
                            PersonalChatAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 5:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_chat_adapter_left,null);
                }

                TextView tv_chat_context_left = ViewHolder.get
                        (convertView, R.id.tv_chat_context);
                tv_chat_context_left.setText(FaceHelper.getFaceText(item.body));

                addLongClickListener(tv_chat_context_left, position, 2);
                break;
        }


        ImageView iv_head = ViewHolder.get(convertView, R.id.iv_icon);
        // Outgoing rows show the user's own avatar from the constructor; incoming rows show the
        // avatar stored on the message.
        if (this.IMid.equals(item._from)) {
            this.imageLoader.displayImage(this.myAvatar,
                    iv_head, this.optionsHead);
        } else {
            this.imageLoader.displayImage(item.avatar, iv_head,
                    this.optionsHead);
        }
        iv_head.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No profile is opened when the message carries no uid.
                if (!StringUtil.isEmpty(item.uid)) {
                    Intent it = new Intent(PersonalChatAdapter.this.context, PersonalInfoActivity.class);
                    it.putExtra("user_id", item.uid);
                    it.putExtra("m_user_id", item._from);
                    it.putExtra("isFromChat", true);
                    PersonalChatAdapter.this.context.startActivity(it);
                }
            }
        });

        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        try {

            // The timestamp is in milliseconds. If it or the previous row's time fails to parse,
            // the label is left as it was.
            long date = Long.parseLong(item.time);

            if (position != 0) {
                long previousDate = Long.parseLong(this.listData
                        .get(position - 1).time);


                // The time is shown on the first row and whenever at least five minutes (300,000
                // ms) have passed since the previous row. For example, 10:00:00 followed by
                // 10:04:59 hides the label, while 10:05:00 shows it.
                if (date - previousDate < 5 * 60 * 1000L) {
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
     * Maps send_state onto the spinner and failure icon. 0 is pending, 1 is sent with both views
     * hidden, and 2 is failed with the icon shown; any other value leaves both views untouched.
     */
    public void setSendState(PersonalChatMessage item, View progress_read, View iv_load_fail, int type) {
        switch (item.send_state) {
            case 0:
                boolean isFail = false;
                try {
                    long date = Long.parseLong(item.time);
                    if (2 == type) {
                        // A pending text is treated as failed after 20 seconds, and a pending
                        // image or audio after 50 seconds, counted from its own timestamp. If the
                        // time is unparseable, isFail stays false and the spinner keeps showing.
                        if (System.currentTimeMillis() - date > 20000L) {
                            isFail = true;
                        } else {
                            isFail = false;
                        }
                    } else if (type == 0) {
                        if (System.currentTimeMillis() - date > 50000L) {
                            isFail = true;
                        } else {
                            isFail = false;
                        }
                    } else if (1 == type) {
                        if (System.currentTimeMillis() - date > 50000L) {
                            isFail = true;
                        } else {
                            isFail = false;
                        }
                    }
                } catch (Exception e) {
                }

                if (isFail) {
                    progress_read.setVisibility(View.INVISIBLE);
                    iv_load_fail.setVisibility(View.VISIBLE);
                    // The failure is written to the item and the database while the row is drawn,
                    // so later redraws take the state-2 branch directly.
                    item.send_state = 2;
                    PersonalChatDao.updateSendState(item, Utils.getWithMK(
                            SPEngine.getSPEngine().getUserInfo().getImid
                                    ()));
                } else {
                    progress_read.setVisibility(View.VISIBLE);
                    iv_load_fail.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                progress_read.setVisibility(View.INVISIBLE);
                iv_load_fail.setVisibility(View.INVISIBLE);
                break;
            case 2:
                progress_read.setVisibility(View.INVISIBLE);
                iv_load_fail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the press-point recorder plus a long press that opens the menu. showWhat 1 is for
     * media rows, and any other value (2 here) for text rows with the copy item.
     */
    public void addLongClickListener(View view, final int position,
                                     final int showWhat) {
        if (showWhat == 1) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    int touchViewLocationX = location[0];
                    int touchViewLocationY = location[1];
                    int touchRawX = (int) event.getRawX();// 相对屏幕左边的X坐标值(点击坐标值)
                    int touchRawY = (int) event.getRawY();// 相对屏幕顶部的Y坐标值(点击坐标值)
                    int touchViewHeight = v.getBottom() - v.getTop();// 触摸view高度
                    // Same formula as the shared text listener, but with the smaller media shift.
                    PersonalChatAdapter.this.moveX = (touchRawX - touchViewLocationX - PersonalChatAdapter
                            .this.mediaPopupShift);
                    PersonalChatAdapter.this.moveY = (touchViewLocationY + touchViewHeight - touchRawY + PersonalChatAdapter
                            .this.popupLift);
                    return false;
                }
            });
        } else {
            view.setOnTouchListener(this.onTouchListener);
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                PersonalChatAdapter.this.showPopupWindow(v, position, showWhat);
                // Consumed, so lifting the finger opens the menu alone, without the row's click.
                return true;
            }
        });
    }

    private void showPopupWindow(View view, final int position, int showWhat) {
        // A fresh menu is inflated on each long press; nothing keeps a reference to it after it is
        // dismissed.
        View contentView = LayoutInflater.from(this.context).inflate(
                R.layout.pop_window, null);

        // The final true makes the popup focusable, so it takes input until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Fully transparent, so only the content layout's own drawing is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color
                .argb(0, 0, 0, 0)));
        TextView tv_delete = ViewHolder.get(contentView,
                R.id.tv_delete);

        View tv_copy = ViewHolder.get(contentView, R.id.tv_copy);
        if (showWhat == 1) {
            tv_copy.setVisibility(View.GONE);
        } else {
            tv_copy.setVisibility(View.VISIBLE);
            tv_copy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The body is re-read by position when copy is tapped, not captured when the
                    // menu opened.
                    String copyBody = PersonalChatAdapter.this
                            .listData.get(position).body;
                    ClipboardManager copy = (ClipboardManager)
                            PersonalChatAdapter.this.context
                            .getSystemService(Context.CLIPBOARD_SERVICE);

                    copy.setText(FaceHelper.getFaceText(copyBody));
                    ToastUtil.showToastShort(PersonalChatAdapter.this.context, "已复制");
                    popupWindow.dismiss();
                }
            });
        }

        tv_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deleting the row that is playing stops playback first, so the player is not left
                // running for a removed row; a playing row below the removed one moves up with it.
                if (PersonalChatAdapter.this.playingPosition == position) {
                    MediaManager.release();
                    PersonalChatAdapter.this.playingPosition = -1;
                }
                PersonalChatMessage chat = PersonalChatAdapter.this
                        .listData.get(position);
                // An id of 0 means this in-memory row has no database id. The same number of
                // recent messages is reloaded from the database, replacing the list reference, and
                // the row at the same position is read again.
                if (chat.id == 0L) {
                    PersonalChatAdapter.this.listData = PersonalChatDao.getMostRecent(
                            PersonalChatAdapter.this.chatImId, PersonalChatAdapter.this
                                    .listData
                                    .size());
                    chat = PersonalChatAdapter.this.listData
                            .get(position);
                }

                MainMessageList mainMessageList = null;
                PersonalChatMessage nextChat = PersonalChatDao.getNextChat(
                        PersonalChatAdapter.this.chatImId, chat);
                // Only deleting the newest message changes the conversation summary. In that case,
                // a summary is built from the message before it, or, with no earlier message, from
                // just the chat id.
                if ((position == PersonalChatAdapter.this.listData.size() - 1) && (nextChat == null)) {
                    PersonalChatMessage prevChat = PersonalChatDao.getPrevChat(
                            PersonalChatAdapter.this.chatImId, chat);

                    mainMessageList = new MainMessageList();
                    if (prevChat == null) {
                        mainMessageList.from_type = PersonalChatAdapter.this.chatImId;
                    } else {
                        mainMessageList.from_type = PersonalChatAdapter.this.chatImId;
                        mainMessageList.time = prevChat.time;
                        // Audio and image messages are summarised by a fixed label instead of
                        // their body.
                        if ("audio".equals(prevChat.newstype))
                            mainMessageList.body = "[语音]";
                        else if ("image".equals(prevChat.newstype)) {
                            mainMessageList.body = "[图片]";
                        } else {
                            mainMessageList.body = prevChat.body;
                        }
                    }
                }

                // Nothing in the list changes unless the database delete succeeds. The menu is
                // dismissed either way.
                if (PersonalChatDao.deletePersonalChatMessage(chat.id)) {
                    if (deletePersonChatMSGListener != null) {
                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_DELETE_PERSONAL_CHAT_MSG",
                                chat.newsId));
                    }
                    PersonalChatAdapter.this.listData.remove(position);
                    // A playing row below the removed one moves up by one index, so its animation
                    // follows it.
                    if (PersonalChatAdapter.this.playingPosition > position) {
                        PersonalChatAdapter.this.playingPosition--;
                    }
                    if (mainMessageList != null) {
                        // Only the named columns of the summary row are written.
                        MainMessageListDao.updateMessage(mainMessageList, "body", "time", "msg_count");
                    }

                    PersonalChatAdapter.this.notifyDataSetChanged();

                    if (deletePersonChatMSGListener != null) {
                        deletePersonChatMSGListener.deletePersonChatMSG();
                    }
                }
                popupWindow.dismiss();
            }
        });
        // Anchored to the pressed view and offset by the recorded touch offsets, so the menu opens
        // just above and left of the finger.
        popupWindow.showAsDropDown(view, this.moveX, -this.moveY);
    }
}
