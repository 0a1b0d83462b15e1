/*
 * Shows a month calendar as a draggable floating window added through WindowManager, with the
 * calendar and its month navigation placed as the header of a list view. The constructor inflates
 * the layout, finds the header views, sets up the window and the shown month in init, then wires
 * the listeners in setEvent. Days that have appointments for the cached user are marked per month
 * through updateMonth. Tapping a day of the shown month highlights it, hands the parsed Date to
 * the callback and removes the window. show() must be called to make the window appear.
 */
package com.bigdata.medical.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.ClinicAppointmentAdapter;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarView extends RelativeLayout {
	ListView calendar_list_view;
	TitleBar mTitleBar;
	TextView popupwindow_calendar_month;
	KCalendar calendar; // calendar控件
	RelativeLayout popupwindow_calendar_last_month;
	RelativeLayout popupwindow_calendar_next_month;
	String date = null;
	Date mydate = null;
	ClinicAppointmentAdapter calendar_adapter;
	View header;
	public final static int TYPE_NEW = 2321;
	public final static int TYPE_EDIT = 2322;
	public static final String TYPE = "type";
	public static final String PAT = "p_a_t";
	public static final String M_C = "m_c";
	// 创建WindowManager
	private WindowManager wm = (WindowManager) getContext()
			.getApplicationContext().getSystemService("window");
	// 窗口布局的相关参数
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	/**
	 * Touch offset inside this view, recorded on ACTION_DOWN, so the window keeps the same point
	 * under the finger while it is dragged.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;
		}
	};
	ICalendarViewCallback callback;
	/**
	 * Order matters: the layout must be inflated before findViews looks up the list view, and
	 * findViews must run before init and setEvent use the calendar and title views.
	 */
	public CalendarView(Context context, String date,
			ICalendarViewCallback callback) {
		super(context);
		this.mcontent=context;
		Utils.inflate(R.layout.activity_calendar_for_window, this, true);
		calendar_adapter = new ClinicAppointmentAdapter(context);
		this.callback = callback;
		this.date = date;
		findViews();
		init();
		setEvent();
	}

	Context mcontent;

	private void findViews() {
		header = Utils.inflate(R.layout.header_calendar, null);
		popupwindow_calendar_month = (TextView) header
				.findViewById(R.id.popupwindow_calendar_month);
		calendar = (KCalendar) header.findViewById(R.id.popupwindow_calendar);
		popupwindow_calendar_last_month = (RelativeLayout) header
				.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_next_month = (RelativeLayout) header
				.findViewById(R.id.popupwindow_calendar_next_month);
		calendar_list_view = (ListView) this.findViewById(R.id.calendar_list_view);
		calendar_list_view.addHeaderView(header);
		calendar.mListView = calendar_list_view;
	}

	/**
	 * Only replaces the stored date; init already ran in the constructor, so the shown month and
	 * highlight do not change.
	 */
	public void setData(String selectdate) {
		this.date = selectdate;
	}

	/**
	 * Returning true consumes ACTION_DOWN, which is needed for the MOVE and UP events of the same
	 * gesture to arrive here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		y = event.getRawY() - 25; // 25是系统状态栏的高度
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取相对View的坐标，即以此View左上角为原点
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition();

			mTouchStartX = mTouchStartY = 0;

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Example: raw touch (300, 525) gives y = 500 after the status-bar offset, and with a start
	 * offset of (40, 60) the window moves to (260, 440).
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(this, wmParams); // 刷新显示
	}

	private void init() {

		// 设置Window Type
		wmParams.type = 2003;
		wmParams.format = 1;
		// FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL
		wmParams.flags = 40;
		// FLAG_LAYOUT_NO_LIMITS lets the window be dragged partly off screen; outside touches
		// arrive as ACTION_OUTSIDE, which onTouchEvent ignores.
		wmParams.flags = wmParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		wmParams.flags = wmParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		wmParams.alpha = 1.0f;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// With LEFT|TOP gravity these are offsets from the screen's top-left corner.
		wmParams.x = 0;
		wmParams.y = 100;

		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		// Without a given date the window opens on today's month.
		if (date == null) {
			date = Utils.formatLongDate(new Date());
		}
		// 设置显示界面日期
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		if(date != null){
			// Year is the text before the first dash and month the text between the first and last
			// dash, so the date must have at least two dashes or parsing throws.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-"))); 
			int month = Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年"+ month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
			// GregorianCalendar months are zero-based, hence month - 1; marks are loaded for the
			// first day of the shown month.
			updateMonth(new GregorianCalendar(years, month - 1, 1).getTime());
		}
		calendar_list_view.setAdapter(calendar_adapter);
	}
	
	/**
	 * Builds the distinct day part of each appointment's reserve_time for the user's month and
	 * passes it to the calendar as marks; a null result still passes an empty list.
	 */
	private void updateMonth(Date selectmonthdate) {
		List<Calendar> month_calendar_list = Laoye.getCalendarByMonth(UserInfoCache
				.getInstance().getUser().getId(), selectmonthdate);
		List<String> dates = new ArrayList<String>();
		if (month_calendar_list != null) {
			for (int j = 0; j < month_calendar_list.size(); j++) {
				String[] temps = (month_calendar_list.get(j).reserve_time)
						.split(" ");
				// Entries without a space-separated time part are skipped.
				if (temps.length > 1) {
					if (!dates.contains(temps[0]))
						dates.add(temps[0]);
				}
			}
		}
		calendar.addMarks(dates, 1);
	}

	/**
	 * Maps 0 to 天 (Sunday) through 6 to 六; any other value leaves the day empty. Saves the current
	 * date and weekday text to the "SP" preferences, then posts message 1 to the handler after 500
	 * ms.
	 */
	public void CreateCalendar(int time) {
		String day = "";
		if (time == 0) {
			day = "天";
		} else if (time == 1) {
			day = "一";
		} else if (time == 2) {
			day = "二";
		} else if (time == 3) {
			day = "三";
		} else if (time == 4) {
			day = "四";
		} else if (time == 5) {
			day = "五";
		} else if (time == 6) {
			day = "六";
		}
		SharedPreferences sp = mcontent.getSharedPreferences("SP",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("MainCalendarActivityDate", date);
		editor.putString("MainCalendarActivityDay", "星期" + day);
		editor.commit();

		new Thread() {

			public void run() {
				handler.sendEmptyMessageDelayed(1, 500);
			};
		}.start();
	}

	private void setEvent() {
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@SuppressLint("SimpleDateFormat")
			public void onCalendarClick(int row, int col, String dateFormat) {
				try {
					// 日历中正常的日期格式2012-1-1(没把0去掉的时候)
					if (dateFormat != null && !"".equals(dateFormat)) {
						int month = Integer
								.parseInt(dateFormat.substring(dateFormat
										.indexOf("-") + 1, dateFormat
										.lastIndexOf("-")));
						// Example: a shown month of 1 and a tapped 12 give 1 - 12 = -11, so the
						// day counts as last month across the year boundary; shown 12 and tapped 1
						// give -11 the other way and page forward.
						if (calendar.getCalendarMonth() - month == 1
								|| calendar.getCalendarMonth() - month == -11) {// 跨年跳转
							calendar.lastMonth();
							SimpleDateFormat myFormatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							// Parsing with yyyy-MM-dd also accepts unpadded months and days in the
							// tapped date.
							Date tem = myFormatter.parse(dateFormat);
							updateMonth(tem);
						} else if (month - calendar.getCalendarMonth() == 1
								|| month - calendar.getCalendarMonth() == -11) {// 跨年跳转
							calendar.nextMonth();
							SimpleDateFormat myFormatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							Date tem = myFormatter.parse(dateFormat);
							updateMonth(tem);
						} else {
							calendar.removeAllBgColor();
							calendar.setCalendarDayBgColor(dateFormat,
									R.drawable.calendar_date_focused);
							// A parse failure below leaves mydate at its earlier value, which may
							// be null, and that value still goes to the callback.
							date = dateFormat;// 最后返回给全局变量
							SimpleDateFormat myFormatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								mydate = myFormatter.parse(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							callback.ReturnSelectValue(mydate);
							// The window closes right after a day in the shown month is chosen;
							// paging taps leave it open.
							remove();
						}

					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		// Keeps the title text in step with the year and month the calendar reports after paging.
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}
		});

		// 上一月 / 下一月
		popupwindow_calendar_last_month
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						calendar.lastMonth();

					}
				});

		popupwindow_calendar_next_month
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						calendar.nextMonth();
					}
				});

	}

	/**
	 * Errors from addView are printed and swallowed, so a failed show leaves no window and throws
	 * nothing.
	 */
	public void show() {
		try {
			// 添加悬浮窗
			wm.addView(this, wmParams);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Errors from removeView, such as when the window was never added, are printed and swallowed.
	 */
	public void remove() {
		try {
			wm.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
