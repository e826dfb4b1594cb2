/*
 * Shows a list of image URLs full screen, one page per image, with a row of dots marking the
 * current page. showImages starts the activity with an "imgs" list and a start "position". An
 * optional "type" of 1 hides the dot row, but showImages never sets it. onCreate sets up a pager
 * adapter that builds a tappable PhotoView per page and loads it through the shared ImageLoader.
 * It then adds one dot per image and keeps the dot for the current page disabled while the others
 * stay enabled. A tap on any image closes the viewer with a zoom-out animation.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.paiwu.BaseActivity;
import com.dralevo.squaredance.paiwu.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {
    private ViewPager mPager;
    private LinearLayout ll_point;
    private ArrayList<String> imgs;
    private int position;
    /**
     * Dot i belongs to page i. The list is filled only after the adapter and the listener are set.
     */
    private List<View> dot_view = new ArrayList<>();
    private DisplayImageOptions options;

    /**
     * The value 1 hides the dot row. The default 0 leaves it shown.
     */
    private int type_un_point;


    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        mPager = (ViewPager) findViewById(R.id.pager);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);


        int placeErrImg = R.mipmap.ic_empty;

        // The same placeholder is used for empty URIs, failed loads and images still loading.
        // Images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(placeErrImg)
                .showImageOnFail(placeErrImg)
                .showImageOnLoading(placeErrImg)
                .build();


        Intent intent = getIntent();
        // Both getCount and the dot loop call imgs.size() with no null check, so the intent must
        // carry this list.
        imgs = intent.getStringArrayListExtra("imgs");
        position = intent.getIntExtra("position", 0);
        type_un_point = intent.getIntExtra("type", 0);

        if (type_un_point == 1) {
            ll_point.setVisibility(View.GONE);
        }

        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A fresh view is created for each page the pager asks for. destroyItem removes it
                // again, so the container holds only the pages the pager keeps alive.
                PhotoView photoView = new PhotoView(ImagePagerActivity.this);

                photoView.enable();

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                ImageLoader.getInstance().displayImage(imgs.get(position), photoView, options);
                container.addView(photoView);

                // The view itself is returned as the page key, so isViewFromObject can compare by
                // identity.
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The start page is set before the change listener is attached, so onPageSelected does not
        // fire for it. The start dot is disabled by hand further down instead.
        mPager.setCurrentItem(position);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are re-enabled and then only the selected one is disabled. For example,
                // with 5 images and position 2, dots 0, 1, 3 and 4 end up enabled and dot 2
                // disabled.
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

        //dot
        dot_view.clear();
        // Each dot is 4dp square with a 10dp right margin, taken from dimension resources and
        // converted to whole pixels.
        for (int i = 0; i < imgs.size(); i++) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.selector_banner_dot);
            int d_4dp = (int) getResources().getDimension(R.dimen.d_4dp);
            int d_10dp = (int) getResources().getDimension(R.dimen.d_10dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d_4dp, d_4dp);
            params.rightMargin = d_10dp;
            dot_view.add(dot);
            ll_point.addView(dot, params);
        }

        // A start position at or past the end leaves every dot enabled. For example, position 3
        // with 3 images disables nothing.
        if (dot_view.size() > position) {
            dot_view.get(position).setEnabled(false);
        }
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void bindEvent() {
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden right after super.finish(). The closing screen scales out
        // while the screen beneath uses no_anim.
        overridePendingTransition(R.anim.no_anim, R.anim.scale_zoom_out);
    }


    /**
     * This entry point never passes "type", so the dot row is always shown when the viewer is
     * opened this way.
     */
    public static void showImages(Context context, ArrayList<String> imgs, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgs", imgs);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
