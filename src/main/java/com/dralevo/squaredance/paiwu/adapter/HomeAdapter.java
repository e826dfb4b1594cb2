/*
 * Backs the home screen list: row 0 is a search bar, row 1 is a poster banner with page dots and
 * three shortcut buttons, and each later row shows up to four videos from one of the three lists
 * in videoHomeEntity. A Handler that calls back into this adapter drives the banner. startHandler
 * posts message 0 after 1500 ms, handleMessage advances the pager and posts again, and touches on
 * the pager stop and restart that loop. getCount and getView must agree on which video lists are
 * non-empty, because getView works out a row's list from its position alone. Clicks from every row
 * come back to onClick, which picks the screen to open by view id.
 */
package com.dralevo.squaredance.paiwu.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.DanceSearchActivity;
import com.dralevo.squaredance.paiwu.activity.VideoListActivity;
import com.dralevo.squaredance.paiwu.activity.VideoPlayerActivity;
import com.dralevo.squaredance.paiwu.entity.BannerEntity;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.utils.ViewHolder;
import com.dralevo.view.LoopViewPager;
import com.dralevo.view.MyAdbar;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter implements View.OnClickListener, Handler.Callback {

    /**
     * Built with this adapter as its callback on the thread that creates the adapter, so
     * handleMessage runs on that thread's looper; message 0 is the only one used.
     */
    private Handler mHandler = new Handler(this);

    private Context context;

    /**
     * Appends two fixed posters to the caller's own list rather than to a copy, so the caller sees
     * them too and the banner has at least two pages unless the list is later shrunk.
     */
    public HomeAdapter(Context context, List<BannerEntity.BannerItem> postersItems, VideoHomeEntity videoHomeEntity) {
        this.context = context;
        this.postersItems = postersItems;
        BannerEntity.BannerItem bannerItem = new BannerEntity.BannerItem();
        bannerItem.posters_pic = "http://img3.imgtn.bdimg.com/it/u=2659841180,1925877017&fm=206&gp=0.jpg";

        BannerEntity.BannerItem bannerItem2 = new BannerEntity.BannerItem();
        bannerItem2.posters_pic = "http://img1.imgtn.bdimg.com/it/u=2953883224,3922752709&fm=206&gp=0.jpg";

        postersItems.add(bannerItem);
        postersItems.add(bannerItem2);
        this.videoHomeEntity = videoHomeEntity;

    }

    /**
     * The caller's poster list plus the constructor's two entries; its size sets both the number
     * of banner pages and the number of dots.
     */
    private List<BannerEntity.BannerItem> postersItems;

    /**
     * Replaced each time the banner row is built.
     */
    private BannerPagerAdapter bannerPagerAdapter;

    /**
     * Pager of the banner row built most recently. handleMessage moves this one, so getView must
     * have set it before a message is handled while there are two or more posters.
     */
    private LoopViewPager viewPager;

    private MyAdbar iv_guanggao;

    /**
     * Removing any pending message 0 first keeps at most one advance queued, so repeated calls
     * from getView and the touch listener never make the banner run faster.
     */
    public void startHandler() {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1500);
    }

    private VideoHomeEntity videoHomeEntity;

    /**
     * Only swaps the data; the rows change after the caller refreshes the list, for example
     * through notifyDataSetChanged.
     */
    public void setVideoHomeEntity(VideoHomeEntity videoHomeEntity) {
        this.videoHomeEntity = videoHomeEntity;
    }

    public void stopHandler() {
        mHandler.removeMessages(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Example with 3 posters: page 0 goes to 1 and page 1 goes to 2 with animation, while page
        // 2 wraps to (2+1)%3 = 0 without animation, so the banner jumps back instead of scrolling
        // back through every page. With one poster or none nothing moves, but the loop is still
        // rescheduled.
        int maxCount = postersItems.size();
        if (maxCount > 1) {
            int position = viewPager.getCurrentItem();
            boolean smooth = true;
            if (position == maxCount - 1) {
                smooth = false;
            }
            viewPager.setCurrentItem((position + 1) % maxCount, smooth);
        }
        // Rescheduling on every message keeps the banner advancing every 1500 ms until stopHandler
        // removes the message.
        startHandler();
        return false;
    }


    /**
     * The search bar and the banner, then one row per video group whose list is present and not
     * empty.
     */
    @Override
    public int getCount() {
        // Starts at 2 for the search bar and the banner. Example: hot_rank_list has items,
        // hot_reco_list is null and new_list is empty, which gives 3 rows.
        int count = 2;
        if (videoHomeEntity != null && videoHomeEntity.res_data != null) {
            VideoHomeEntity.VideoHomeData videoHomeData = videoHomeEntity.res_data;
            if (videoHomeData.hot_rank_list != null && videoHomeData.hot_rank_list.size() > 0) {
                count++;
            }
            if (videoHomeData.hot_reco_list != null && videoHomeData.hot_reco_list.size() > 0) {
                count++;
            }
            if (videoHomeData.new_list != null && videoHomeData.new_list.size() > 0) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row from position 2 on shares type 2 and one layout, which is why case 2 of
        // getView can reuse convertView.
        return position == 0 ? 0 : (position == 1 ? 1 : 2);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // Inflated again on every bind; convertView is ignored.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_bar, null);
                ViewHolder.get(convertView, R.id.ll_search_bar).setOnClickListener(this);
                break;
            case 1:
                // Also inflated on every bind, so each bind of this row replaces viewPager,
                // bannerPagerAdapter and the dots, and restarts the timer.
                convertView = LayoutInflater.from(context).inflate(R.layout.home_item_banner_act, null);

                // Storing the pager in the field is what lets handleMessage move it later.
                viewPager = ViewHolder.get(convertView, R.id.viewPager);

                LinearLayout ll_point = ViewHolder.get(convertView, R.id.ll_point);
                View mitv_new = ViewHolder.get(convertView, R.id.mitv_new);
                View mitv_hot = ViewHolder.get(convertView, R.id.mitv_hot);
                View mitv_tuijian = ViewHolder.get(convertView, R.id.mitv_tuijian);

                mitv_new.setOnClickListener(this);
                mitv_hot.setOnClickListener(this);
                mitv_tuijian.setOnClickListener(this);

                // The pages are the posters, one per dot.
                List<VideoHomeEntity.BannerItem> banners = new ArrayList<>();
                // Each poster's posters_pic becomes one page's pic_url in list order, so page i
                // and dot i refer to the same poster.
                for (BannerEntity.BannerItem poster : postersItems) {
                    VideoHomeEntity.BannerItem banner = new VideoHomeEntity.BannerItem();
                    banner.pic_url = poster.posters_pic;
                    banners.add(banner);
                }
                bannerPagerAdapter = new BannerPagerAdapter(context, banners);
                viewPager.setAdapter(bannerPagerAdapter);
                // Starts a fresh 1500 ms countdown for the pager just built.
                startHandler();

                // pause auto-scrolling while the user touches the banner
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                stopHandler();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                startHandler();
                                break;
                        }
                        // Returning false leaves the touch to the pager itself, so the user can
                        // still swipe while the timer is paused.
                        return false;
                    }
                });

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Re-enables every dot and then disables the selected one, so the single
                        // disabled dot marks the current page; the size check skips a position
                        // that has no dot.
                        for (View view : dot_view) {
                            view.setEnabled(true);
                        }
                        if (position < dot_view.size()) {
                            dot_view.get(position).setEnabled(false);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // ll_point comes from the freshly inflated row, but dot_view outlives it. Without
                // the clear, the list would keep dots from earlier binds and its indices would
                // stop matching the pages.
                dot_view.clear();
                for (BannerEntity.BannerItem poster : postersItems) {
                    View dot = new View(context);
                    dot.setBackgroundResource(R.drawable.selector_banner_dot);
                    Resources resources = context.getResources();
                    // The dot side and the right gap come from dimension resources and are
                    // truncated to whole pixels.
                    int size = (int) resources.getDimension(R.dimen.d_8dp);
                    int margin = (int) resources.getDimension(R.dimen.d_5dp);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
                    param.rightMargin = margin;
                    dot_view.add(dot);
                    ll_point.addView(dot, param);
                }

                // The first dot starts out as the current one; after that only onPageSelected
                // changes it.
                if (dot_view.size() > 0) {
                    dot_view.get(0).setEnabled(false);
                }
                break;
            case 2:
                // A recycled group row is reused because every slot, the title and the listeners
                // are rebound below, so nothing from its previous group remains.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_item_type_act, null);
                }
                LinearLayout ll_type_hot = ViewHolder.get(convertView, R.id.ll_type_hot);
                LinearLayout ll_video1 = ViewHolder.get(convertView, R.id.ll_video1);
                LinearLayout ll_video2 = ViewHolder.get(convertView, R.id.ll_video2);
                LinearLayout ll_video3 = ViewHolder.get(convertView, R.id.ll_video3);
                LinearLayout ll_video4 = ViewHolder.get(convertView, R.id.ll_video4);

                ImageView iv_video1 = ViewHolder.get(convertView, R.id.iv_video1);
                ImageView iv_video2 = ViewHolder.get(convertView, R.id.iv_video2);
                ImageView iv_video3 = ViewHolder.get(convertView, R.id.iv_video3);
                ImageView iv_video4 = ViewHolder.get(convertView, R.id.iv_video4);

                TextView tv_title1 = ViewHolder.get(convertView, R.id.tv_title1);
                TextView tv_title2 = ViewHolder.get(convertView, R.id.tv_title2);
                TextView tv_title3 = ViewHolder.get(convertView, R.id.tv_title3);
                TextView tv_title4 = ViewHolder.get(convertView, R.id.tv_title4);

                TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);

                // Group rows exist only for the lists that getCount counted.
                VideoHomeEntity.VideoHomeData videoHomeData = videoHomeEntity.res_data;
                List<VideoHomeEntity.VideoHomeItems> list = null;
                // Group 2 is hot_reco_list, 3 hot_rank_list and 4 new_list; a missing or empty
                // list has no row, so the groups after it move up one position.
                int group = position;
                // Example: hot_reco_list is empty and the other two lists have items. getCount
                // gives 4, position 2 becomes group 3 (hot_rank_list) and position 3 becomes group
                // 4 (new_list). With both of the first two lists empty, position 2 steps to 3 and
                // then to 4.
                if (group >= 2 && (videoHomeData.hot_reco_list == null || videoHomeData.hot_reco_list.isEmpty())) {
                    group++;
                }
                if (group >= 3 && (videoHomeData.hot_rank_list == null || videoHomeData.hot_rank_list.isEmpty())) {
                    group++;
                }
                if (group == 2) {
                    tv_type.setText("热门推荐");
                    list = videoHomeData.hot_reco_list;
                } else if (group == 3) {
                    tv_type.setText("热门排行");
                    list = videoHomeData.hot_rank_list;
                } else {
                    tv_type.setText("最新视频");
                    list = videoHomeData.new_list;
                }

                for (int i = 0; i < 4; i++) {
                    // Only the first four items have slots, so later items are ignored. A slot
                    // with no item is cleared, as the row may be a recycled one.
                    VideoHomeEntity.VideoHomeItems item = i < list.size() ? list.get(i) : null;
                    switch (i) {
                        case 0:
                            setVideoImageText(item, iv_video1, tv_title1);
                            break;
                        case 1:
                            setVideoImageText(item, iv_video2, tv_title2);
                            break;
                        case 2:
                            setVideoImageText(item, iv_video3, tv_title3);
                            break;
                        case 3:
                            setVideoImageText(item, iv_video4, tv_title4);
                            break;
                        default:
                            break;
                    }
                }

                // The listeners are set on every bind and handled by this adapter. onClick treats
                // the four slots alike and opens the player with an Intent that has no extras, so
                // the tapped video is not passed on.
                ll_video1.setOnClickListener(this);
                ll_video2.setOnClickListener(this);
                ll_video3.setOnClickListener(this);
                ll_video4.setOnClickListener(this);
                ll_type_hot.setOnClickListener(this);

                break;
            case 3:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_item_guanggao, null);
                }
                iv_guanggao = ViewHolder.get(convertView, R.id.iv_guanggao);
                iv_guanggao.setOnClickListener(this);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Shows one video's picture through the shared image options and sets its name. A null video
     * empties the slot.
     */
    private void setVideoImageText(VideoHomeEntity.VideoHomeItems video, ImageView image, TextView tv) {

        String pic_path = video == null ? null : video.pic_path;
        String video_name = video == null ? null : video.video_name;

        // Both calls run for a null video too: the loader receives a null path and setText(null)
        // shows empty text, so a reused slot keeps no earlier title.
        ImageLoader.getInstance().displayImage(pic_path, image, MyApplication.getInstance().getImageOptions());
        tv.setText(video_name);
    }

    /**
     * Dots of the current banner row, where index i stands for page i; onPageSelected reads this
     * list and the banner case of getView rebuilds it.
     */
    private List<View> dot_view = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The three banner shortcuts open the video list with
        // different type extras, and the group header opens it with no extra.
        switch (v.getId()) {
            case R.id.viewPager:
                context.startActivity(new Intent(context, VideoPlayerActivity.class));

                break;
            case R.id.ll_search_bar:
                context.startActivity(new Intent(context, DanceSearchActivity.class));
                break;
            case R.id.mitv_tuijian:
                context.startActivity(new Intent(context, VideoListActivity.class).putExtra("type", "最新推荐"));
                break;
            case R.id.mitv_hot:
                context.startActivity(new Intent(context, VideoListActivity.class).putExtra("type", "最热排行"));
                break;
            case R.id.mitv_new:
                context.startActivity(new Intent(context, VideoListActivity.class).putExtra("type", "最新视频"));
                break;
            case R.id.iv_guanggao:
                context.startActivity(new Intent(context, VideoPlayerActivity.class));
                break;
            case R.id.ll_type_hot:
                context.startActivity(new Intent(context, VideoListActivity.class));
                break;
            case R.id.ll_video1:
            case R.id.ll_video2:
            case R.id.ll_video3:
            case R.id.ll_video4:
                context.startActivity(new Intent(context, VideoPlayerActivity.class));
                break;
            default:
                break;
        }
    }

}
