/*
 * Hosts two HttpFragment pages in a ViewPager, type "1" on the first and type "2" on the second,
 * under two title tabs. Swiping reaches updataUI through onPageSelected, and tapping a title
 * reaches it through onClick. updataUI fills the chosen tab blue with white text and gives the
 * other tab white with blue text. updataUI is not called in onCreate, so the tabs' starting look
 * comes from the layout.
 */
package com.solmera.app.log;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quarador.longriseweexlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class LogActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager myViewPager;
    private LogAdapter adapter;
    private List<Fragment> list;
    private TextView oneTitleText, twoTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_activity);
        oneTitleText = (TextView) findViewById(R.id.tv_item_one);
        twoTitleText = (TextView) findViewById(R.id.tv_item_two);
        myViewPager = (ViewPager) findViewById(R.id.myViewPager);
        myViewPager.setOnPageChangeListener(this);
        oneTitleText.setOnClickListener(this);
        twoTitleText.setOnClickListener(this);
        list = new ArrayList<>();
        HttpFragment httpFragment = new HttpFragment();
        // The type must be set here, before the pager attaches the fragment, because HttpFragment
        // reads it once in its own onCreate.
        httpFragment.setType("1");
        list.add(httpFragment);
        HttpFragment errorFragment = new HttpFragment();
        errorFragment.setType("2");
        list.add(errorFragment);
        adapter = new LogAdapter(getSupportFragmentManager(), list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updataUI(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v == oneTitleText) {
            if (myViewPager != null) {
                // setCurrentItem fires onPageSelected only when the page actually changes, so the
                // direct updataUI call below keeps the colours right when the current tab is
                // tapped.
                myViewPager.setCurrentItem(0);
            }
            updataUI(0);
        } else if (v == twoTitleText) {
            if (myViewPager != null) {
                myViewPager.setCurrentItem(1);
            }
            updataUI(1);
        }
    }

    private void updataUI(int index) {
        // Index 0 highlights the first title; any other index highlights the second.
        if (index == 0) {
            if (oneTitleText != null) {
                oneTitleText.setTextColor(Color.WHITE);
                oneTitleText.setBackgroundColor(Color.parseColor("#2296E7"));
            }
            if (twoTitleText != null) {
                twoTitleText.setTextColor(Color.parseColor("#2296E7"));
                twoTitleText.setBackgroundColor(Color.WHITE);
            }
        } else {
            if (twoTitleText != null) {
                twoTitleText.setTextColor(Color.WHITE);
                twoTitleText.setBackgroundColor(Color.parseColor("#2296E7"));
            }
            if (oneTitleText != null) {
                oneTitleText.setTextColor(Color.parseColor("#2296E7"));
                oneTitleText.setBackgroundColor(Color.WHITE);
            }
        }
    }
}
