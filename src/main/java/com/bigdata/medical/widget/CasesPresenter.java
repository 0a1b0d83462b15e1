/*
 * Shows a patient's cases as a row of tabs above a pager with one detail page per case, and lets
 * the user open or delete a case. setCasesData stores the list and rebuilds both rows, and the
 * lists mCases, mTabs and mPatientCaseContents stay index-aligned. That shared index is the tab's
 * view id and the page's tag, so a click maps back to its case. Tapping a tab moves the pager to
 * the same index and highlights that tab. Tapping a page loads the matching record for editing,
 * and a long press opens a delete prompt.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.PatientCasePagerAdapter;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.entity.PatientDetailCaseModel;
import com.bigdata.medical.ui.NewMedicalCase;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示患者病例的自定义控件
 * 
 */
public class CasesPresenter extends RelativeLayout {

	/**
	 * Receives clicks on the add button through initEvents, which calls it without a null check,
	 * so setAddCaseListener has to run before the button can be tapped.
	 */
	private View.OnClickListener mAddCaseListener;
	/**
	 * One tab per case, in the same order as mCases, so the case index also indexes this list.
	 */
	private List<TabView> mTabs = new ArrayList<TabView>();
	private Button mBtn_addIndicator;
	private LinearLayout mLl_indicatorHost;
	private LinearLayout mLl_ViewPagerHolder;
	private CasesViewPager mViewPager;
	private List<PatientDetailCaseModel> mCases;
	private PatientCasePagerAdapter mPatitentCaseAdapter;
	/**
	 * Detail pages in mCases order, handed to the pager adapter as its page list.
	 */
	private List<View> mPatientCaseContents = new ArrayList<View>();
	private Context mContext;

	public CasesPresenter(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cases_prestenter, this, true);
		mContext = context;
		initViews();
		initEvents();
	}

	public CasesPresenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.cases_prestenter, this, true);
		mContext = context;
		initViews();
		initEvents();
	}

	public CasesPresenter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cases_prestenter, this, true);
		mContext = context;
		initViews();
		initEvents();
	}

	private void initViews() {

		mBtn_addIndicator = (Button) findViewById(R.id.btn_add_indicator);
		mLl_indicatorHost = (LinearLayout) findViewById(R.id.ll_indicator_host);
		mLl_ViewPagerHolder = (LinearLayout) findViewById(R.id.ll_viewpage_holder);

		// Built in code and added to the holder rather than inflated, so its height can be set
		// from the screen size below.
		mViewPager = new CasesViewPager(mContext);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		// The pager height is a third of the screen height, for example 1920 px / 3 = 640 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dm.heightPixels / 3);
		mViewPager.setLayoutParams(params);

		mLl_ViewPagerHolder.addView(mViewPager);

	}

	/**
	 * Rebuilds tabs and pages from mCases. It clears every old view first, so a second call
	 * replaces the rows instead of appending to them. The adapter is created on the first call and
	 * only refreshed on later calls.
	 */
	private void initDas() {
		if (mCases != null) {
			mTabs.clear();
			mPatientCaseContents.clear();
			mLl_indicatorHost.removeAllViews();
			mViewPager.removeAllViews();

			for (int index = 0; index < mCases.size(); index++) {
				PatientDetailCaseModel pc = mCases.get(index);
				addTab(index, pc);
				addContentPage(index, pc);
			}
		}

		// A null or empty list hides the pager. The tab row is then empty too, because it was
		// cleared above or never filled.
		if (mCases == null || mCases.size() == 0) {
			mViewPager.setVisibility(View.GONE);
		} else {
			mViewPager.setVisibility(View.VISIBLE);
		}

		if (mPatitentCaseAdapter == null) {
			mPatitentCaseAdapter = new PatientCasePagerAdapter(mPatientCaseContents);
			mViewPager.setAdapter(mPatitentCaseAdapter);
		} else {
			Log.e("adapter", "notify");
			// The cleared and refilled page list is handed back to the existing adapter before
			// notifying it, so the pager sees the new pages.
			mPatitentCaseAdapter.setList(mPatientCaseContents);
			mPatitentCaseAdapter.notifyDataSetChanged();
		}
	}

	private void addContentPage(int i, PatientDetailCaseModel pc) {
		ContentView contentView = new ContentView(mContext);
		// Concatenating with "" turns any value into text, so a null field is shown as "null".
		contentView.setDoctorName(pc.repairDoc + "");
		contentView.setPlantDate(pc.time + "");
		contentView.setRepairDate(pc.repairTime + "");
		contentView.setReverseDate(pc.reverseTime + "");
		contentView.setCTImage(pc.CTUri);
		// The tag holds the case index, which update and delete read back to find the case in
		// mCases.
		contentView.setTag(i);
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				update(v);
			}
		});
		contentView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				delete(v);
				return true;
			}
		});

		mPatientCaseContents.add(contentView);
	}

	private void addTab(int i, PatientDetailCaseModel pc) {
		TabView tabView = new TabView(mContext);
		tabView.setTabName(pc.record + "");
		// The view id doubles as the case index, and clickIndicators uses it both as the pager
		// position and as the index into mTabs.
		tabView.setId(i);
		tabView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View tab) {
				clickIndicators(tab);
			}
		});
		mTabs.add(tabView);
		mLl_indicatorHost.addView(tabView);
	}

	private void initEvents() {
		mBtn_addIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAddCaseListener.onClick(view);
			}
		});
	}

	/**
	 * Clears every tab before selecting one, so only the clicked tab ends up highlighted. Passing
	 * false to setCurrentItem jumps to the page without a scroll animation.
	 */
	private void clickIndicators(View view) {
		resetOtherTabs();
		mViewPager.setCurrentItem(view.getId(), false);
		mTabs.get(view.getId()).setTabIsSeLected(true);
	}

	private void resetOtherTabs() {
		for (TabView tabView : mTabs) {
			tabView.setTabIsSeLected(false);
		}
	}

	/**
	 * After a rebuild, the first tab is selected so the pager and the highlight start at index 0.
	 * An empty list selects nothing.
	 */
	public void setCasesData(List<PatientDetailCaseModel> cases) {
		mCases = cases;
		initDas();
		if (mTabs.size() > 0) {
			clickIndicators(mTabs.get(0));
		}
	}

	public void setAddCaseListener(View.OnClickListener addCaseListener) {
		mAddCaseListener = addCaseListener;
	}

	private void update(View v) {
		int index = (Integer) v.getTag();

		PatientDetailCaseModel pc = mCases.get(index);
		// Looks up the stored record whose ckeyid equals the case's caseID.
		List<MedicalCase> data = DD.get(MedicalCase.class, new SelectInfo().selection("ckeyid = ? ")
				.selectionArgs(new String[] { pc.caseID + "" }));
		// Exactly one match is required. No match or more than one match throws instead of opening
		// an editor.
		if (data == null || data.size() != 1) {
			throw new RuntimeException("not found the MedicalCase with id =  " + pc.caseID);
		}
		MedicalCase mc = data.get(0);
		NewMedicalCase.edit(mContext, mc);
	}

	/**
	 * Only shows the confirmation dialog with the chosen case. Nothing is removed in this method.
	 */
	private void delete(View v) {
		int index = (Integer) v.getTag();

		PatientDetailCaseModel pc = mCases.get(index);
		DeleteDialog dialog = new DeleteDialog(mContext, "提示", "是否删除？", 0, pc);
		dialog.show();
	}
}
