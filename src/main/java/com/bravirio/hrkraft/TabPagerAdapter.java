package com.bravirio.hrkraft;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// The titled pages of a tabbed screen. notifyDataSetChanged makes every page build its view anew.
class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    TabPagerAdapter(Activity activity) {
        super(((FragmentActivity) activity).getSupportFragmentManager());
    }

    TabPagerAdapter addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
        return this;
    }

    // Shows the pages in the screen's pager (each screen has its own pager id) and its tabs
    TabPagerAdapter into(View rootView, int pagerId) {
        ViewPager viewPager = (ViewPager) rootView.findViewById(pagerId);
        viewPager.setAdapter(this);
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return this;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
