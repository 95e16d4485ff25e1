/*
 * Shows a coupon list screen with a segmented tab bar, where each tab swaps the fragment shown in
 * main_content. Fragments are created on first use and then hidden and shown rather than replaced,
 * so each one keeps its state between switches. onCreate selects the first tab's fragment.
 */
package com.telraria.app.android.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.user.fragment.UserCouponFragment;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.views.SegmentedRadioGroup;

public class MyCouponActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    public static void launch(Context context) {
        Intent intent = new Intent(context, MyCouponActivity.class);
        context.startActivity(intent);
    }
    private SegmentedRadioGroup mRadioGroup;
    private FragmentManager mFragmentManager;
    /**
     * Fragment created with type 0 for the first tab; it stays null until first shown.
     */
    public UserCouponFragment mFragmentNormal;
    /**
     * Fragment created with type 1 for the second tab; it stays null until first shown.
     */
    public UserCouponFragment mFragmentExpired;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);

        initViews();

        switchFragment(0);
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tv_title_Text)).setText("优惠券");
        HeaderUtil.initLeftButton(this,-1);
        mRadioGroup = (SegmentedRadioGroup) findViewById(R.id.home_radiogroup);
        mRadioGroup.setOnCheckedChangeListener(this);
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.button_one) {
            switchFragment(0);
        } else if (checkedId == R.id.button_two) {
            switchFragment(1);
        }else if(checkedId == R.id.button_three){
            switchFragment(2);
        }
    }

    /**
     * Hides every fragment that exists, then adds or shows the one for type 0 or 1, all in one
     * transaction; any other type leaves both fragments hidden.
     */
    private void switchFragment(int type) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mFragmentNormal != null) {
            transaction.hide(mFragmentNormal);
        }
        if (mFragmentExpired!= null) {
            transaction.hide(mFragmentExpired);
        }
        if (type == 0) {
            if (mFragmentNormal == null) {
                // setType is called before the fragment is added, so its type is set before the
                // transaction commits.
                mFragmentNormal = new UserCouponFragment();
                mFragmentNormal.setType(0);
                transaction.add(R.id.main_content, mFragmentNormal);
            } else {
                transaction.show(mFragmentNormal);
            }
        } else if (type == 1) {
            if (mFragmentExpired == null) {
                mFragmentExpired = new UserCouponFragment();
                mFragmentExpired.setType(1);
                transaction.add(R.id.main_content, mFragmentExpired);
            } else {
                transaction.show(mFragmentExpired);
            }
        }
        transaction.commit();
    }
}
