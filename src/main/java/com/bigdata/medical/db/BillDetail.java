/*
 * Unlike Bill, this is not Serializable. Money, times and the three lists are public fields read
 * directly.
 */
package com.bigdata.medical.db;

import java.util.List;

/**
 * A bill with its seat, assistants, materials and extras, as the server sends it. reserve_duration
 * is in hours, used_time in minutes.
 */
public class BillDetail {
	public long KeyId;
	public String reserve_time;
	public String patient_name;
	public String tooth_position;
	public String reserve_type;
	public double reserve_duration;
	public String clinic_name;
	public String seat_name;
	public double used_time;
	/**
	 * total_money is stored next to the seat, assistant and material sums; nothing in this class
	 * adds them up.
	 */
	public double total_money;
	public double seat_money;
	public double assist_money;
	public double material_money;
	public List<ClinicMaterial> materials;
	public List<Assist> assists;
	public List<Extra> extras;
}
