/*
 * Pairs a time string with a db Calendar record; both fields are public.
 */
package com.bigdata.medical.entity;

import com.bigdata.medical.db.Calendar;

public class CalendarEntity {
	public String time;
	public Calendar calendar;
	
	public CalendarEntity(String time, Calendar calendar){
		this.time = time;
		this.calendar = calendar;
	}
	
}
