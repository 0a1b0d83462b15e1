/*
 * Event carriers: ErrorEvent holds a flag, an error and a description, and BackResultEvent holds a
 * flag and any result object. The no-argument constructors leave the fields to be set later.
 */
package com.bigdata.medical.utils;

public class E {
	public static class ErrorEvent{
		public int flag;
		public Throwable e;
		public String desc;
		public ErrorEvent(int flag,Throwable e,String desc){
			this.flag=flag;
			this.e=e;
			this.desc=desc;
		}
		public ErrorEvent(){}
	}
	public static class BackResultEvent{
		public int flag;
		public Object obj;
		public BackResultEvent(int flag,Object obj){
			this.flag=flag;
			this.obj=obj;
		}
		public BackResultEvent(){}
	}
}
