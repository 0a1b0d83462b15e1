/*
 * Shows a paged calendar above a sliding drawer that lists the logged-in user's reminders
 * (Calendar rows) for one chosen day. CalendarViewBuilder creates five CalendarView pages for a
 * ViewPager and takes this activity as their CalendarView.CallBack. Through it, clickDate,
 * changeDate and onMesureCellHeight drive the header, the selected day and the drawer size.
 * mClickDate is the shared state. A date click, the today button, onResume and a confirmed delete
 * each reload mRemindList through update(). Deletes arrive as EventBus events, so the activity
 * registers in onCreate and unregisters in onDestroy.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.calendar.doim.CalendarViewBuilder;
import com.bigdata.medical.calendar.doim.CustomDate;
import com.bigdata.medical.calendar.widget.CalendarView;
import com.bigdata.medical.calendar.widget.CalendarViewPagerLisenter;
import com.bigdata.medical.calendar.widget.CustomViewPagerAdapter;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.runnable.SyncClick;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PopupWindowMainCenter;
import com.bigdata.medical.widget.TextDrawable;
import com.bigdata.medical.widget.TitleBar;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MainCalendarActivity extends Activity implements View.OnClickListener,CalendarView.CallBack{
	
	ImageView icon_sliper;
	/*
	 * 表示主界面拖拽到最见的监控
	 */
	private SlidingDrawer mSlidingDrawer;

	/**
	 * Style changes and jumps to a date go through the builder for all calendar pages at once, not
	 * through the pager.
	 */
	private CalendarViewBuilder builder = new CalendarViewBuilder();

	public static final String MAIN_ACTIVITY_CLICK_DATE = "main_click_date";
	
	/**
	 * 表示主界面点击的日期
	 */
	private CustomDate mClickDate;
	/**
	 * 用于显示当前日期的控件
	 */
	private TextView showMonthView;

	/**
	 * 显示月份的viewpager
	 */
	private ViewPager viewPager;
	
	/**
	 * 回到今天
	 */
	private TextView todayCalendarView;

	/**
	 * 五个月份的视图
	 */
	private CalendarView[] views;

	
	private TitleBar mTitleBar;
	/**
	 * sliding 底部view
	 */
	private View mContentPager;
	
	/**
	 * 底部list
	 */
	ListView mRemindListView;
	
	/**
	 * The adapter reads the mRemindList field directly. When update() swaps in a new list, the
	 * next notifyDataSetChanged shows it.
	 */
	RemindLibraryAdapter mRemindAdapter;
	List<Calendar> mRemindList = new ArrayList<Calendar>();

	
	private TextView mTextView;
	
	PopupWindowMainCenter pop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_calendar);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Stored before any row is inflated. Each row's content container is set to this exact
		// width inside its HorizontalScrollView.
		width = metric.widthPixels; // 屏幕宽度（像素）
		mClickDate = new CustomDate();
		findViewbyId();
		// Paired with unregister in onDestroy, so onEvent receives dialog confirmations only while
		// this activity exists.
		EventBus.getDefault().register(this);
	}

	private void findViewbyId() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		showMonthView = (TextView) findViewById(R.id.show_month_view);
		icon_sliper = (ImageView) findViewById(R.id.icon_sliper);
		
		mContentPager = findViewById(R.id.contentPager);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.sildingDrawer);
		mRemindListView = (ListView) findViewById(R.id.remind_list_view);
		mRemindAdapter = new RemindLibraryAdapter();
		mRemindListView.setAdapter(mRemindAdapter);
		mTextView = (TextView)findViewById(R.id.textView);
		// Five pages are built, each calling back into this activity for clicks, month changes and
		// cell height.
		views = builder.createMassCalendarViews(this,5, this);
		
		todayCalendarView = (TextView) findViewById(R.id.today_calendar_button);
		todayCalendarView.setOnClickListener(this);
		
		pop = new PopupWindowMainCenter();
		
		mTitleBar.setTitleText("预约提醒");
		TextDrawable btn_find = new TextDrawable(this);
		btn_find.setText("消息");
		btn_find.setTextColor(Color.rgb(255, 255, 255));
		mTitleBar.setRightDrawable(btn_find);
		mTitleBar.setLeftDrawable(R.drawable.icon_sync);
		
		mTitleBar.setLeftClickListener(new SyncClick(this));
		
		mTitleBar.setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMessage = new Intent(MainCalendarActivity.this,MessageActivity.class);
				startActivity(intentMessage);
			}
		});

		// The pager is set up first, then the drawer listeners, and only then is the drawer
		// opened.
		setViewPager();
		setOnDrawListener();
		mSlidingDrawer.open();
	}
	
	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(498);
		viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(viewPagerAdapter));
	}
	
	private void setOnDrawListener() {
		mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// Opening applies style 1 to every calendar view and moves them to mClickDate, so
				// the selected day stays in view.
				builder.swtichCalendarViewsStyle(1);
				builder.goCalendarViews(mClickDate);
				icon_sliper.setImageResource(R.drawable.sliper_down);
			}
		});
		
		mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
			}
		});
		
		mSlidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			@Override
			public void onScrollStarted() {
			}
			@Override
			public void onScrollEnded() {
				// Every drag that ends, in either direction, switches the views to style 0 and
				// forces the drawer shut.
				builder.swtichCalendarViewsStyle(0);
				builder.goCalendarViews(mClickDate);
				icon_sliper.setImageResource(R.drawable.sliper_up);
				mSlidingDrawer.close();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A row's 删除 dialog posts this on 确定; only a reminder payload is deleted, then the same
	 * day is reloaded.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof Calendar) {
			// The reminder is deleted by its ckeyid, and then the same day is reloaded so its row
			// disappears.
			Laoye.FrontDelete(Calendar.class, ((Calendar) event.obj).ckeyid);
			update();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The reload on every resume picks up reminders changed on other screens since this one
		// was last shown.
		if(null == mClickDate){
			mClickDate = new CustomDate();
		}
		//更新数据
		update();
	}

	public void setShowDateViewText(int year,int month) {
		showMonthView.setText(year+"年"+month+"月");
	}
	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 	case R.id.today_calendar_button:
		 		// A fresh CustomDate is the "today" target, the same way onCreate sets the first
		 		// selected day.
		 		mClickDate = new CustomDate();
				builder.goCalendarViews(mClickDate);
			 	update();
			 	break;
		 }
	}
	
	private void swtichBackgroundForButton(boolean isMonth){
	}

	@Override
	public void onMesureCellHeight(int cellSpace) {
		// The drawer takes the content area's height minus the reported cellSpace. For example, a
		// 900px pager with cellSpace 120 gives a 780px drawer.
		mSlidingDrawer.getLayoutParams().height = mContentPager.getHeight()-cellSpace;
	}

	/**
	 * 获取当前点击的日期
	 */
	@Override
	public void clickDate(CustomDate date,CalendarView.State state) {
		// Clicking the same day again does not reload. A new day is marked in the builder and
		// reloaded, and the drawer opens only when that day's state is ALARM_DAY.
		if(mClickDate.equals(date)){//两次是同一天
			mClickDate = date;
		}else{
			builder.setClickDate(date);
			mClickDate = date;
			update();
			if(state == CalendarView.State.ALARM_DAY){
				mSlidingDrawer.open();
			}
		}
	}
	
	@Override
	public void changeDate(CustomDate date) {
		// Only the header follows the page change. The list still shows the mClickDate day.
		setShowDateViewText(date.year,date.month);
	}
	
	/**
	 * 更新视图，包括数据源的更新
	 */
	private void update(){
		try {
			// Reminders are fetched for the cached user's id and the selected day, formatted as
			// yyyy-MM-dd.
			setShowDateViewText(mClickDate.getYear(), mClickDate.getMonth());
			// The rows are emptied and the adapter is notified before the query, so old rows
			// vanish even if the query throws.
			mRemindList.clear();
			mRemindAdapter.notifyDataSetChanged();
			mRemindList = Laoye.getCalendar(UserInfoCache.getInstance().getUser().getId(),new SimpleDateFormat("yyyy-MM-dd").format(mClickDate.getDate()));
			//查询当前登陆用户下面的calendar
			if (mRemindList.size()==0) {
				mTextView.setVisibility(View.VISIBLE);//当前无提醒
				mRemindListView.setVisibility(View.GONE);
			}else{
				mTextView.setVisibility(View.GONE);
				mRemindListView.setVisibility(View.VISIBLE);
				// Reminders whose patient_id matches no local Patient ckeyid are dropped. For
				// example, with rows A, B and C where B is orphaned, B goes at i=1, C moves to
				// index 1 and is checked next, leaving A and C.
				for (int i = 0; i < mRemindList.size(); i++) {
					List<Patient> ps = DD.get(Patient.class, 
							new SelectInfo().selection("ckeyid =?")
							.selectionArgs(new String[]{mRemindList.get(i).getPatient_id()+""}));
					if (ps == null || ps.isEmpty()) {
						mRemindList.remove(i);
						// the next item has moved into index i
						i--;
					} 
				}
			}
		} catch (Exception ex) {
			// Any exception ends the reload silently with whatever list is held, and the adapter
			// is still notified below.
			ex.fillInStackTrace();
		}
		mRemindAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Rows come straight from mRemindList by position. getItem returns null and every id is 0, so
	 * the listeners reach each row's data only through position.
	 */
	class RemindLibraryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRemindList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InlinedApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			// A row is inflated and its views looked up once. The holder is kept in the default
			// tag and reused when a view is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainCalendarActivity.this).inflate(R.layout.item_calendar_list_adapter, null);
				h = new ViewHolder();
				h.tooth = (TextView) convertView.findViewById(R.id.tooth);
				h.patientName =(TextView) convertView.findViewById(R.id.patient_name);
				h.remindName = (TextView) convertView.findViewById(R.id.remind_name);
				h.button = (TextView) convertView.findViewById(R.id.remoter_editor_confirmdelete);
				h.time = (TextView)convertView.findViewById(R.id.text_time);
				h.scroll_item = (HorizontalScrollView)convertView.findViewById(R.id.scroll_item);
				h.layout=(LinearLayout)convertView.findViewById(R.id.remoter_editor_item_container);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
				h.layout.setLayoutParams(layoutParams);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			// Resets the horizontal scroll, so a recycled row does not keep another row's offset.
			h.scroll_item.scrollTo(0, 0);
			h.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row's Calendar goes to the dialog as its payload, and onEvent later
					// checks for this type before deleting.
					DeleteDialog dialog = new DeleteDialog(MainCalendarActivity.this,"提示","是否删除？",0,mRemindList.get(position));
					dialog.show();
				}
			});
			h.layout.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Any popup already open is dismissed first, so only one row's popup is shown
					// at a time.
					if (pop.isShow()) {
						pop.dismiss();
					}
					pop.show(v,MainCalendarActivity.this,mRemindList.get(position).patient_id,mRemindList.get(position));
				}
			});
			Calendar iInfo = mRemindList.get(position);

			// The patient is looked up again by ckeyid. When found, its name is shown and the
			// Patient object is stored as the name view's tag.
			List<Patient> ps = DD.get(Patient.class, new SelectInfo().selection(
					"ckeyid =?").selectionArgs(new String[] { iInfo.getPatient_id() + ""}));
			if (ps != null && !ps.isEmpty()) {
				Patient patient = ps.get(0);
				h.patientName.setText(patient.getPatient_name());
				h.patientName.setTag(patient);
			}
			h.tooth.setText(iInfo.tooth_position);
			h.remindName.setText(iInfo.getReserve_type());
			// The label colour follows the reserve type: 种植 is green, 修复 uses bg_calendar, and
			// every other type is red.
			if (iInfo.getReserve_type().equals("种植")) {
				h.remindName.setTextColor(getResources().getColor(R.color.green));
			}else if (iInfo.getReserve_type().equals("修复")) {
				h.remindName.setTextColor(getResources().getColor(R.color.bg_calendar));
			}else{
				h.remindName.setTextColor(getResources().getColor(R.color.red));
			}
			// reserve_time is read as a date and a time separated by a space. The time part is
			// split on ':' and shown as hours and minutes, so 09:30:00 shows as 09:30.
			String times[] = iInfo.getReserve_time().split(" ")[1].split(":");
			if (times.length>1) {
				h.time.setText(times[0]+":"+times[1]);
			}

			// The Calendar is also kept on the row under tag_introducer, separate from the holder
			// in the default tag.
			convertView.setTag(R.id.tag_introducer, iInfo);
			return convertView;
		}
	}
	
	public int width;

	
	/**
	 * Holds the views looked up once per inflated row, so getView can rebind them without
	 * searching again.
	 */
	class ViewHolder {
		public TextView tooth;
		public TextView patientName;
		public TextView remindName;
		public TextView button;
		public TextView time;
		public LinearLayout layout;
		public HorizontalScrollView scroll_item;
	}
}
