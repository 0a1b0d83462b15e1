/*
 * Abstract list-item layout that holds one data object of type D and its row position, and gives
 * subclasses an empty click handler to override.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.Serializable;

public abstract class BaseAddPatientItem<D> extends RelativeLayout implements View.OnClickListener,Serializable{
	protected D d;
	protected int postion;
	public BaseAddPatientItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseAddPatientItem(Context context) {
		super(context);
	}

	/**
	 * The position is always stored, but a null item keeps the earlier data, so getData may return
	 * the previous item.
	 */
	public void setData(D d, int postion) {
		this.postion=postion;
		if(d != null){
			this.d = d;
		}
	}
	public D getData(){
		return d;
	}

	public void onClick(View v) {
	}

}
