/*
 * Holds one record linking a seat_id to an img_info string and a remark, under a long KeyId.
 * Fields are public and also reachable through getters and setters, and implementing Serializable
 * lets instances pass through Java object serialization.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

public class SeatImgInfo implements Serializable {
	public long KeyId;
	public String seat_id;
	public String img_info;
	public String remark;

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

	public String getImg_info() {
		return img_info;
	}

	public void setImg_info(String img_info) {
		this.img_info = img_info;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
