/*
 * Backs a ViewPager with a fixed list of fragments handed in at construction; page n is list
 * element n, and a null list gives zero pages.
 */
package com.solmera.app.log;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 日志页的ViewPager适配器，每页一个Fragment。
 */
public class LogAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public LogAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
