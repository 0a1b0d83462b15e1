/*
 * Abstract callback that receives one selected Date through ReturnSelectValue.
 */
package com.bigdata.medical.widget;

import java.util.Date;

public abstract class ICalendarViewCallback {
	public abstract void ReturnSelectValue(Date selectd);
}
