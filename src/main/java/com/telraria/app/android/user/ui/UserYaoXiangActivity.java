/*
 * Hosts two switchable list fragments in one content area and picks between them with a segmented
 * radio group. onCreate builds the header and recovers any fragments the fragment manager restored
 * by tag, then shows the first one. Every later radio change goes through switchFragment, which
 * hides whichever fragment fields are set and then adds or shows the chosen one in a single
 * transaction. The two fragment fields and the static instance are public, so other classes can
 * reach this activity and its fragments directly.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.user.fragment.UserYaoXiangChunFanFragment;
import com.telraria.app.android.user.fragment.UserYaoXiangDqypFragment;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.views.SegmentedRadioGroup;

public class UserYaoXiangActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Set at the end of onCreate and not cleared in this class, so it holds the most recently
     * created instance.
     */
    public static UserYaoXiangActivity instance;

    private View layout_header;
    private SegmentedRadioGroup mRadioGroup;
    private FragmentManager mFragmentManager;
    public UserYaoXiangDqypFragment mDqypFragment;
    public UserYaoXiangChunFanFragment mCFFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_yaoxiang_layout);
        initView();
        // Runs on every creation, including after recreation; initView has already recovered the
        // tagged fragments by then, so that case shows the existing first fragment instead of
        // adding a second copy.
        switchFragment(0);
        instance = this;
    }

    public void initView() {
        layout_header = findViewById(R.id.layout_header);
        TextView tv_title_text = (TextView) layout_header
                .findViewById(R.id.tv_title_Text);
        tv_title_text.setText("我的药箱");
        // -1 keeps the header's default left button image; clicking the button finishes this
        // activity.
        HeaderUtil.initLeftButton(this, -1);
        mRadioGroup = (SegmentedRadioGroup) findViewById(R.id.home_radiogroup);
        mRadioGroup.setOnCheckedChangeListener(this);
        mFragmentManager = getSupportFragmentManager();
        // 重建时取回片段管理器恢复的片段，而不是再添加一份
        mDqypFragment = (UserYaoXiangDqypFragment) mFragmentManager.findFragmentByTag("dqyp");
        mCFFragment = (UserYaoXiangChunFanFragment) mFragmentManager.findFragmentByTag("chufang");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.button_one) {
            switchFragment(0);
        } else if (checkedId == R.id.button_two) {
            switchFragment(1);
        } else if (checkedId == R.id.button_three) {
            switchFragment(2);
        }
    }

    /**
     * index 0 selects the first fragment and 1 the second; both set fields are hidden first, so
     * only the chosen one is visible after the commit.
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if(mDqypFragment!=null){
            transaction.hide(mDqypFragment);
        }
        if(mCFFragment!=null){
            transaction.hide(mCFFragment);
        }
        if (index == 0) {
            if(mDqypFragment==null){
                mDqypFragment = new UserYaoXiangDqypFragment();
                // The tag must match the one looked up in initView, or a recreated activity would
                // stack a duplicate fragment in the same container.
                transaction.add(R.id.main_content,mDqypFragment,"dqyp");
            }else{
                transaction.show(mDqypFragment);
            }
            // The first fragment is asked to reload both when it is first added and when it is
            // shown again.
            mDqypFragment.queryPill();
        } else if (index == 1) {
            if(mCFFragment==null){
                mCFFragment = new UserYaoXiangChunFanFragment();
                transaction.add(R.id.main_content,mCFFragment,"chufang");
            }else{
                transaction.show(mCFFragment);
                // Unlike the first fragment, this one is asked to reload only when it already
                // exists, not right after it is added.
                mCFFragment.queryFangan();
            }
        }
        transaction.commit();
    }
}
