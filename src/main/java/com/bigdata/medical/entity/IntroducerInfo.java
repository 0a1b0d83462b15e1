/*
 * Serializable introducer record with public fields, naturally ordered by count from largest to
 * smallest.
 */
package com.bigdata.medical.entity;

import java.io.Serializable;

public class IntroducerInfo implements Serializable,Comparable<IntroducerInfo>{

	private static final long serialVersionUID = 4171612176531316283L;
	public String intr_id ;
	public String id ;
	public int order;
	public String number;
	public String name;
	public int level ;
	public int count;
	public String intr_img;

	public String getName() {
		return name;
	}
	
	

	
	/**
	 * Returns -1, 0 or 1 so that larger counts sort first: counts 5 and 3 give -1, putting 5
	 * ahead.
	 */
	public int compareTo(IntroducerInfo another) {
        int ret = 1;
	try{
	          if(this.count>another.count)
		  {
		     ret=-1;
		  }
		  else if(this.count==another.count)
		 {
		      ret=0;
	         }
		 else if(this.count<another.count)
		{
			ret=1;	
		}
           }
	catch (Exception e)
	{
		e.fillInStackTrace();
	}
        return ret;
	}
	
}
