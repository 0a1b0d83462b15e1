/*
 * Shows a two-tab bill list titled 我的账单, with one BaseBillFragment per tab inside a ViewPager.
 * initView builds both fragments, with query types 1 and 2, and attaches menuClick to the tab
 * labels; onCreate then backs the pager with an adapter over mFragments. Selecting a page, by
 * swipe or by tapping a label, resets both tabs, refreshes the chosen fragment's list and
 * highlights its tab. The activity stays registered with EventBus from onCreate to onDestroy.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.FriendMsg;
import com.bigdata.medical.fragment.BaseBillFragment;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
@SuppressLint("HandlerLeak")
public class MyAppointActivity extends FragmentActivity {
    long code;
    boolean isExit;
    private FragmentPagerAdapter mAdapter;
    /**
     * Order fixes the pages: index 0 is the query-type-1 fragment and index 1 the query-type-2
     * fragment, matching the tab cases in onPageSelected and menuClick.
     */
    private List<BaseBillFragment> mFragments=new ArrayList<BaseBillFragment>();

    //顶部按钮和布局
    private TextView mTextBtnHanding,mTextBtnFinished;
    private LinearLayout mLinearHanding,mLinearFinished;
    private ViewPager mViewPager;

    //constant
    public final static String TAB_com="已付款",TAB_inc="待付款";

    //title bar
    protected TitleBar mTitleBar;

    @SuppressLint("SimpleDateFormat") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; in between, EventBus delivers posted
        // DialogOkPressEvent objects to onEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_mybill_list);
        mTitleBar=(TitleBar)findViewById(R.id.title_bar);
        mTitleBar.setTitleText("我的账单");
        mTitleBar.setLeftBack();
        mViewPager=(ViewPager)findViewById(R.id.id_viewpager);
        // initView must run before setAdapter, since the adapter's getCount reads mFragments and
        // would return 0 while the list is still empty.
        initView();
        mAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };

        mViewPager.setAdapter(mAdapter);
        // ViewPager calls onPageSelected on page changes after setup, not for the initial page, so
        // page 0's first refresh comes from initView instead.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resetTabBtn();
                // Refreshes on every selection, so returning to a tab reloads its list.
                mFragments.get(position).RefreshList();
                switch (position) {
                    case 0:
                        mTextBtnHanding.setTextColor(getBaseContext().getResources()
                                .getColorStateList(R.color.text_blue));
                        mLinearHanding.setBackgroundResource(R.color.title_blue);
                        break;
                    case 1:
                        mTextBtnFinished.setTextColor(getBaseContext().getResources()
                                .getColorStateList(R.color.text_blue));
                        mLinearFinished.setBackgroundResource(R.color.title_blue);
                        break;
                }
                currentIndex = position;
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
            private int currentIndex;
        });
    }

    /**
     * EventBus finds this method by its onEvent name and parameter type; only events whose obj is
     * a FriendMsg enter the branch.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event){

        if(event.obj instanceof FriendMsg){
        }
    }


    /**
     * Sets both tabs to gray text on white; onPageSelected calls it first and then colors only the
     * selected tab blue, so one tab at a time is highlighted.
     */
    protected void resetTabBtn() {
        mTextBtnHanding.setTextColor(getBaseContext().getResources().getColorStateList(R.color.text_gray));
        mLinearHanding.setBackgroundResource(R.color.white);
        mTextBtnFinished.setTextColor(getBaseContext().getResources().getColorStateList(R.color.text_gray));
        mLinearFinished.setBackgroundResource(R.color.white);
    }

    /**
     * Built as a field, before onCreate, so initView can attach it; setCurrentItem fires
     * onPageSelected when the page actually changes, which does the highlighting and the refresh.
     */
    View.OnClickListener menuClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_text_menu_handing:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.id_text_menu_finished:
                    mViewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    private void initView() {
        mTextBtnHanding = (TextView) findViewById(R.id.id_text_menu_handing);
        mTextBtnFinished = (TextView) findViewById(R.id.id_text_menu_finished);
        mLinearHanding = (LinearLayout) findViewById(R.id.id_tab_menu_handing);
        mLinearFinished = (LinearLayout) findViewById(R.id.id_tab_menu_finished);
        mTextBtnHanding.setOnClickListener(menuClick);
        mTextBtnFinished.setOnClickListener(menuClick);
        BaseBillFragment tab01 = new BaseBillFragment();
        BaseBillFragment tab02 = new BaseBillFragment();
        tab01.setQueryType(1);
        tab02.setQueryType(2);
        mFragments.add(tab01);
        mFragments.add(tab02);
        mFragments.get(0).RefreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadData();
    }

    //加载数据
    private void LoadData(){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus stops delivering events to this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
