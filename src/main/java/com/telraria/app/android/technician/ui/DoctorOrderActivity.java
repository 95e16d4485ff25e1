/*
 * Hosts four order-status tabs in a ViewPager, each backed by a DoctorOrderListFragment stored in
 * fragmentHashMap under its tab title. The adapter fills the map whenever a fragment is created or
 * restored. The page-change listener and the broadcast receiver both look up the current page's
 * fragment by title and call its refreshUI. The receiver is registered in onCreate and
 * unregistered in onDestroy. Tab text colors are reset on every selection so that only the current
 * tab is highlighted.
 */
package com.telraria.app.android.technician.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.technician.fragment.DoctorOrderListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;

public class DoctorOrderActivity extends FragmentActivity {

    /**
     * Array order sets the tab order. Each title also serves as the page's key in fragmentHashMap,
     * so the titles must stay distinct.
     */
    private static final String[] CONTENT = new String[] { "待服务", "服务中", "写日志", "已完成"};

    public static void launch(Context c){
        Intent i = new Intent(c, DoctorOrderActivity.class);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_order);
        // pager is assigned before the receiver is registered because onReceive reads
        // pager.getCurrentItem().
        pager = (ViewPager) findViewById(R.id.pager);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.abel.action.doctor");
        // Paired with unregisterReceiver in onDestroy, so broadcasts are handled only while this
        // activity exists.
        registerReceiver(broadcastReceiver, intentFilter);

        FragmentPagerAdapter adapter = new DoctorOrderAdapter(
                getSupportFragmentManager());

        pager.setAdapter(adapter);
        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The indicator's first child is a LinearLayout with one view per tab. Every TextView tab
        // is set to the base color here, and then the current tab is recolored.
        LinearLayout tabLayout = (LinearLayout) indicator.getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View view = tabLayout.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.parseColor("#323232"));//设置子控件中的text的颜色
            }
        }
        // The cast requires the tab view at the current position to be a TextView.
        TextView focusedTab = (TextView) ((LinearLayout) indicator.getChildAt(0)).getChildAt(pager.getCurrentItem());
        focusedTab.setTextColor(Color.parseColor("#ff9a00"));
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d("order_tab", "onPageSelected");
                LinearLayout tabLayout = (LinearLayout) indicator.getChildAt(0);
                for (int i1 = 0; i1 < tabLayout.getChildCount(); i1++) {
                    View view = tabLayout.getChildAt(i1);
                    if(view instanceof TextView){
                        ((TextView)view).setTextColor(Color.parseColor("#323232"));//设置子控件中的text的颜色
                    }
                }
                TextView focusedTab = (TextView) ((LinearLayout) indicator.getChildAt(0)).getChildAt(pager.getCurrentItem());
                focusedTab.setTextColor(Color.parseColor("#ff9a00"));
                Log.d("onPageSelected", "onPageSelected.......");
                // getCount is CONTENT.length, so positions 0 to 3 map to themselves through the
                // modulo; position 2, for example, gives the third title.
                String title = CONTENT[pager.getCurrentItem() % CONTENT.length];
                DoctorOrderListFragment fragment = fragmentHashMap.get(title);
                // A page whose fragment has not been instantiated yet has no map entry, so nothing
                // is refreshed for it.
                if(fragment != null){
                    fragment.refreshUI();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the page currently shown is refreshed; fragments on other tabs keep their
            // existing data.
            if (intent.getAction().equals("cn.abel.action.doctor")) {
                String title = CONTENT[pager.getCurrentItem() % CONTENT.length];
                DoctorOrderListFragment fragment = fragmentHashMap.get(title);
                if (fragment != null) {
                    fragment.refreshUI();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Keyed by tab title. getItem and instantiateItem write to it, and the listener and the
     * receiver read from it.
     */
    HashMap<String, DoctorOrderListFragment> fragmentHashMap = new HashMap<String, DoctorOrderListFragment>();

    private ViewPager pager;

    class DoctorOrderAdapter extends FragmentPagerAdapter {
        public DoctorOrderAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            Log.d("order_tab", "getItem");
            String title = CONTENT[position % CONTENT.length];
            DoctorOrderListFragment fragment = fragmentHashMap.get(title);
            // A fragment already in the map is returned as-is, so one title never gets a second
            // new instance through this path.
            if (fragment == null) {
                Log.d("order_tab", "getItem null");
                fragment = DoctorOrderListFragment.newInstance(title);
                fragmentHashMap.put(title, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // a fragment restored by the fragment manager does not pass through getItem
            DoctorOrderListFragment fragment = (DoctorOrderListFragment) super.instantiateItem(container, position);
            // Overwrites the entry with the instance the fragment manager actually attached, so
            // later refreshUI calls reach the visible fragment.
            fragmentHashMap.put(CONTENT[position % CONTENT.length], fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // Fixed at four pages, one per title.
            return CONTENT.length;
        }
    }

}
