/*
 * Tabbed viewer for a list of seats: a row of TabView indicators above a CasesViewPager, with one
 * tab and one ViewSeatsContent page per Seat. setSeatData stores the list, initDas rebuilds the
 * tabs and pages, and then the first tab is selected. Tab clicks and page swipes both clear every
 * tab through resetOtherTabs and then mark the tab at the page's index. This works because each
 * tab's id is its position. The pager adapter is created on the first rebuild, and later rebuilds
 * hand it the refilled page list and notify it.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.PatientCasePagerAdapter;
import com.bigdata.medical.db.Seat;

import java.util.ArrayList;
import java.util.List;

public class ViewSeatsPresenter extends RelativeLayout {

    private LinearLayout mLl_indicatorHost;
    private LinearLayout mLl_ViewPagerHolder;
    private List<Seat> mSeats;
    private PatientCasePagerAdapter mPatitentCaseAdapter;

    private Context mContext;
    private CasesViewPager mViewPager;

    private List<TabView> mTabs = new ArrayList<TabView>();
    private List<View> mPatientCaseContents = new ArrayList<View>();

    public ViewSeatsPresenter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_seats_prestenter, this, true);
        mContext = context;
        initViews();
        initEvents();
    }

    public ViewSeatsPresenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_seats_prestenter, this, true);
        mContext = context;
        initViews();
        initEvents();
    }

    public ViewSeatsPresenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_seats_prestenter, this, true);
        mContext = context;
        initViews();
        initEvents();
    }

    private void initViews() {
        mLl_indicatorHost = (LinearLayout) findViewById(R.id.ll_indicator_host);
        mLl_ViewPagerHolder = (LinearLayout) findViewById(R.id.ll_viewpage_holder);

        // The pager is built in code rather than taken from the layout. It gets full width and a
        // fixed height of 480, in pixels, which is the unit LayoutParams uses.
        mViewPager = new CasesViewPager(mContext);
        DisplayMetrics dm = new DisplayMetrics();  
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
        wm.getDefaultDisplay().getMetrics(dm);  
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 480);
        mViewPager.setLayoutParams(params);
        mViewPager.setScrollEnabled(true);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                resetOtherTabs();
                // The page position indexes mTabs directly. This relies on initDas adding tabs and
                // pages in the same order.
                mTabs.get(position).setTabIsSeLected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        mLl_ViewPagerHolder.addView(mViewPager);
    }

    private void initDas() {

        // With a null list nothing is cleared, so earlier tabs and pages stay in place while the
        // pager is hidden below. Otherwise every tab, page and pager child is removed before the
        // rebuild.
        if (mSeats != null) {
            mTabs.clear();
            mPatientCaseContents.clear();
            mLl_indicatorHost.removeAllViews();
            mViewPager.removeAllViews();
            for (int index = 0; index < mSeats.size(); index++) {
                Seat pc = mSeats.get(index);
                // 添加指示器
                addTab(index, pc);
                // 添加页面
                addContentPage(index, pc);
            }
        }
        if (mSeats == null || mSeats.size() == 0) {
            mViewPager.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
        }

        // The same mPatientCaseContents list object is passed in both branches. Later calls refill
        // that list and notify the existing adapter instead of setting a new one.
        if (mPatitentCaseAdapter == null) {
            mPatitentCaseAdapter = new PatientCasePagerAdapter(mPatientCaseContents);
            mViewPager.setAdapter(mPatitentCaseAdapter);
        } else {
            Log.e("adapter", "notify");
            mPatitentCaseAdapter.setList(mPatientCaseContents);
            mPatitentCaseAdapter.notifyDataSetChanged();
        }
    }

    // 添加页面
    private void addContentPage(int i, Seat pc) {

        ViewSeatsContent contentView = new ViewSeatsContent(mContext);
        contentView.SetSeat(pc);
        // The tag records the seat's position, which matches the id given to its tab.
        contentView.setTag(i);
        mPatientCaseContents.add(contentView);

    }

    // 添加指示器
    private void addTab(int i, Seat pc) {
        TabView tabView = new TabView(mContext);
        // String concatenation turns a null seat_name into the text null instead of failing. The
        // id is the seat index, 0 for the first seat, and clickIndicators uses it as both the page
        // number and the tab index.
        tabView.setTabName("" + pc.seat_name);
        tabView.setId(i);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickIndicators(v);
            }
        });
        mTabs.add(tabView);
        mLl_indicatorHost.addView(tabView);
    }

    private void initEvents() {

    }

    private void clickIndicators(View v) {
        resetOtherTabs();
        // The page changes without animation. If the page actually changes, onPageSelected also
        // fires and repeats the same reset and select.
        mViewPager.setCurrentItem(v.getId(), false);
        mTabs.get(v.getId()).setTabIsSeLected(true);
    }

    private void resetOtherTabs() {
        for (TabView view : mTabs) {
            view.setTabIsSeLected(false);
        }
    }

    private void update(View v) {
    }

    public void setSeatData(List<Seat> seats) {
        mSeats = seats;
        initDas();
        // The first seat is selected after every rebuild. An empty list leaves no tab selected.
        if (mTabs.size() > 0) {
            clickIndicators(mTabs.get(0));
        }
    }
}
