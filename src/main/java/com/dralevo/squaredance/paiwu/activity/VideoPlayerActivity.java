/*
 * Plays one video and shows its details and paged comments below it. initData reads the video_id
 * and optional video_path extras, starts playback at once when a path is given, and requests the
 * details. The details reply fills the adapter header and records a watch-history entry. If no
 * path was passed, it plays the server's access_url, and only then asks for the first page of
 * comments. Later pages come from the scroll listener, and the shared flags isLoadingMore and
 * hasMore decide whether a comment reply replaces or extends commentList.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.adapter.VideoPlayerAdapter;
import com.dralevo.squaredance.paiwu.bean.VideoWatch;
import com.dralevo.squaredance.paiwu.dao.VideoWatchDao;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.CommentQueryEntity;
import com.dralevo.squaredance.paiwu.entity.VideoDetailsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放：上面播放视频（下载好的本地文件或服务器地址），下面是 VideoPlayerAdapter 的详情、评论框和评论列表
 */
public class VideoPlayerActivity extends BaseActivity {
    /**
     * Page size for comment requests; a reply shorter than this marks the last page.
     */
    private static final int PAGE_SIZE = 10;

    /** VideoPlayerAdapter 的分享菜单以它为锚点 */
    public ListView listView;
    private VideoView videoView;
    private VideoPlayerAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<CommentQueryEntity.CommentQueryItem> commentList = new ArrayList<>();
    private String video_id;
    private String video_path;
    /**
     * True while a next-page request is out. onScroll fires many times at the bottom, and this
     * flag keeps those calls from sending duplicates; it also tells the reply to append instead of
     * clear.
     */
    private boolean isLoadingMore;
    /**
     * Starts false, so no paging happens before the first page arrives.
     */
    private boolean hasMore;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_player);
        videoView = $(R.id.video_view);
        listView = $(R.id.listView);
    }

    @Override
    protected void initData() {
        video_id = getIntent().getStringExtra("video_id");
        video_path = getIntent().getStringExtra("video_path");
        // Details start as null and are filled in by the detail reply.
        adapter = new VideoPlayerAdapter(this, null, commentList);
        listView.setAdapter(adapter);
        videoView.setMediaController(new MediaController(this));
        if (!TextUtils.isEmpty(video_path)) {
            play(video_path);
        }
        requestDetail();
    }

    @Override
    protected void bindEvent() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到最后一条评论时取下一页，以最后一条的 record_id 为起点
                if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore && !isLoadingMore && commentList.size() > 0) {
                    isLoadingMore = true;
                    RequestFactory.getInstance().getSocialEngine().requestCommentQuery(VideoPlayerActivity.this, video_id,
                            PAGE_SIZE, commentList.get(commentList.size() - 1).record_id);
                }
            }
        });
    }

    private void requestDetail() {
        RequestFactory.getInstance().getVideoEngine().requestVideoQueryDetail(this, video_id);
    }

    private void play(String path) {
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        switch (reqId) {
            case RequestFactory.REQID_VIDEO_QUERY_DETAIL:
                VideoDetailsEntity videoDetailsEntity = (VideoDetailsEntity) data;
                if (videoDetailsEntity.isSuccess()) {
                    VideoDetailsEntity.VideoDetailsData videoDetailsData = videoDetailsEntity.res_data;
                    adapter.setVideoDetailsData(videoDetailsData);
                    adapter.notifyDataSetChanged();
                    VideoWatch videoWatch = new VideoWatch();
                    videoWatch.init(videoDetailsData);
                    // Each successful detail reply adds a watch record, including the repeat after
                    // returning from login.
                    new VideoWatchDao().addVideoWatch(videoWatch);
                    // A passed path has been playing since initData, so playback starts here only
                    // when none was given.
                    if (TextUtils.isEmpty(video_path)) {
                        video_path = videoDetailsData.access_url;
                        play(video_path);
                    }
                    // A null start asks for the first page. isLoadingMore is false at this point,
                    // so the reply replaces commentList; this also resets the comments after a
                    // re-fetch.
                    RequestFactory.getInstance().getSocialEngine().requestCommentQuery(this, video_id, PAGE_SIZE, null);
                }
                break;
            case RequestFactory.REQID_COMMENT_QUERY:
                CommentQueryEntity commentQueryEntity = (CommentQueryEntity) data;
                if (commentQueryEntity.isSuccess() && commentQueryEntity.res_data != null && commentQueryEntity.res_data.list != null) {
                    List<CommentQueryEntity.CommentQueryItem> list = commentQueryEntity.res_data.list;
                    if (!isLoadingMore) {
                        commentList.clear();
                    }
                    commentList.addAll(list);
                    // A full page of 10 keeps paging on; a page of 4 stops it.
                    hasMore = list.size() == PAGE_SIZE;
                    adapter.notifyDataSetChanged();
                }
                // Cleared even when the reply is not a success, so a failed page does not block
                // later scrolls.
                isLoadingMore = false;
                break;
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        // Only the comment request touches the paging flag; a failed detail request is left to the
        // base handling.
        if (reqId == RequestFactory.REQID_COMMENT_QUERY) {
            isLoadingMore = false;
        }
    }

    /**
     * 从登录页回来（请求码 1）后重新取详情，点赞、收藏状态按登录的用户显示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            requestDetail();
        }
    }

    /**
     * 从这里开始了下载（如从我的下载返回）时，回到前台重绑头部，接上正在进行的下载的进度
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter.isDownload()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback while the screen is in the background.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player along with the screen.
        videoView.stopPlayback();
    }
}
