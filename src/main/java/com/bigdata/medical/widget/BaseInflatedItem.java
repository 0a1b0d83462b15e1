/*
 * Base for adapter rows that inflate their own layout. The Context-only constructor inflates
 * getLayoutID into this view, then calls findViews and init in that order; the XML constructor
 * does neither. onSetData always records the position but passes only non-null data to setData, so
 * a null item keeps the previous data.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 
 *定义 由inflate方式生成的item，其数据是可以改变的(setData)。
 *@param D item重现赋值的数据参数类型
 *
 */
public abstract  class BaseInflatedItem<D> extends RelativeLayout implements View.OnClickListener{
	protected D d;
	protected int postion;
	public BaseInflatedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseInflatedItem(Context context) {
		super(context);		
		LayoutInflater.from(context).inflate(getLayoutID(), this, true);
		findViews();
		init();
		
	}
	public void onSetData(D d,int pos){
		postion = pos;
		if(d!=null){
			this.d=d;		
			setData(d,pos);
		}
	}
	/**
	 * 实现当前Item的数据填充
	 * 
	 */
	protected abstract void setData(D d,int pos);
	public D getData(){		
		return d;
	}
	protected abstract void findViews();
	protected abstract int getLayoutID();
	protected  abstract void init();
	@Override
	public void onClick(View v) {
		
	}
}
