/*
 * Abstract RelativeLayout base for list rows whose content is replaced through setData. It keeps
 * the bound value and the row position for subclasses and click handlers.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * 
 *定义 由inflate方式生成的item，其数据是可以改变的(setData)。
 *@param D item重现赋值的数据参数类型
 *
 */
public abstract  class BaseItem<D> extends RelativeLayout implements View.OnClickListener,Serializable{
	protected D d;
	protected int postion;
	public BaseItem(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}	
	public BaseItem(Context context) {
		super(context);	
	}
	/**
	 * A null value leaves the previous data in place, but the position is still updated:
	 * setData(a,0) followed by setData(null,3) keeps a with position 3.
	 */
	public void setData(D d,int pos){
		postion = pos;
		if(d!=null)
			this.d=d;		
	}
	public D getData(){		
		return d;
	}
	@Override
	public void onClick(View v) {
		
	}

}
