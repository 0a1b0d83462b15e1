/*
 * Holds one record for a seat_id with start_time, end_time, duation and remarks, all kept as plain
 * strings under a long KeyId. Nothing here parses the times or checks that duation agrees with
 * them, so callers own every format. Serializable lets instances pass through Java object
 * serialization.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

public class SeatInfo implements Serializable {
	public long KeyId;
	public String seat_id;
	public String start_time;
	public String end_time;
	public String duation;
	public String remarks;

	public long getKeyId() {
		return KeyId;
	}

	public void setKeyId(long keyId) {
		KeyId = keyId;
	}

	public String getSeat_id() {
		return seat_id;
	}

	public void setSeat_id(String seat_id) {
		this.seat_id = seat_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getDuation() {
		return duation;
	}

	public void setDuation(String duation) {
		this.duation = duation;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
