/*
 * Shows the user's orders split into four status lists, one fragment per RadioGroup button.
 * Fragments are created when first chosen and then hidden or shown rather than replaced, so each
 * keeps its state. A broadcast sent after payment or cancellation refreshes every list created so
 * far.
 */
package com.telraria.app.android.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.telraria.app.android.R;
import com.telraria.app.android.user.fragment.UserOrderListFragment;

/**
 * 我的订单：待付款、待服务、已完成、已退单
 */
public class UserOrderActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private static final String[] CONTENT = new String[] { "待付款", "待服务", "已完成", "已退单" };

	/**
	 * Slots match CONTENT by index; a slot stays null until that tab is first shown.
	 */
	private UserOrderListFragment[] fragments = new UserOrderListFragment[CONTENT.length];
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_order_type);
		mRadioGroup.setOnCheckedChangeListener(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this screen.
		registerReceiver(broadcastReceiver, new IntentFilter("cn.abel.action.broadcast"));
		switchFragment(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The index comes from the button's child position, so the RadioGroup's children must
		// follow the order of CONTENT.
		switchFragment(group.indexOfChild(group.findViewById(checkedId)));
	}

	private void switchFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding every existing fragment first makes sure only the chosen list is visible after
		// the commit.
		for (UserOrderListFragment f : fragments) {
			if (f != null) {
				transaction.hide(f);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = UserOrderListFragment.newInstance(CONTENT[index]);
			transaction.add(R.id.main_content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
			// An existing list reloads whenever it is shown again, so it reflects changes made
			// while it was hidden.
			fragments[index].refreshUI();
		}
		transaction.commit();
	}

	// 支付、退单后刷新订单列表
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (UserOrderListFragment f : fragments) {
				if (f != null) {
					f.refreshUI();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
