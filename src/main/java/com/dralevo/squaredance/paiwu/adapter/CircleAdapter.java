/*
 * Renders a list of dance-circle posts: each one shows the author, the time, optional text, a
 * picture grid or a video thumbnail, and like and comment lists underneath. Posts are shown
 * through four row layouts, and an empty list becomes a single placeholder row that opens the post
 * composer. Shared click listeners read the post, position or video id from view tags that getView
 * sets. Likes, post deletion and comment deletion go to the social engine. Their callbacks find
 * the post again by dynamic_id, change the stored list in place and refresh the adapter, so
 * setDatas must be called before any of them fires.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.SendDynamicActivity;
import com.dralevo.squaredance.paiwu.activity.UserCircleActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.data.Size;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.engine.IMEngine;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.CommentItem;
import com.dralevo.squaredance.paiwu.entity.DanceCircleItem;
import com.dralevo.squaredance.paiwu.entity.LikeItem;
import com.dralevo.squaredance.paiwu.net.OnRequestCallBack;
import com.dralevo.squaredance.paiwu.spanable.CircleMovementMethod;
import com.dralevo.squaredance.paiwu.spanable.IObjectClick;
import com.dralevo.squaredance.paiwu.spanable.IPositionClick;
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.ListUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.view.AppNoScrollerListView;
import com.dralevo.view.LikeListView;
import com.dralevo.view.LongPressCheckAble;
import com.dralevo.view.MultiImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * ListView adapter whose rows depend on getItemViewType and getViewTypeCount, so a recycled
 * convertView always has the layout that its type needs.
 */
