/*
 * Floating overlay panel, added straight to the WindowManager rather than to an activity. It shows
 * a patient's name, introducer, plant time, next reserve time and an optional CT image. The
 * constructor inflates the layout into itself, gets the WindowManager from the application
 * context, and prepares one LayoutParams that every later position update reuses. Callers fill the
 * panel with setData, attach it with show and detach it with remove; dragging moves the window by
 * rewriting the shared params.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.utils.Utils;

public class FloatView extends RelativeLayout {
	/**
	 * 手指的移动轨迹
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private TextView textUname,textIntroducerName,textPlantTime;
	private ImageView imageCt;
	private TextView text_next_reserve_time;

	public FloatView(Context context) {
		super(context);

		Utils.inflate(R.layout.layout_phone_window, this, true);

		wm=(WindowManager) getContext().getApplicationContext().getSystemService("window" );
		wmParams=new WindowManager.LayoutParams();
		init();
		findViews();
	}
	private void findViews(){
		textUname = (TextView) findViewById(R.id.text_uname);
		textIntroducerName = (TextView) findViewById(R.id.text_introducer_name);
		textPlantTime = (TextView) findViewById(R.id.text_plant_time);
		text_next_reserve_time = (TextView) findViewById(R.id.text_next_reserve_time);
		
		imageCt = (ImageView) findViewById(R.id.image_ct);
	}
	
	public void setData(String patientName,String IntrName,String plantTime,String nextReserveTime,String ctUri){
		textUname.setText(patientName==null?"":patientName);
		textIntroducerName.setText(IntrName==null?"":IntrName);
		// Empty strings and values containing "1900" are shown blank; the same rule applies to the
		// next reserve time below.
		if(!plantTime.equals("")&&!plantTime.contains("1900"))
			textPlantTime.setText(plantTime);
		else textPlantTime.setText("");
		if(!nextReserveTime.equals("")&&!nextReserveTime.contains("1900"))
			text_next_reserve_time.setText(nextReserveTime);
		else text_next_reserve_time.setText("");
		// A null URI hides the image entirely and clears the old drawable.
		if(ctUri==null){
			imageCt.setImageDrawable(null);
			imageCt.setVisibility(View.GONE);
		}
		else {
			imageCt.setVisibility(View.VISIBLE);
			Utils.displayImage(ctUri, imageCt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		x = event.getRawX();
		y = event.getRawY() - 25; // 25是系统状态栏的高度

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Offset of the finger inside the view, kept so the view doesn't jump to put its
			// corner under the finger.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();

			break;
		case MotionEvent.ACTION_MOVE:

			updateViewPosition();

			break;
		case MotionEvent.ACTION_UP:

			updateViewPosition();

			mTouchStartY = mTouchStartX = 0;
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置
	 */
	private void updateViewPosition() {

		// Gravity is CENTER_HORIZONTAL, so x is an offset from the horizontally centred position.
		// With a 1080px screen, a 400px view, raw x 500 and touch x 100, x = 500 - 100 - 340 = 60.
		wmParams.x = (int) (x - mTouchStartX - (getResources().getDisplayMetrics().widthPixels - getWidth()) / 2f);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(this, wmParams);

	}

	private void init() {

		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = 1;
		// Not focusable and not touch-modal, so key input and touches outside the panel go to the
		// windows behind it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		wmParams.alpha = 1.0f;
		wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height =WindowManager.LayoutParams.WRAP_CONTENT;

	}

	/**
	 * Any exception from the window manager is printed and swallowed, so a failed add leaves the
	 * app running without the panel; remove below behaves the same way.
	 */
	public void show() {
		try {
			wm.addView(this, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void remove() {
		try {
			wm.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
