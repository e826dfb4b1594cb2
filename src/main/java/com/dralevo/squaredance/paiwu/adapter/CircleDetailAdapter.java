/*
 * Shows one dance-circle post as a single list row and reacts to taps on it. getView picks one of
 * three layouts: video when the post has a video_id, image when it has pictures or text, and
 * default otherwise. It caches the child views in a ViewHolder, then rebinds the avatar, name,
 * time, text, like grid and comment list on every call. Taps open copy/delete dialogs, open other
 * screens, or send like/delete requests through RequestFactory's social engine. The request
 * callback classes change danceCircleItem in place on success and call notifyDataSetChanged so
 * getView redraws from the edited post.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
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
import com.dralevo.squaredance.paiwu.utils.DateUtil;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.ListUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent;
import com.dralevo.squaredance.paiwu.utils.UrlUtils;
import com.dralevo.view.AppNoScrollerListView;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.faceview.FaceHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The data set holds at most one post: getCount is 1 only while danceCircleItem is set, and
 * getItem returns that post for any position.
 */
public class CircleDetailAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_IMAGE = 1;
    private static final int VIEW_TYPE_VIDEO_URL = 2;

    /**
     * Must equal the number of distinct values getItemViewType can return, because ListView keeps
     * a separate pool of recycled views per type and sizes those pools from getViewTypeCount.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    /**
     * The one post shown. It is replaced only through setDanceCircleItem and is changed in place
     * by DeleteCommentCallBack and LikeDynamicCallBack.
     */
    private DanceCircleItem danceCircleItem;
    private Context mContext;

    /**
     * Handed to the MultiImageView only when it is non-null at bind time, so a listener set after
     * a row is bound takes effect on the next bind.
     */
    private MultiImageView.OnItemClickListener multiImageViewListener = null;
    OnCommentClickListener onCommentClickListener;
    OnCircleButtonClickListener onCircleButtonClickListener;
    private HeadClickListener headClickListener;
    private Handler mHandler;
    /**
     * Item lists for IDialog.showItemDialog. The chosen index comes back as "what", so copy must
     * stay at index 0 and delete at index 1 to match the switch cases in getView.
     */
    List<String> copyAndDeleteList;
    List<String> copyList;
    private VideoUrlClickListener videoUrlClickListener;

    public DanceCircleItem getDanceCircleItem() {
        return danceCircleItem;
    }

    /**
     * Stores the post and passes a non-null like_list to ListUtil.removeRepeat, the same step
     * LikeDynamicCallBack runs after adding a like. Nothing here notifies observers, so a caller
     * replacing the post on a list already on screen must call notifyDataSetChanged itself.
     */
    public void setDanceCircleItem(DanceCircleItem danceCircleItem) {
        this.danceCircleItem = danceCircleItem;
        if (danceCircleItem != null) {
            if (danceCircleItem.like_list != null) {
                ListUtil.removeRepeat(danceCircleItem.like_list);
            }
        }
    }

    /**
     * The context inflates layouts, shows dialogs, reaches the clipboard and starts activities.
     * DeleteDynamicCallBack casts it to Activity, so deleting the post requires an Activity
     * context.
     */
    public CircleDetailAdapter(Context context) {
        this.mContext = context;
        copyAndDeleteList = new ArrayList<>();
        copyAndDeleteList.add("复制");
        copyAndDeleteList.add("删除");

        copyList = new ArrayList<>();
        copyList.add("复制");


        // A single instance serves the avatar in every row. It finds the post through the tag that
        // getView sets on riv_head.
        headClickListener = new HeadClickListener();

        // Runs on the main looper, so views can be touched in handleMessage. A message whose obj
        // is a View gets its background reset to transparent; messages carrying anything else are
        // ignored.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof View) {
                    View view = (View) msg.obj;
                    view.setBackgroundColor(Color.TRANSPARENT);

                    // Views tagged with a CircleMovementMethod also have their highlight spans
                    // cleared. Other views only get the background reset.
                    if (view.getTag() instanceof CircleMovementMethod) {
                        CircleMovementMethod circleMovementMethod = (CircleMovementMethod) view.getTag();
                        circleMovementMethod.clearBgSpan();
                    }

                }
            }
        };
    }

    /**
     * Position is ignored because there is only one post. A video takes priority over pictures. A
     * post with text but no pictures still gets the image layout, where getView hides the
     * MultiImageView. Example: empty video_id, empty pic_list and content "hi" give
     * VIEW_TYPE_IMAGE; all three empty give VIEW_TYPE_DEFAULT. danceCircleItem is read without a
     * null check, which holds because ListView only asks about positions below getCount.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = VIEW_TYPE_DEFAULT;
        //视频
        if (!TextUtils.isEmpty(danceCircleItem.video_id)) {
            itemType = VIEW_TYPE_VIDEO_URL;
        } else {
            //图
            if ((danceCircleItem.pic_list != null && danceCircleItem.pic_list.size() > 0) || !TextUtils.isEmpty(danceCircleItem.content)) {
                itemType = VIEW_TYPE_IMAGE;
            } else {
                itemType = VIEW_TYPE_DEFAULT;
            }
        }
        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }


    @Override
    public int getCount() {
        return danceCircleItem != null ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return danceCircleItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs in two phases. On first use it inflates the layout for the view type and caches the
     * child views, plus new comment and like adapters, in a ViewHolder stored as the tag. On every
     * call it rebinds all data and listeners from danceCircleItem. ListView only passes back a
     * convertView of the same view type, so the cached holder matches the layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int itemViewType = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();

            switch (itemViewType) {
                case VIEW_TYPE_DEFAULT:
                    convertView = View.inflate(mContext, R.layout.adapter_circle_item_default_detail, null);
                    break;
                case VIEW_TYPE_IMAGE:
                    convertView = View.inflate(mContext, R.layout.adapter_circle_item_image_detail, null);
                    break;
                case VIEW_TYPE_VIDEO_URL:
                    convertView = View.inflate(mContext, R.layout.adapter_circle_item_video_url_detail, null);
                    holder.rl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
                    holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                    // Sizes the video box at two thirds of the screen width minus 57dp (15 + 42),
                    // with a height of three quarters of that width. Example: on a 1080px screen
                    // where dp2px scales by 3, marginLeft is 171, maxWidth 909, width 606 and
                    // height 454.
                    int marginLeft = UIUtil.dp2px(mContext, 15 + 42);
                    int maxWidth = UIUtil.getDisplayMetrics(mContext).widthPixels - marginLeft;
                    int width = (int) (maxWidth * 2.0 / 3.0);
                    int height = (int) (width * 3.0 / 4);
                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width,
                            height);
                    holder.rl_video.setLayoutParams(para);

                    // Created once and shared by every video row. It reads the video id from the
                    // tag that getView sets on rl_video at the end of each bind.
                    if (videoUrlClickListener == null) {
                        videoUrlClickListener = new VideoUrlClickListener();
                    }
                    holder.rl_video.setOnClickListener(videoUrlClickListener);
                    break;
            }
            holder.riv_head = (RoundedImageView) convertView.findViewById(R.id.riv_head);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.srtv_content = (TextView) convertView.findViewById(R.id.srtv_content);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.commentList = (AppNoScrollerListView) convertView.findViewById(R.id.commentList);
            holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
            // The like grid is searched inside ll_like, not in the whole row.
            holder.gridview_like = (GridView) holder.ll_like.findViewById(R.id.gridview_like);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.view_line = convertView.findViewById(R.id.view_line);
            holder.multiImageView = (MultiImageView) convertView.findViewById(R.id.multiImageView);

            // These lookups repeat for every view type. In the video layout they return the same
            // views found above.
            holder.rl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            holder.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
            // Each inflated row owns its own comment and like adapters. They are created once and
            // refilled on every bind.
            holder.commentDetailAdapter = new CommentDetailAdapter(mContext);
            holder.likeGridAdapter = new LikeGridAdapter(mContext);
            holder.gridview_like.setAdapter(holder.likeGridAdapter);
            holder.commentList.setAdapter(holder.commentDetailAdapter);
            holder.riv_head.setOnClickListener(headClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The fields are copied into finals so the anonymous listeners below can capture them. The
        // listeners are rebuilt on every bind, so they always refer to the current post.
        final DanceCircleItem circleItem = danceCircleItem;
        final String dynamicId = circleItem.dynamic_id;
        final String nickname = circleItem.nickname;
        final String avatar = circleItem.avatar;
        final String content = circleItem.content;
        final String createTime = circleItem.creatime;
        final List<LikeItem> likeDatas = circleItem.like_list;
        final List<CommentItem> commentsDatas = circleItem.comm_list;
        final boolean hasLike = circleItem.hasLike();
        final boolean hasComment = circleItem.hasComment();

        // The avatar URL goes through UrlUtils.parseMyUrl before loading. The post set as the tag
        // is what HeadClickListener reads to open the author's circle.
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(avatar), holder.riv_head, MyApplication.getInstance().getHeadOptions());
        holder.riv_head.setTag(circleItem);
        holder.tv_nick_name.setText(nickname);
        // getShowTime returns an empty string when creatime is not a number, so the time view is
        // blank rather than failing.
        holder.tv_time.setText(getShowTime(createTime));
        // The null check covers layouts without srtv_content. Empty text hides the view; otherwise
        // it shows the text after face-symbol conversion.
        if (holder.srtv_content != null) {
            if (TextUtils.isEmpty(content)) {
                holder.srtv_content.setVisibility(View.GONE);
            } else {
                holder.srtv_content.setVisibility(View.VISIBLE);
                holder.srtv_content.setText(FaceHelper.getFaceText(content));
                holder.srtv_content.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A one-entry menu where index 0 copies the text to the clipboard.
                                // It reads circleItem.content when tapped, converted through
                                // FaceHelper.getFaceText like the displayed text.
                                IDialog.getInstance().showItemDialog(mContext, null,
                                        copyList,
                                        new DialogCallBack() {
                                            @Override
                                            public void onClick(int what) {
                                                switch (what) {
                                                    case 0:
                                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                        clipboard.setText(FaceHelper.getFaceText(circleItem.content));
                                                        break;
                                                }
                                            }
                                        });
                            }
                        }
                );
            }
        }
        // Shows delete only on the current user's own post, matching the stored uid against the
        // post's user_id. getUid must return non-null, since equals is called on it.
        if (SPEngine.getSPEngine().getUserInfo().getUid().equals(circleItem.user_id)) {
            holder.tv_delete.setVisibility(View.VISIBLE);
        } else {
            holder.tv_delete.setVisibility(View.GONE);
        }

        // The listener is attached even while the button is hidden; a GONE view receives no taps.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDialog.getInstance().showChooseDialog(mContext, null,
                        "确认删除？",
                        new DialogCallBack() {
                            @Override
                            public void onClick(int what) {
                                switch (what) {
                                    // Only the callback value IDialog.YES sends the delete request. Any
                                    // other value closes the dialog without doing anything.
                                    case IDialog.YES:
                                        DeleteDynamicCallBack deleteDynamicCallBack = new DeleteDynamicCallBack();
                                        RequestFactory.getInstance().getSocialEngine().deleteDynamic(deleteDynamicCallBack, circleItem.dynamic_id);
                                        break;
                                }
                            }
                        }
                );
            }
        });
        // Forwards the row position, which is always 0 here because getCount is at most 1.
        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCircleButtonClickListener != null) {
                    onCircleButtonClickListener.onCircleButtonClick(v, position);
                }
            }
        });
        // ll_container wraps both the likes and the comments and is hidden only when the post has
        // neither. Inside it, each section is shown or hidden on its own.
        if (hasLike || hasComment) {
            if (hasLike) {
                holder.likeGridAdapter.setLikes(likeDatas);
                // Tapping a liker opens that user's circle. The avatar is passed as null, so
                // gotoUserCircle leaves that extra out.
                holder.gridview_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here position is the tapped grid cell, which shadows getView's own
                        // position parameter.
                        String userName = likeDatas.get(position).nickname;
                        String userId = likeDatas.get(position).user_id;
                        gotoUserCircle(userId, userName, null);
                    }
                });
                holder.ll_like.setVisibility(View.VISIBLE);
            } else {
                holder.ll_like.setVisibility(View.GONE);
            }
            if (hasComment) {
                holder.commentDetailAdapter.setDatasource(commentsDatas);
                holder.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final CommentItem commentItem = commentsDatas.get(position);
                        // A tap on your own comment offers copy and delete. A tap on anyone else's
                        // comment is passed to onCommentClickListener with position 0.
                        if (SPEngine.getSPEngine().getUserInfo().getUid().equals(commentItem.user_id)) {
                            IDialog.getInstance().showItemDialog(mContext, null,
                                    copyAndDeleteList,
                                    new DialogCallBack() {
                                        @Override
                                        public void onClick(int what) {
                                            switch (what) {
                                                case 0:
                                                    //复制
                                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                    clipboard.setText(commentItem.content);
                                                    break;
                                                case 1:
                                                    //删除
                                                    DeleteCommentCallBack deleteCommentCallBack = new DeleteCommentCallBack(commentItem.comm_id);
                                                    RequestFactory.getInstance().getSocialEngine().deleteComment(deleteCommentCallBack, commentItem.comm_id);
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            if (onCommentClickListener != null) {
                                onCommentClickListener.onCommentClick(0, position);
                            }
                        }
                    }
                });

                // Tells the comment list to redraw from the comments just passed to setDatasource.
                holder.commentDetailAdapter.notifyDataSetChanged();
                holder.commentList.setVisibility(View.VISIBLE);
                // A long press on any comment offers copy, plus delete when the comment is the
                // current user's. Case 1 can only be chosen from copyAndDeleteList, because
                // copyList has a single entry. Returning true consumes the press, so the plain
                // item click does not also fire.
                holder.commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final CommentItem commentItem = commentsDatas.get(position);
                        List<String> list = null;
                        if (SPEngine.getSPEngine().getUserInfo().getUid().equals(commentItem.user_id)) {
                            list = copyAndDeleteList;
                        } else {
                            list = copyList;
                        }
                        IDialog.getInstance().showItemDialog(mContext, null,
                                list,
                                new DialogCallBack() {
                                    @Override
                                    public void onClick(int what) {
                                        switch (what) {
                                            case 0:
                                                //复制
                                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                clipboard.setText(commentItem.content);
                                                break;
                                            case 1:
                                                //删除
                                                DeleteCommentCallBack deleteCommentCallBack = new DeleteCommentCallBack(commentItem.comm_id);
                                                RequestFactory.getInstance().getSocialEngine().deleteComment(deleteCommentCallBack, commentItem.comm_id);
                                                break;
                                        }
                                    }
                                });
                        return true;
                    }

                });
            } else {
                holder.commentList.setVisibility(View.GONE);
            }
            holder.ll_container.setVisibility(View.VISIBLE);
        } else {
            holder.ll_container.setVisibility(View.GONE);
        }

        // The divider between likes and comments is visible only when both sections are visible.
        holder.view_line.setVisibility(hasLike && hasComment ? View.VISIBLE : View.GONE);
        // isCurUserLike decides both the label and what a tap sends: the same requestLikesAdd call
        // with opt 0 to withdraw the like or 1 to add it. The same value goes to
        // LikeDynamicCallBack, so the local like list is edited to match the request. The "2"
        // argument is passed unchanged in both cases.
        if (circleItem.isCurUserLike(SPEngine.getSPEngine().getUserInfo().getUid())) {

            holder.tv_like.setText("已赞");
            holder.tv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dynamic_id = circleItem.dynamic_id;
                    LikeDynamicCallBack likeDynamicCallBack = new LikeDynamicCallBack(0);
                    RequestFactory.getInstance().getSocialEngine().requestLikesAdd(likeDynamicCallBack, dynamic_id, "2", 0);
                }
            });
        } else {
            holder.tv_like.setText("点赞");
            holder.tv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String dynamic_id = circleItem.dynamic_id;
                    LikeDynamicCallBack likeDynamicCallBack = new LikeDynamicCallBack(1);
                    RequestFactory.getInstance().getSocialEngine().requestLikesAdd(likeDynamicCallBack, dynamic_id, "2", 1);
                }
            });
        }

        // Per-type binding. The default layout needs nothing beyond the shared fields bound above.
        switch (itemViewType) {
            case VIEW_TYPE_DEFAULT:
                break;
            case VIEW_TYPE_IMAGE:

                List<String> photos = circleItem.pic_list;
                if (null != photos && photos.size() > 0) {
                    holder.multiImageView.setVisibility(View.VISIBLE);
                    // For a single picture, the MultiImageView gets the source size parsed from
                    // the URL, falling back to 720x1280 when parseImageSize returns null. With two
                    // or more pictures, no size is set here.
                    if (photos.size() == 1) {
                        Size srcSize = UrlUtils.parseImageSize(photos.get(0));
                        if (srcSize == null) {
                            srcSize = new Size(720, 1280);
                        }
                        holder.multiImageView.setSrcSize(srcSize);
                    }
                    holder.multiImageView.setList(photos);
                    if (multiImageViewListener != null) {
                        holder.multiImageView.setOnItemClickListener(multiImageViewListener);
                    }
                } else {
                    holder.multiImageView.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_VIDEO_URL:
                // Clears the previous bitmap first, so a reused row does not show the old cover
                // while the new one loads.
                holder.iv_video.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(circleItem.video_img), holder.iv_video, MyApplication.getInstance().getDanceCircleImageOptions());
                // VideoUrlClickListener reads this tag back as the video id.
                holder.rl_video.setTag(circleItem.video_id);
                break;
        }
        return convertView;
    }

    /**
     * Takes effect the next time an image row is bound, since getView attaches the listener only
     * during binding.
     */
    public void setOnMultiImageItemClickListener(MultiImageView.OnItemClickListener listener) {
        multiImageViewListener = listener;
    }

    /**
     * Reads the post from the clicked view's tag and opens its author's circle with the id, name
     * and avatar.
     */
    class HeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DanceCircleItem item = (DanceCircleItem) v.getTag();
            gotoUserCircle(item.user_id, item.nickname, item.avatar);
        }
    }

    /**
     * Always puts user_id, even when it is null. nickname and avatar are added only when
     * non-empty, so the receiving screen finds them absent rather than empty.
     */
    private void gotoUserCircle(String user_id, String nickname, String avatar) {
        Intent intent = new Intent(mContext, UserCircleActivity.class);
        intent.putExtra("user_id", user_id);
        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra("nickname", nickname);
        }
        if (!TextUtils.isEmpty(avatar)) {
            intent.putExtra("avatar", avatar);
        }
        mContext.startActivity(intent);
    }

    /**
     * Child views cached per inflated row. A field whose view the layout does not contain holds
     * null.
     */
    class ViewHolder {
        TextView tv_time;
        TextView tv_comment;
        TextView tv_like;
        TextView tv_delete, tv_nick_name;
        LinearLayout ll_like, ll_container;
        public LikeGridAdapter likeGridAdapter;
        AppNoScrollerListView commentList;
        public CommentDetailAdapter commentDetailAdapter;
        GridView gridview_like;
        TextView srtv_content;
        View view_line;
        MultiImageView multiImageView;
        RelativeLayout rl_video;
        ImageView iv_video;
        RoundedImageView riv_head;
    }

    public void setOnCircleButtonClickListener(OnCircleButtonClickListener onCircleButtonClickListener) {
        this.onCircleButtonClickListener = onCircleButtonClickListener;
    }

    /**
     * The position passed is getView's row position, which is 0 for the single post.
     */
    public interface OnCircleButtonClickListener {
        void onCircleButtonClick(View view, int position);
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    /**
     * The first argument carries the post position, which getView passes as 0. The second carries
     * the index of the tapped comment.
     */
    public interface OnCommentClickListener {
        void onCommentClick(int position, int commentPosition);
    }

    /**
     * Keeps the comment id so that, on success, it can drop the matching comment from the local
     * list without reloading.
     */
    class DeleteCommentCallBack implements OnRequestCallBack {
        private String commentId;

        public DeleteCommentCallBack(String commentId) {
            this.commentId = commentId;
        }

        /**
         * A failed request shows a short toast. A response with null data produces no message at
         * all.
         */
        @Override
        public void onFailure(int reqId, String error) {
            ToastUtil.showToastShort(mContext, "删除失败");
        }

        @Override
        public void onSuccess(int reqId, String result, Object data) {
            // Only the first comment with a matching id is removed, and the loop returns straight
            // after notifying. Calling equals on commentId means a comment with a null comm_id
            // never matches. A non-success response shows the server's msg.
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    if (danceCircleItem.comm_list != null && danceCircleItem.comm_list.size() > 0) {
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
     * opt records the request that was sent: 1 added a like, and any other value removed the
     * current user's like.
     */
    class LikeDynamicCallBack implements OnRequestCallBack {
        private int opt;

        public LikeDynamicCallBack(int opt) {
            this.opt = opt;
        }

        @Override
        public void onFailure(int reqId, String error) {

        }

        @Override
        public void onSuccess(int reqId, String result, Object data) throws JSONException {
            // State changes only for a success response while a post is set. The Umeng event is
            // logged for both adding and removing a like.
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    if (danceCircleItem != null) {
                        MobclickAgent.onEvent(mContext, UmengClickEvent.UmengEvent.WDJRSS);
                        if (opt == 1) {
                            if (danceCircleItem.like_list == null) {
                                danceCircleItem.like_list = new ArrayList<LikeItem>();
                            }
                            SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                            String name = userInfo.getNickName();
                            // Falls back to a fixed label when the profile has no nickname, so the
                            // new like entry still has a name to show.
                            if (TextUtils.isEmpty(name)) name = "自已";
                            LikeItem likeItem = new LikeItem(userInfo.getUid(), name,userInfo.getAvatar_address());
                            danceCircleItem.like_list.add(likeItem);
                            // Runs after the add, the same step setDanceCircleItem runs on a newly
                            // set post.
                            ListUtil.removeRepeat(danceCircleItem.like_list);
                            notifyDataSetChanged();

                            // No IM notice is sent when liking your own post. Otherwise
                            // IMEngine.sendCircleDynamic receives m_user_id, the post id, the
                            // video cover, the first picture if there is one, and the text.
                            if (userInfo.getUid().equals(danceCircleItem.user_id)) {
                                L.d("是自己的动态，无需通知");
                            } else {
                                String pic = null;
                                if (danceCircleItem.pic_list != null && danceCircleItem.pic_list.size() > 0) {
                                    pic = danceCircleItem.pic_list.get(0);
                                }
                                L.d("发送舞友圈通知");
                                IMEngine.sendCircleDynamic(danceCircleItem.m_user_id, danceCircleItem.dynamic_id, null, 1, danceCircleItem.video_img, pic, danceCircleItem.content, null, null);
                            }

                        } else {
                            // Removes only the first entry whose user_id equals the current uid.
                            // Calling equals on each entry's user_id requires those ids to be
                            // non-null.
                            if (danceCircleItem.like_list != null && danceCircleItem.like_list.size() > 0) {
                                String userId = SPEngine.getSPEngine().getUserInfo().getUid();
                                for (int i = 0; i < danceCircleItem.like_list.size(); i++) {
                                    if (danceCircleItem.like_list.get(i).user_id.equals(userId)) {
                                        danceCircleItem.like_list.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToastShort(mContext, baseEntity.msg);
                }
            }
        }
    }

    /**
     * On success, closes the hosting screen and announces the deletion. A failed request is
     * silent, and a non-success response shows the server's msg.
     */
    class DeleteDynamicCallBack implements OnRequestCallBack {
        @Override
        public void onFailure(int reqId, String error) {

        }

        @Override
        public void onSuccess(int reqId, String result, Object data) {
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    ((Activity) mContext).finish();
                    // finish only schedules the Activity to close, so danceCircleItem is still
                    // readable here. The event carries the post id so EventBus subscribers can
                    // drop the post from their own lists.
                    EventEntity entity = new EventEntity("DYNAMIC_CIRCLE_DELETE", danceCircleItem.dynamic_id);
                    EventBus.getDefault().post(entity);
                } else {
                    ToastUtil.showToastShort(mContext, baseEntity.msg);
                }
            }
        }
    }

    /**
     * Parses the raw string as epoch time in a long and formats it with
     * DateUtil.getDanceCircleShowTime. Any exception, whether from null, non-numeric text or the
     * formatter, returns an empty string; for example, "abc" gives "".
     */
    public static String getShowTime(String dateStr) {
        try {
            long dateTime = Long.parseLong(dateStr);
            return DateUtil.getDanceCircleShowTime(dateTime);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Opens VideoPlayerActivity with the video id that getView stored as the clicked view's tag.
     */
    class VideoUrlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String video_id = (String) v.getTag();
            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
            intent.putExtra("video_id", video_id);
            mContext.startActivity(intent);
        }
    }

}