public class CircleAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy; the request callbacks remove and insert items in it
     * directly.
     */
    private List<DanceCircleItem> datas;

    private HeadClickListener headClickListener;
    private DeleteListener deleteListener;
    private CommentListener commentListener;
    /**
     * Receives taps on a row's comment button together with the row position stored in that
     * button's tag.
     */
    OnCircleButtonClickListener onCircleButtonClickListener;
    /**
     * Receives taps on another user's comment, with the row position and the comment's index
     * within that row.
     */
    OnCommentClickListener onCommentClickListener;
    /**
     * Dialog menu with one entry; index 0 means copy, which matches case 0 in every dialog
     * callback.
     */
    List<String> copyList;
    /**
     * Dialog menu where index 0 copies and index 1 deletes, so the callback cases 0 and 1 depend
     * on this order.
     */
    List<String> copyAndDeleteList;
    private Context mContext;
    /**
     * Combined with userCircle, decides whether an empty list still shows the placeholder row.
     */
    private boolean selfCircle;
    /**
     * When true, every row shows mNickName and mAvatar instead of each post's own author, and head
     * taps do nothing.
     */
    private boolean userCircle;
    private String mNickName;
    private String mAvatar;
    private VideoUrlClickListener videoUrlClickListener;
    /**
     * Applied to the picture grid only when it is non-null, so it must be set before rows are
     * bound.
     */
    private MultiImageView.OnItemClickListener multiImageViewListener = null;

    private static final int VIEW_TYPE_NODATA = 0;// 无数据
    private static final int VIEW_TYPE_DEFAULT = 1;// 默认动态
    private static final int VIEW_TYPE_IMAGE = 2;// 动态(图片、文字、图文都有)
    private static final int VIEW_TYPE_VIDEO_URL = 3;// 视频
    /**
     * Must stay above the largest type constant (3); ListView uses types as indexes into its
     * recycle bins.
     */
    private static final int VIEW_TYPE_COUNT = 4;

    /**
     * Bound to the main looper, so the delayed highlight reset after a long press runs on the UI
     * thread.
     */
    private Handler mHandler;

    public List<DanceCircleItem> getDatas() {
        return datas;
    }

    /**
     * Removes duplicate likers from each post in place, which keeps repeated names out of the like
     * list.
     */
    public void setDatas(List<DanceCircleItem> datas) {
        this.datas = datas;
        // 过滤重复用户点赞
        if (datas != null) {
            // Null posts and posts without a like list are skipped rather than failing.
            for (DanceCircleItem item : datas) {
                if (item != null && item.like_list != null) {
                    ListUtil.removeRepeat(item.like_list);
                }
            }
        }
    }

    public void setSelfCircle(boolean self) {
        selfCircle = self;
    }

    public void setUserCircle(boolean isUserCircle) {
        this.userCircle = isUserCircle;
    }

    public void setNickName(String nickname) {
        this.mNickName = nickname;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty or null list, every position returns the no-data type; the nested check
        // does not change that.
        int type = VIEW_TYPE_NODATA;
        if (datas == null || datas.size() == 0) {
            // Either branch leaves type at VIEW_TYPE_NODATA.
            if (!userCircle || selfCircle) {
                type = VIEW_TYPE_NODATA;
            }
        } else {
            DanceCircleItem danceCircleItem = datas.get(position);
            // A video id takes priority: a post with a video and pictures is still shown as a
            // video row.
            if (!TextUtils.isEmpty(danceCircleItem.video_id)) {
                type = VIEW_TYPE_VIDEO_URL;// 视频对象
            } else if ((danceCircleItem.pic_list != null && danceCircleItem.pic_list.size() > 0)
                    || !TextUtils.isEmpty(danceCircleItem.content)) {// 图片对象 文字图片都有
                type = VIEW_TYPE_IMAGE;
            } else {
                type = VIEW_TYPE_DEFAULT;// 空数据
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Builds the two menu lists, the shared listeners and the highlight-reset handler once per
     * adapter.
     */
    public CircleAdapter(Context context) {
        mContext = context;
        copyAndDeleteList = new ArrayList<String>();
        copyAndDeleteList.add("复制");
        copyAndDeleteList.add("删除");
        copyList = new ArrayList<String>();
        copyList.add("复制");
        headClickListener = new HeadClickListener();
        deleteListener = new DeleteListener();
        commentListener = new CommentListener();
        // Reads any message carrying a View, whatever its what code, and clears its background and
        // any highlight span kept by a CircleMovementMethod in its tag.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages without a View as obj are ignored.
                if (msg.obj instanceof View) {
                    View v = (View) msg.obj;
                    v.setBackgroundColor(Color.TRANSPARENT);
                    if (v.getTag() instanceof CircleMovementMethod) {
                        CircleMovementMethod movementMethod = (CircleMovementMethod) v.getTag();
                        movementMethod.clearBgSpan();
                    }
                }
            }
        };

    }

    @Override
    public int getCount() {
        // With no posts, one placeholder row is shown unless this is another user's circle. For
        // example, userCircle true and selfCircle false gives 0 rows, while userCircle false gives
        // 1.
        return datas != null && datas.size() > 0 ? datas.size() : (!userCircle || this.userCircle && selfCircle ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // On the first call for a type, a layout is inflated and a holder is filled; later calls
        // reuse the holder stored in the recycled view's tag.
        View view = convertView;
        ViewHolder holder = null;

        int type = getItemViewType(position);
        // A recycled view comes from the same type's bin, so its holder already has the fields
        // this type needs.
        if (view == null) {
            holder = new ViewHolder();
            switch (type) {
                case VIEW_TYPE_DEFAULT:// 默认动态
                    view = View.inflate(mContext, R.layout.adapter_circle_item_default, null);
                    break;
                case VIEW_TYPE_IMAGE:// 图片视图
                    view = View.inflate(mContext, R.layout.adapter_circle_item_image, null);
                    break;
                case VIEW_TYPE_VIDEO_URL:// 视频播放
                    view = View.inflate(mContext, R.layout.adapter_circle_item_video_url, null);
                    // The video box gets a fixed size once at inflation, and recycled video rows
                    // keep it.
                    holder.rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
                    holder.rl_video.setBackgroundResource(R.color.bg_gray_press);
                    // Derives the box size from the screen width. With a 1080 px screen and
                    // density 3, the margin is 171 and maxW is 909, so w is 606 and h is
                    // (int)(340.875 + 0.5) = 341, a 16:9 box two thirds of the available width.
                    int margin = UIUtil.dp2px(mContext, 57);
                    int maxW = UIUtil.getDisplayMetrics(mContext).widthPixels - margin;
                    int w = (int) (maxW * 2.0 / 3.0);
                    int h = (int) (w * 9.0 / 16.0 + 0.5);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
                    holder.rl_video.setLayoutParams(layoutParams);

                    // Created lazily and shared by every video row; the row's video id comes from
                    // the tag set during binding.
                    if (videoUrlClickListener == null) {
                        videoUrlClickListener = new VideoUrlClickListener();
                    }
                    holder.rl_video.setOnClickListener(videoUrlClickListener);
                    break;
                default:
                    // The placeholder row only wires its send button; its holder keeps every field
                    // null.
                    view = View.inflate(mContext, R.layout.adapter_circle_nodata, null);

                    ImageView iv_send_dynamic = (ImageView) view.findViewById(R.id.iv_send_dynamic);
                    iv_send_dynamic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SendDynamicActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
            }
            // The placeholder layout lacks these views, so lookups and listeners are limited to
            // post rows.
            if (type != VIEW_TYPE_NODATA) {
                holder.riv_head = (RoundedImageView) view.findViewById(R.id.riv_head);
                holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
                holder.srtv_content = (TextView) view.findViewById(R.id.srtv_content);
                holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
                holder.tv_like = (TextView) view.findViewById(R.id.tv_like);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.commentList = (AppNoScrollerListView) view.findViewById(R.id.commentList);
                holder.likeListTv = (LikeListView) view.findViewById(R.id.likeListTv);
                holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
                holder.view_line = view.findViewById(R.id.view_line);
                holder.multiImageView = (MultiImageView) view.findViewById(R.id.multiImageView);

                // Layouts without these ids leave the fields null; only the matching type's
                // binding branch uses them.
                holder.rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
                holder.iv_video = (ImageView) view.findViewById(R.id.iv_video);

                holder.tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
                // Each row owns its own comment and like adapters, which are reused whenever the
                // row view is recycled.
                holder.commentAdapter = new CommentAdapter(mContext);
                holder.likeListAdapter = new LikeListAdapter();
                holder.likeListTv.setAdapter(holder.likeListAdapter);
                holder.commentList.setAdapter(holder.commentAdapter);

                // Shared listeners get their data from tags set below, so each bind must refresh
                // those tags before any tap.
                holder.riv_head.setOnClickListener(headClickListener);
                holder.tv_delete.setOnClickListener(deleteListener);
                holder.tv_comment.setOnClickListener(commentListener);
            }

            // The placeholder row also stores a holder, so the else branch can always cast the
            // tag.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The placeholder row stops here; everything below needs a real post at this position.
        if (datas != null && datas.size() != 0) {

            final DanceCircleItem danceCircleItem = datas.get(position);
            final String circleId = danceCircleItem.dynamic_id;
            String nickname = danceCircleItem.nickname;
            String headIcon = danceCircleItem.avatar;
            // In a single user's circle, the adapter's own name and avatar replace the per-post
            // values.
            if (userCircle) {
                nickname = mNickName;
                headIcon = mAvatar;
            }
            String content = danceCircleItem.content;
            String circle_time = danceCircleItem.creatime;
            final List<LikeItem> likeDatas = danceCircleItem.like_list;
            final List<CommentItem> commentsDatas = danceCircleItem.comm_list;
            boolean hasLike = danceCircleItem.hasLike();
            boolean hasComment = danceCircleItem.hasComment();

            // 一般信息
            ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(headIcon), holder.riv_head,
                    MyApplication.getInstance().getHeadOptions());

            // HeadClickListener reads this post back from the tag to open the author's circle.
            holder.riv_head.setTag(danceCircleItem);

            holder.tv_time.setText(getShowTime(circle_time));

            // Default and video layouts may not have a text view, so it is checked before use.
            if (holder.srtv_content != null) {
                if (TextUtils.isEmpty(content)) {
                    holder.srtv_content.setVisibility(View.GONE);
                    // Clears a listener left over from a recycled row whose post had text.
                    holder.srtv_content.setOnClickListener(null);
                } else {
                    holder.srtv_content.setVisibility(View.VISIBLE);
                    holder.srtv_content.setText(danceCircleItem.faceContent);
                    // A tap on the text offers a copy menu; the copied value is the faceContent
                    // string, not the raw content.
                    holder.srtv_content.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            IDialog.getInstance().showItemDialog(mContext, null, copyList, new DialogCallBack() {

                                @Override
                                public void onClick(int what) {
                                    switch (what) {
                                        case 0:
                                            ClipboardManager clipboard = (ClipboardManager) mContext
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setText(danceCircleItem.faceContent);
                                            break;
                                    }
                                }
                            });

                        }
                    });
                }
            }

            // Only the post's author sees the delete button; a null user_id on the post would
            // throw here.
            if (danceCircleItem.user_id.equals(SPEngine.getSPEngine().getUserInfo().getUid())) {
                holder.tv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.tv_delete.setVisibility(View.GONE);
            }

            // 设置tag
            holder.tv_delete.setTag(danceCircleItem);
            // The comment button carries the row position, which CommentListener passes to
            // onCircleButtonClickListener.
            holder.tv_comment.setTag(position);

            // 设置点赞和评论列表信息

            if (hasLike || hasComment) {// v x==> vv x==> xv
                // The section holding likes and comments is shown when either exists; each part is
                // then hidden or shown on its own.
                if (hasLike) {
                    holder.likeListTv.setSpanClickListener(new IPositionClick() {

                        @Override
                        public void onClick(int position) {
                            String userName = likeDatas.get(position).nickname;
                            String userId = likeDatas.get(position).user_id;
                            gotoUserCircle(userId, userName, null);
                        }
                    });
                    // The like adapter is refreshed in place, so a recycled row shows the new
                    // post's likers.
                    holder.likeListAdapter.setDatas(likeDatas);
                    holder.likeListAdapter.notifyDataSetChanged();
                    holder.likeListTv.setVisibility(View.VISIBLE);
                } else {
                    holder.likeListTv.setVisibility(View.GONE);
                }
                if (hasComment) {
                    // Comment taps are split by author: the current user's own comment opens copy
                    // or delete, anyone else's goes to onCommentClickListener.
                    holder.commentAdapter.setDatasource(commentsDatas);
                    holder.commentAdapter.setCommentClickListener(new CommentAdapter.ICommentItemClickListener() {

                        @Override
                        public void onItemClick(final int commentPosition) {
                            // commentsDatas is the list bound for this row, so commentPosition
                            // indexes the comments shown.
                            final CommentItem tempCommentItem = commentsDatas.get(commentPosition);
                            if (SPEngine.getSPEngine().getUserInfo().getUid().equals(tempCommentItem.user_id)) {// 可以删除
                                IDialog.getInstance().showItemDialog(mContext, null, copyAndDeleteList,
                                        new DialogCallBack() {

                                            @Override
                                            public void onClick(int what) {
                                                switch (what) {
                                                    case 0:// 复制
                                                        ClipboardManager clipboard = (ClipboardManager) mContext
                                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                                        clipboard.setText(tempCommentItem.faceContent);
                                                        break;
                                                    case 1:// 删除
                                                        DeleteCommentCallBack deleteCommentCallBack = new DeleteCommentCallBack(
                                                                circleId, tempCommentItem.comm_id);
                                                        RequestFactory.getInstance().getSocialEngine()
                                                                .deleteComment(deleteCommentCallBack,
                                                                        tempCommentItem.comm_id);
                                                        break;
                                                }

                                            }
                                        });

                            } else {
                                // Passes both indexes so the host can start a reply to that
                                // specific comment.
                                if (onCommentClickListener != null) {
                                    onCommentClickListener.onCommentClick(position, commentPosition);
                                }
                            }
                        }
                    });
                    // Name spans in comments deliver a user id; the circle opens without a
                    // nickname or avatar.
                    holder.commentAdapter.setSpanClickListener(new IObjectClick() {

                        @Override
                        public void onClick(Object object) {
                            String userId = (String) object;
                            gotoUserCircle(userId, null, null);
                        }

                    });
                    holder.commentAdapter.notifyDataSetChanged();
                    holder.commentList.setVisibility(View.VISIBLE);
                    // 注销AppNoScrollerListView ItemClick事件
                    holder.commentList.setOnItemClickListener(null);
                    // A long press opens the same copy menu, adding delete only for the current
                    // user's comments, and then briefly highlights the pressed item.
                    holder.commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            final CommentItem tempCommentItem = commentsDatas.get(position);
                            // Picks the two-entry menu only when the comment's author is the
                            // current user.
                            List<String> itemList = SPEngine.getSPEngine().getUserInfo().getUid().equals(tempCommentItem.user_id) ? copyAndDeleteList : copyList;
                            IDialog.getInstance().showItemDialog(mContext, null, itemList, new DialogCallBack() {

                                @Override
                                public void onClick(int what) {
                                    switch (what) {
                                        case 0:// 复制
                                            ClipboardManager clipboard = (ClipboardManager) mContext
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setText(tempCommentItem.faceContent);
                                            break;
                                        case 1:// 删除
                                            DeleteCommentCallBack deleteCommentCallBack = new DeleteCommentCallBack(circleId,
                                                    tempCommentItem.comm_id);
                                            RequestFactory.getInstance().getSocialEngine()
                                                    .deleteComment(deleteCommentCallBack, tempCommentItem.comm_id);
                                            break;
                                    }

                                }
                            });
                            // Views that support it are told a long press happened.
                            if (view instanceof LongPressCheckAble) {
                                ((LongPressCheckAble) view).setLongPress(true);
                            }
                            // After 500 ms the main-thread handler clears the item's background
                            // and highlight span; returning true consumes the long press.
                            Message msg = Message.obtain(mHandler, 1, view);
                            mHandler.sendMessageDelayed(msg, 500);
                            return true;
                        }
                    });
                } else {
                    holder.commentList.setVisibility(View.GONE);
                }
                holder.ll_container.setVisibility(View.VISIBLE);
            } else {// x x //全都不可见
                holder.ll_container.setVisibility(View.GONE);
            }

            // 动态名称显示
            holder.tv_nick_name.setText(nickname);

            // 以下动态显示
            holder.view_line.setVisibility(hasLike && hasComment ? View.VISIBLE : View.GONE);

            // 如果当前用户已经点赞
            if (danceCircleItem.isCurUserLike(SPEngine.getSPEngine().getUserInfo().getUid())) {
                // Shows the liked state; a tap then asks the server to remove the current user's
                // like (opt 0).
                holder.tv_like.setText("已赞");
                // 取消点赞
                holder.tv_like.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String dynamicId = danceCircleItem.dynamic_id;
                        // The callback receives the same opt, so on success it knows whether to
                        // add or remove the local like.
                        LikeDynamicCallBack likeDynamicCallBack = new LikeDynamicCallBack(dynamicId, 0);
                        RequestFactory.getInstance().getSocialEngine().requestLikesAdd(likeDynamicCallBack, dynamicId, "2",
                                0);
                    }
                });
            } else {
                // 点赞功能
                holder.tv_like.setText("点赞");
                holder.tv_like.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String dynamicId = danceCircleItem.dynamic_id;
                        // opt 1 adds a like; on success the callback puts the current user at the
                        // front of the like list.
                        LikeDynamicCallBack likeDynamicCallBack = new LikeDynamicCallBack(dynamicId, 1);
                        RequestFactory.getInstance().getSocialEngine().requestLikesAdd(likeDynamicCallBack, dynamicId, "2",
                                1);
                    }
                });
            }

            // Fills only the views specific to the row type; default rows need nothing more.
            switch (type) {
                case VIEW_TYPE_IMAGE:// 处理动态图片点击事件

                    List<String> imageList = danceCircleItem.pic_list;

                    if (imageList != null && imageList.size() > 0) {
                        holder.multiImageView.setVisibility(View.VISIBLE);
                        // A single picture is laid out from its source size, parsed from the URL;
                        // other counts need no size.
                        if (imageList.size() == 1) {
                            Size size = UrlUtils.parseImageSize(imageList.get(0));
                            if (size == null) {
                                // Falls back to a 720 by 1280 portrait size when the URL yields no
                                // size.
                                size = new Size(720, 1280);
                            }
                            holder.multiImageView.setSrcSize(size);
                        }
                        holder.multiImageView.setList(imageList);
                        // When no listener is set, a recycled grid keeps whatever listener it
                        // already had.
                        if (multiImageViewListener != null) {
                            holder.multiImageView.setOnItemClickListener(multiImageViewListener);
                        }
                    } else {
                        holder.multiImageView.setVisibility(View.GONE);
                    }
                    break;
                case VIEW_TYPE_VIDEO_URL:// 视频点击事件

                    // Clears the old thumbnail first, so a recycled row does not show the previous
                    // post's frame while the new image loads.
                    holder.iv_video.setImageBitmap(null);// 解决视频截图 在异步加载图片时候出现的视频截头 问题
                    // 设置视频截图
                    ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(danceCircleItem.video_img), holder.iv_video,
                            MyApplication.getInstance().getDanceCircleImageOptions());

                    // 设置视频跳转ID
                    holder.rl_video.setTag(danceCircleItem.video_id);
                    break;

                default:
                    break;
            }

        }
        return view;
    }

    public void setOnMultiImageItemClickListener(MultiImageView.OnItemClickListener l) {
        multiImageViewListener = l;
    }

    public void setOnCircleButtonClickListener(OnCircleButtonClickListener l) {
        onCircleButtonClickListener = l;
    }

    public void setOnCommentClickListener(OnCommentClickListener l) {
        onCommentClickListener = l;
    }

    /**
     * Holds the views found at inflation; for the placeholder row every field stays null.
     */
    class ViewHolder {
        TextView tv_nick_name, tv_time, tv_delete, tv_comment,
                tv_like;
        TextView srtv_content;
        LinearLayout ll_container;
        View view_line;
        LikeListView likeListTv;
        AppNoScrollerListView commentList;
        public CommentAdapter commentAdapter;
        public LikeListAdapter likeListAdapter;
        RelativeLayout rl_video;
        ImageView iv_video;
        RoundedImageView riv_head;
        MultiImageView multiImageView;
    }

    /**
     * Opens a user's circle page; nickname and avatar are added only when non-empty, so the target
     * page must cope without them.
     */
    private void gotoUserCircle(String id, String nickname, String avatar) {
        Intent intent = new Intent(mContext, UserCircleActivity.class);
        intent.putExtra("user_id", id);
        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra("nickname", nickname);
        }
        if (!TextUtils.isEmpty(avatar)) {
            intent.putExtra("avatar", avatar);
        }
        mContext.startActivity(intent);
    }

    /**
     * Linear search by dynamic_id returning the first match, or null when no post matches;
     * callbacks use it to find a post again after the list may have changed.
     */
    @SuppressWarnings("UnusedDeclaration")
    public DanceCircleItem getCircleItem(String dynamic_id) {
        // datas must be non-null here, so it depends on setDatas having been called.
        for (int i = 0; i < datas.size(); i++) {
            if (dynamic_id.equals(datas.get(i).dynamic_id)) {
                return datas.get(i);
            }
        }
        return null;
    }

    /**
     * Opens the author's circle for the post held in the avatar's tag.
     */
    class HeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Inside a single user's circle the tap does nothing, since that page already shows
            // this user.
            if (!userCircle) {
                DanceCircleItem danceCircleItem = (DanceCircleItem) v.getTag();
                gotoUserCircle(danceCircleItem.user_id, danceCircleItem.nickname, danceCircleItem.avatar);
            }

        }
    }

    /**
     * Asks for confirmation and then requests deletion of the post held in the delete button's
     * tag.
     */
    class DeleteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final DanceCircleItem circleItem = (DanceCircleItem) v.getTag();
            IDialog.getInstance().showChooseDialog(mContext, null, "确认删除？", new DialogCallBack() {

                @Override
                public void onClick(int what) {
                    switch (what) {
                        // Only the positive button sends the request; other buttons or dismissal
                        // do nothing.
                        case Dialog.BUTTON_POSITIVE:// 删除
                            DeleteDynamicCallBack deleteDynamicCallBack = new DeleteDynamicCallBack(circleItem.dynamic_id);
                            RequestFactory.getInstance().getSocialEngine().deleteDynamic(deleteDynamicCallBack, circleItem.dynamic_id);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Passes the row's comment-button tap to the host, which decides how to start a comment.
     */
    class CommentListener implements View.OnClickListener {

        public CommentListener() {
        }

        @Override
        public void onClick(View view) {
            // The Integer tag was set during binding, so it reflects the row's latest position.
            int position = (Integer) view.getTag();
            if (onCircleButtonClickListener != null) {
                onCircleButtonClickListener.onCircleButtonClick(view, position);
            }
        }
    }

    /**
     * Host callback for the comment button, given the button view and the row position.
     */
    public interface OnCircleButtonClickListener {
        void onCircleButtonClick(View view, int position);
    }

    /**
     * Host callback for taps on another user's comment, given the row position and the comment
     * index.
     */
    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public static interface OnCommentClickListener {
        public void onCommentClick(int position, int commentPosition);
    }

    /**
     * Handles the reply to a post deletion: on success it removes the post locally and broadcasts
     * the deletion.
     */
    class DeleteDynamicCallBack implements OnRequestCallBack {
        private String circleId;

        public DeleteDynamicCallBack(String circleId) {
            this.circleId = circleId;
        }

        @Override
        public void onFailure(int reqId, String error) {
            ToastUtil.showToastShort(mContext, "删除失败");
        }

        @Override
        public void onSuccess(int reqId, String result, Object obj) {
            // A null parsed result is silently ignored, with neither a toast nor a refresh.
            if (obj != null) {
                BaseEntity baseEntity = (BaseEntity) obj;
                if (baseEntity.isSuccess()) {
                    List<DanceCircleItem> list = getDatas();
                    // Removes only the first post with this id; if none matches, nothing is
                    // refreshed or posted.
                    for (int i = 0; i < list.size(); i++) {
                        if (circleId.equals(list.get(i).dynamic_id)) {
                            list.remove(i);
                            notifyDataSetChanged();
                            // 通知朋友圈列表中 动态删除成功
                            EventEntity entity = new EventEntity("DYNAMIC_CIRCLE_DELETE", circleId);
                            EventBus.getDefault().post(entity);
                            return;
                        }
                    }

                } else {
                    ToastUtil.showToastShort(mContext, baseEntity.msg);
                }
            }
        }
    }

    /**
     * Handles the reply to a comment deletion and removes the matching comment from its post in
     * memory.
     */
    class DeleteCommentCallBack implements OnRequestCallBack {
        private String commentId;
        private String circleId;

        public DeleteCommentCallBack(String circleId, String commentId) {
            this.circleId = circleId;
            this.commentId = commentId;
        }

        @Override
        public void onFailure(int reqId, String error) {
            ToastUtil.showToastShort(mContext, "删除失败");
        }

        @Override
        public void onSuccess(int reqId, String result, Object obj) {
            if (obj != null) {
                BaseEntity baseEntity = (BaseEntity) obj;
                if (baseEntity.isSuccess()) {
                    DanceCircleItem danceCircleItem = getCircleItem(circleId);
                    // getCircleItem returns null if the post has left the list since the request
                    // was sent; then there is nothing to remove.
                    if (danceCircleItem != null && danceCircleItem.comm_list != null && danceCircleItem.comm_list.size() > 0) {
                        for (int i = 0; i < danceCircleItem.comm_list.size(); i++) {
                            if (commentId.equals(danceCircleItem.comm_list.get(i).comm_id)) {
                                danceCircleItem.comm_list.remove(i);
                                notifyDataSetChanged();
                                return;
                            }
                        }
                    }

                } else {
                    ToastUtil.showToastShort(mContext, baseEntity.msg);
                }
            }
        }
    }

    /**
     * Handles the reply to a like or unlike by changing the post's like list locally instead of
     * reloading it.
     */
    class LikeDynamicCallBack implements OnRequestCallBack {

        private String circleId;
        /**
         * 1 means a like was added; any other value is treated as removal.
         */
        private int opt;

        public LikeDynamicCallBack(String circleId, int opt) {
            this.circleId = circleId;
            this.opt = opt;
        }

        @Override
        public void onFailure(int reqId, String error) {
        }

        /**
         * A failed request changes nothing and shows no message, so the button keeps its previous
         * state.
         */
        @Override
        public void onSuccess(int reqId, String result, Object obj) throws JSONException {
            if (obj != null) {
                BaseEntity baseEntity = (BaseEntity) obj;
                if (baseEntity.isSuccess()) {

                    DanceCircleItem circleItem = getCircleItem(circleId);
                    if (circleItem != null) {

                        if (opt == 1) {
                            MobclickAgent.onEvent(mContext, UmengClickEvent.UmengEvent.WDJRSS);
                            // A post with no likes yet gets a fresh list before the first like is
                            // inserted.
                            if (circleItem.like_list == null) {
                                circleItem.like_list = new ArrayList<>();
                            }
                            // 手动填充当前用户点赞

                            SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                            String nickname = userInfo.getNickName();
                            // An empty nickname is replaced by a fixed label so the like list
                            // never shows a blank name.
                            if (TextUtils.isEmpty(nickname)) {
                                nickname = "自已";
                            }
                            LikeItem likeItem = new LikeItem(userInfo.getUid(), nickname, null);

                            // Inserting at index 0 puts the current user first; removeRepeat then
                            // drops a duplicate if the user was already in the list.
                            circleItem.like_list.add(0, likeItem);
                            ListUtil.removeRepeat(circleItem.like_list);
                            notifyDataSetChanged();
                            // 发送IM消息
                            if (!userInfo.getUid().equals(circleItem.user_id)) {
                                // The IM notice carries the first picture when there is one, along
                                // with the video thumbnail and the text.
                                String imageUrl = null;
                                if (circleItem.pic_list != null && circleItem.pic_list.size() > 0) {
                                    imageUrl = circleItem.pic_list.get(0);
                                }

                                // Sent only when the liker is not the post's author, addressed to
                                // m_user_id.
                                IMEngine.sendCircleDynamic(circleItem.m_user_id, circleItem.dynamic_id, null, 1, circleItem.video_img, imageUrl, circleItem.content, null, null);
                            }
                        } else {
                            // 手动删除当前用户点赞

                            if (circleItem.like_list != null && circleItem.like_list.size() > 0) {

                                String userId = SPEngine.getSPEngine().getUserInfo().getUid();

                                // Removes only the current user's first like; a null user_id on
                                // any earlier like would throw.
                                for (int i = 0; i < circleItem.like_list.size(); i++) {
                                    if (circleItem.like_list.get(i).user_id.equals(userId)) {
                                        circleItem.like_list.remove(i);
                                        break;
                                    }
                                }

                            }
                        }

                        // Refreshes after either branch, so on the like path the adapter is
                        // refreshed twice.
                        notifyDataSetChanged();
                    }

                } else {
                    ToastUtil.showToastShort(mContext, baseEntity.msg);
                }
            }
        }
    }

    /**
     * Opens the player for the video id stored in the tapped box's tag during binding.
     */
    class VideoUrlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The tag always holds the latest bound post's video_id, since binding resets it on
            // every video row.
            String video_id = (String) v.getTag();

            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
            intent.putExtra("video_id", video_id);
            mContext.startActivity(intent);
        }
    }

    /***
     * 获取显示时间
     *
     * @param dateStr 时间戳字符串
     * @return 解析失败时返回空字符串
     */
    public static String getShowTime(String dateStr) {

        // Stays empty when parsing fails, so tv_time shows nothing.
        String showTime = "";

        try {

            // The value must be a plain decimal long. A null or non-numeric string throws, and the
            // broad catch below turns that into an empty result.
            long time = Long.parseLong(dateStr);

            showTime = DateUtil.getDanceCircleShowTime(time);

        } catch (Exception e) {
        }

        return showTime;
    }
}
