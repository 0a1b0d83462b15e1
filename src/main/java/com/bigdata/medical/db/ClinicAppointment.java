/*
 * One bookable appointment slot at a clinic, with time, seat, planned implant count, clinic star
 * level, duration and status. It is Serializable. It can be built empty and filled through
 * setters, or filled all at once by the nine-argument constructor. No value is validated.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

/**
 * 诊所的一个预约项目
 */
public class ClinicAppointment implements Serializable {
    public long KeyId;
    public String appoint_time;  //时间
    public long clinic_id;  //诊所id
    public String appoint_id;  //预约项目id
    public int planting_quantity;  //预约需要种植体数目
    public String seat_id;
    public int star_level;  //诊所等级
    public int status;
    public double duration;

    /**
     * Leaves every field at its default: Strings null, numbers 0.
     */
    public ClinicAppointment() {
    }

    /**
     * The parameter order differs from the field order. appoint_time comes third, seat_id sits
     * between planting_quantity and star_level, and duration precedes status. Because
     * planting_quantity, star_level and status are all ints, passing them in the wrong order still
     * compiles and silently swaps their values.
     */
    public ClinicAppointment(long keyId, long clinic_id, String appoint_time, String appoint_id, int planting_quantity, String seat_id, int star_level, double duration, int status) {
        KeyId = keyId;
        this.clinic_id = clinic_id;
        this.appoint_time = appoint_time;
        this.seat_id = seat_id;
        this.appoint_id = appoint_id;
        this.planting_quantity = planting_quantity;
        this.star_level = star_level;
        this.duration = duration;
        this.status = status;
    }


    public long getKeyId() {
        return KeyId;
    }

    public void setKeyId(long keyId) {
        KeyId = keyId;
    }

    public String getAppoint_time() {
        return appoint_time;
    }

    public void setAppoint_time(String appoint_time) {
        this.appoint_time = appoint_time;
    }

    public long getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(long clinic_id) {
        this.clinic_id = clinic_id;
    }

    public String getAppoint_id() {
        return appoint_id;
    }

    public void setAppoint_id(String appoint_id) {
        this.appoint_id = appoint_id;
    }

    public int getPlanting_quantity() {
        return planting_quantity;
    }

    public void setPlanting_quantity(int planting_quantity) {
        this.planting_quantity = planting_quantity;
    }

    public int getStar_level() {
        return star_level;
    }

    public void setStar_level(int star_level) {
        this.star_level = star_level;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getSeat_id() {
        return seat_id;
    }

    public void setSeat_id(String seat_id) {
        this.seat_id = seat_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
