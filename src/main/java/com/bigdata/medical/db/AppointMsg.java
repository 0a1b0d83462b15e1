/*
 * Carries an appointment request: clinic, doctor, patient, time, duration, seat, prices, type,
 * remark, expert result and tooth position. It also holds two lists of Assist and ClinicMaterial
 * items attached to the request. Every accessor reads or writes one public field, and appoint_time
 * stays a plain String with no parsing. The lists are shared by reference, so whatever a caller
 * does to a list after getting or setting it shows up in this object.
 */
package com.bigdata.medical.db;

import java.util.ArrayList;
import java.util.List;

public class AppointMsg {
    public long clinic_id;
    public String clinic_name;
    public long doctor_id;
    public String appoint_time;
    public double duration;
    public double seat_price;
    public double appoint_money;
    public String appoint_type;
    public String seat_id;
    public String remark;
    public long expert_result;
    public String expert_suggestion;
    public String patient_id;
    /**
     * Both lists start empty rather than null, so callers can add to getAssist() or getMaterial()
     * at once; only setAssist(null) or setMaterial(null) makes them null.
     */
    public List<Assist> assist = new ArrayList<Assist>();
    public List<ClinicMaterial> material = new ArrayList<ClinicMaterial>();
    public String tooth_position;//牙位

    public long getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(long clinic_id) {
        this.clinic_id = clinic_id;
    }

    public String getClinic_name() {
        return clinic_name;
    }

    public void setClinic_name(String clinic_name) {
        this.clinic_name = clinic_name;
    }

    public long getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(long doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getAppoint_time() {
        return appoint_time;
    }

    public void setAppoint_time(String appoint_time) {
        this.appoint_time = appoint_time;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getSeat_price() {
        return seat_price;
    }

    /**
     * This int overload widens its argument, so setSeat_price(80) stores 80.0; a double argument
     * resolves to the double overload further down.
     */
    public void setSeat_price(int seat_price) {
        this.seat_price = seat_price;
    }

    public double getAppoint_money() {
        return appoint_money;
    }

    /**
     * Int overload for appoint_money; setAppoint_money(300) stores 300.0, while 300.5 goes to the
     * double overload.
     */
    public void setAppoint_money(int appoint_money) {
        this.appoint_money = appoint_money;
    }

    public String getAppoint_type() {
        return appoint_type;
    }

    public void setAppoint_type(String appoint_type) {
        this.appoint_type = appoint_type;
    }

    public String getSeat_id() {
        return seat_id;
    }

    public void setSeat_id(String seat_id) {
        this.seat_id = seat_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getExpert_result() {
        return expert_result;
    }

    public void setExpert_result(long expert_result) {
        this.expert_result = expert_result;
    }

    public String getExpert_suggestion() {
        return expert_suggestion;
    }

    public void setExpert_suggestion(String expert_suggestion) {
        this.expert_suggestion = expert_suggestion;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    /**
     * The double overload of setSeat_price; it also receives long arguments by widening.
     */
    public void setSeat_price(double seat_price) {
        this.seat_price = seat_price;
    }

    public void setAppoint_money(double appoint_money) {
        this.appoint_money = appoint_money;
    }

    public String getTooth_position() {
        return tooth_position;
    }

    public void setTooth_position(String tooth_position) {
        this.tooth_position = tooth_position;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items through it changes this
     * message.
     */
    public List<Assist> getAssist() {
        return assist;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getAssist;
     * the same holds for setMaterial.
     */
    public void setAssist(List<Assist> assist) {
        this.assist = assist;
    }

    public List<ClinicMaterial> getMaterial() {
        return material;
    }

    public void setMaterial(List<ClinicMaterial> material) {
        this.material = material;
    }
}
