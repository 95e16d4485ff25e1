/*
 * Shows the home screen: a four-image auto-scrolling banner with a page indicator, plus four
 * buttons that each open another screen. onCreate fills imageViewList first, then initViews sizes
 * the pager and wires up the adapter, the page listener and the scrolling options. The adapter and
 * the page listener both read bannerCount, so it must match the number of images built in
 * setBanner. onResume starts auto-scroll after a short delay and onPause stops it, so the banner
 * only moves while the screen is visible.
 */
package com.telraria.app.android.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.views.banner.AutoScrollViewPager;
import com.telraria.app.android.views.banner.PageControlView;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Banner images are built once and reused; the adapter picks one by page position modulo the
     * list size.
     */
    private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
    /**
     * The page count given to both the adapter and the indicator; setBanner builds exactly four
     * images to match it.
     */
    private int bannerCount = 4;
    AutoScrollViewPager banner_view_pager;

    PageControlView page_control_view;

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return bannerCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same reused image that instantiateItem added for this position.
            container.removeView(imageViewList.get(position % imageViewList.size()));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = imageViewList.get(position % imageViewList.size());
            // An image may still be attached to a container from an earlier page, and a view can
            // have only one parent, so it is detached before being added again.
            if (iv.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) iv.getParent();
                viewGroup.removeView(iv);
            }
            container.addView(imageViewList.get(position % imageViewList.size()));
            return imageViewList.get(position % imageViewList.size());
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // The modulo keeps the indicator index in 0..3 for any page position; for example,
            // position 5 gives index 1.
            page_control_view.setFocusIndex(i % bannerCount);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Must run before initViews, because the adapter attached there reads imageViewList on its
        // first layout.
        setBanner();

        initViews();

    }

    private void initViews() {
        banner_view_pager = (AutoScrollViewPager) findViewById(R.id.banner_view_pager);
        page_control_view = (PageControlView) findViewById(R.id.page_control_view);
        // The indicator's dot count comes from bannerCount, the same value the adapter returns.
        page_control_view.setCount(bannerCount);
        findViewById(R.id.button_one).setOnClickListener(this);
        findViewById(R.id.button_two).setOnClickListener(this);
        findViewById(R.id.button_three).setOnClickListener(this);
        findViewById(R.id.button_four).setOnClickListener(this);

        //轮播图记得在onResume和onPause这两个方法中让广告更或者停止
        ViewGroup.LayoutParams params = banner_view_pager.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 1280:484 aspect ratio at full screen width; for example, a 1080-pixel-wide
        // screen gives 1080 * 484 / 1280 = 408.375, which is truncated to 408 pixels.
        params.height = (int) (getResources().getDisplayMetrics().widthPixels * 484.0 / 1280);
        banner_view_pager.setLayoutParams(params);
        banner_view_pager.setAdapter(pagerAdapter);
        banner_view_pager.setOnPageChangeListener(pageChangeListener);
        // Advances one page every 3000 ms while auto-scroll is running.
        banner_view_pager.setInterval(3000);
        banner_view_pager.setAutoScrollDurationFactor(10);
        banner_view_pager.setCycle(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (banner_view_pager != null) {
            if (imageViewList != null && imageViewList.size() > 0) {
                // Auto-scroll starts 200 ms after resume rather than at once; if the image list is
                // empty, cycling, scrolling and auto-scroll are all switched off instead.
                banner_view_pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        banner_view_pager.setCycle(true);
                        banner_view_pager.setScrooll(true);
                        banner_view_pager.startAutoScroll();
                    }
                }, 200);
            } else {
                banner_view_pager.setCycle(false);
                banner_view_pager.setScrooll(false);
                banner_view_pager.stopAutoScroll();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (banner_view_pager != null) {
            // Stops the timer so the banner does not advance while the screen is hidden.
            banner_view_pager.stopAutoScroll();
        }
    }


    @Override
    public void onClick(View v) {
        // Any id other than the four buttons falls through and does nothing.
        switch (v.getId()) {
            case R.id.button_one:
                goAppointment();
                break;
            case R.id.button_two:
                goRecoverySelf();
                break;
            case R.id.button_three:
                goMedicineChest();
                break;
            case R.id.button_four:
                goRecoveryLog();
                break;
        }
    }

    /**
     * 跳转至康复记录
     */
    private void goRecoveryLog() {
        // Requires a stored login whose user_info list has at least one entry; the first entry's
        // user_id is passed along with the fixed arguments "1" and true.
        UserLogListActivity.launch(this, StringUtil.getLoginEntity(HomeActivity.this).user_info.get(0).user_id,"1",true);
    }

    /**
     * 跳转至康复自测
     */
    private void goRecoverySelf() {
        Intent intent = new Intent(this, UserHomePageActivity.class);
        startActivity(intent);
    }

    /**
     * 跳入药箱
     */
    private void goMedicineChest() {
        Intent intent = new Intent(this, UserYaoXiangActivity.class);
        startActivity(intent);
    }

    /**
     * 跳入预约
     */
    private void goAppointment() {
        TecherListActivity.launch(this);
    }

    private void setBanner() {
        // The loop runs for i = 1..4 and picks banner1..banner4 in that order, so the list index
        // is i - 1.
        for (int i = 1; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            switch (i) {
                case 1:
                    imageView.setImageResource(R.drawable.banner1);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.banner2);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.banner3);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.banner4);
                    break;
            }
            imageViewList.add(imageView);
        }
    }
}
