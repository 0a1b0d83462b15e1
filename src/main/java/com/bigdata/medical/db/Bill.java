package com.bigdata.medical.db;

import java.io.Serializable;

/**
 * One row of the bill list from the server. use_time is in minutes; reserve_status 0 waiting,
 * 1 in surgery, 2 finished, 3 to pay, 4 paid.
 */
public class Bill implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized bills readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 8519834203671105337L;

	public long KeyId;
	public String clinic_name;
	public String patient_name;
	public String type;
	public String bill_time;
	public String start_time;
	public int reserve_status;
	public double use_time;
	public double total_money;
}
