/*
 * Draws 32 round number labels, four groups of eight, around a circle and tracks which ones are
 * selected. Only the two-argument constructor reads the attributes and creates the labels. A tap
 * toggles one label, and SelectChild sets whole groups. Both keep each label's Boolean tag, its
 * background and the selector set in step, and getSelect joins the selector in selection order.
 * onLayout places each group on its own arc of the circle.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bigdata.medical.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CircleLayout extends ViewGroup {

	/**
	 * Each array's order is the order its labels follow along their arc.
	 */
	String Adult_teeth1[] = { "11", "12", "13", "14", "15", "16", "17", "18" };
	String Adult_teeth2[] = { "28", "27", "26", "25", "24", "23", "22", "21" };
	String Adult_teeth3[] = { "31", "32", "33", "34", "35", "36", "37", "38" };
	String Adult_teeth4[] = { "48", "47", "46", "45", "44", "43", "42", "41" };

	/* 半径 */
	private float radius;
	/* 起始角度偏移 */
	private int offset;
	/**
	 * Angle step between neighbouring labels, recomputed by buildView for each group.
	 */
	private int mDegreeDelta;
	public List<TextView> view_list1 = new ArrayList<TextView>();
	public List<TextView> view_list2 = new ArrayList<TextView>();
	public List<TextView> view_list3 = new ArrayList<TextView>();
	public List<TextView> view_list4 = new ArrayList<TextView>();
	private Context mContext;

	/** Selected labels in selection order; a label is held once. */
	Set<String> selector = new LinkedHashSet<String>();

	public CircleLayout(Context context) {
		super(context);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mContext = context;
		// Index 0 gives the radius (default 20) and index 1 gives the start offset in degrees
		// (default 10).
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleLayout);
		// 半径
		radius = a.getDimension(0, 20);
		// 默认偏移量(角度)
		offset = a.getInteger(1, 0x0a);
		CreateChild();
		System.out.println("radius:" + radius);
		a.recycle();
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initialCentre() {
	}

	// 设置点击事件，以此获取点击回调接口
	View.OnClickListener clickListener;

	@Override
	public void setOnClickListener(View.OnClickListener dialog) {
		clickListener = dialog;
	}

	private void CreateChild() {
		
		DisplayMetrics mDisplayMetrics=new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Each label is a square of a fifteenth of the screen width, for example 1080 / 15 = 72
		// px.
		int W=mDisplayMetrics.widthPixels;
		 int  heightPixels= mDisplayMetrics.heightPixels;
		 
		for (String s : Adult_teeth1) {
			TextView tx = new TextView(mContext);
			tx.setBackgroundResource(R.drawable.white_circle);
			tx.setText(s);
			// A false tag means not selected. btn_click and SelectChild both read and write this
			// Boolean.
			tx.setTag(false);
			tx.setOnClickListener(btn_click);
			tx.setGravity(Gravity.CENTER);
			tx.setLayoutParams(new LayoutParams(W/15,W/15));
			view_list1.add(tx);
			addView(tx);
		}
		for (String s : Adult_teeth2) {
			TextView tx = new TextView(mContext);
			tx.setBackgroundResource(R.drawable.white_circle);
			tx.setText(s);
			tx.setTag(false);
			tx.setGravity(Gravity.CENTER);
			tx.setOnClickListener(btn_click);
			tx.setLayoutParams(new LayoutParams(W/15,W/15));
			view_list2.add(tx);
			addView(tx);
		}

		for (String s : Adult_teeth3) {
			TextView tx = new TextView(mContext);
			tx.setBackgroundResource(R.drawable.white_circle);
			tx.setText(s);
			tx.setTag(false);
			tx.setOnClickListener(btn_click);
			tx.setGravity(Gravity.CENTER);
			tx.setLayoutParams(new LayoutParams(W/15,W/15));
			view_list3.add(tx);
			addView(tx);

		}

		for (String s : Adult_teeth4) {
			TextView tx = new TextView(mContext);
			tx.setBackgroundResource(R.drawable.white_circle);
			tx.setText(s);
			tx.setTag(false);
			tx.setGravity(Gravity.CENTER);
			tx.setLayoutParams(new LayoutParams(W/15,W/15));
			tx.setOnClickListener(btn_click);
			view_list4.add(tx);
			addView(tx);
		}

	}

	/**
	 * Toggles one label. Deselecting restores the white background, drops the text from selector
	 * and notifies clickListener. Selecting turns it blue and adds the text, but does not notify.
	 */
	OnClickListener btn_click = new OnClickListener() {

		@Override
		public void onClick(View v) {

			TextView temp = (TextView) v;
			if (temp != null) {
				if (temp.getTag() != null && ((Boolean) temp.getTag())) {
					temp.setTag(false);
					temp.setBackgroundResource(R.drawable.white_circle);
					selector.remove(temp.getText().toString());
					clickListener.onClick(temp);
				} else {
					temp.setTag(true);
					temp.setBackgroundResource(R.drawable.blue_circle);
					selector.add(temp.getText().toString());
				}
			}
		}
	};

	/**
	 * up_teeth sets groups 1 and 2, below_teeth sets groups 4 and 3, all_teeth sets all four, and
	 * any other id changes nothing. Adding a label that is already held keeps its first position
	 * in the LinkedHashSet.
	 */
	public void SelectChild(boolean on, int id) {
		// Teeth outside the group keep their place in the selection.
		switch (id) {
		case R.id.up_teeth:
			for (TextView v : view_list1) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			for (TextView v : view_list2) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			break;
		case R.id.below_teeth:
			for (TextView v : view_list4) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			for (TextView v : view_list3) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			break;
		case R.id.all_teeth:
			for (TextView v : view_list1) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			for (TextView v : view_list4) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			for (TextView v : view_list2) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			for (TextView v : view_list3) {
				if (on) {
					v.setTag(true);
					v.setBackgroundResource(R.drawable.blue_circle);
					selector.add(v.getText().toString());
				} else {
					v.setTag(false);
					v.setBackgroundResource(R.drawable.white_circle);
					selector.remove(v.getText().toString());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Joins the selection with "、" in insertion order. For example, tapping 12 and then 11 gives
	 * "12、11", and an empty selection gives "".
	 */
	public String getSelect() {
		String str = "";
		for (String temp : selector) {
			if (str.length() > 0) {
				str += "、";
			}
			str += temp;
		}
		return str;
	}

	/**
	 * The start indices 0, 8, 16 and 24 give each group its own run of eight consecutive slots.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		buildView(view_list1, l, t, r, b, 0);
		buildView(view_list4, l, t, r, b, 8);
		buildView(view_list3, l, t, r, b, 16);
		buildView(view_list2, l, t, r, b, 24);
	}

	/**
	 * 将一组子控件按圆弧排列，reoffset为该组在圆上的起始序号
	 */
	private void buildView(List<TextView> views, int l, int t, int r, int b, int reoffset) {
		int count = views.size();
		// With eight labels, integer division gives 90 / 8 = 11. The slots therefore run from 0 to
		// 31 × 11 = 341 degrees, shifted by offset: 10 to 351 degrees with the default offset.
		mDegreeDelta = 90 / count;

		int parentLeft = getPaddingLeft();
		int parentRight = r - l - getPaddingRight();

		int parentTop = getPaddingTop();
		int parentBottom = b - t - getPaddingBottom();

		for (int i = 0; i < count; i++) {
			View child = views.get(i);

			// A GONE label is not placed, but its slot on the circle stays empty rather than being
			// reused.
			if (child.getVisibility() != GONE) {

				// 计算child的宽高
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();

				// 计算child的位置(圆)
				int childLeft = (int) ((parentRight - parentLeft - width) / 2 + parentLeft - (radius * Math
						.sin(Math.PI * ((i + reoffset) * mDegreeDelta + offset) / 180)));
				int childTop = (int) ((parentBottom - parentTop - height) / 2 + parentTop - (radius * Math
						.cos(Math.PI * ((i + reoffset) * mDegreeDelta + offset) / 180)));

				// child布局
				child.layout(childLeft, childTop, childLeft + width, childTop + height);
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes both sizes straight from the specs whatever their mode. Children are measured with
		// the same specs, and their fixed layout params set their own size.
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(sizeWidth, sizeHeight);
	}

}
