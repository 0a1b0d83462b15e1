/*
 * Holds one appointment record as plain public fields, each with a matching getter and setter. The
 * fields cover the patient, clinic, doctor and seat, along with their display names. They also
 * cover the requested and actual timing, the expert consultation outcome, and the money breakdown.
 * No method checks or computes anything, so each value is exactly what a caller last stored,
 * whether through a setter or directly on the public field. Times are Strings, and no format is
 * enforced here.
 */
package com.bigdata.medical.db;

//预约主表信息
public class Appoint {
    public String patient_id; //患者编号(patient)
    public long clinic_id;   //诊所编号(clinic)
    public long doctor_id;   //所分配的医生编号(doctor)
    public String reserve_time;   //预约时间,患者提出的预约时间
    /**
     * reserve_duration is a double but duration below is an int, so a requested length of 1.5
     * keeps its fraction while an actual length passed to setDuration must be whole.
     */
    public double reserve_duration;   //预约时长
    public int duration;   //实际时长
    public double seat_price;   //座椅费
    public double appoint_money;   //预约费用
    public String seat_id;   //座椅号(seat)
    public String expert_suggestion;   //专家意见(expert_consultation)
    public long expert_result;   //专家会诊结果(expert_consultation)
    public double seat_money;   //座椅消费
    public double material_money; //材料费
    public double assist_money;   //助手费
    public double extra_money;    //额外消费
    /**
     * total_money is stored as given: no method here adds seat_money, material_money, assist_money
     * and extra_money, so the caller keeps the total consistent.
     */
    public double total_money;    //总消费
    public String actual_start_time; //实际开始时间
    public String actual_end_time; //实际结束时间
    public double used_time;
    public String seat_name;
    /**
     * KeyId is public and starts with a capital; setKeyId assigns it without this because its
     * parameter keyId differs only in case.
     */
    public long KeyId;

    public String clinic_name;
    public String reserve_type;
    public long reserve_status;


    public String doctor_name;
    public String patient_name;


    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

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

    public String getReserve_type() {
        return reserve_type;
    }

    public void setReserve_type(String reserve_type) {
        this.reserve_type = reserve_type;
    }

    public String getReserve_time() {
        return reserve_time;
    }

    public void setReserve_time(String reserve_time) {
        this.reserve_time = reserve_time;
    }

    public double getReserve_duration() {
        return reserve_duration;
    }

    public void setReserve_duration(double reserve_duration) {
        this.reserve_duration = reserve_duration;
    }

    public long getReserve_status() {
        return reserve_status;
    }

    public void setReserve_status(long reserve_status) {
        this.reserve_status = reserve_status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getSeat_price() {
        return seat_price;
    }

    /**
     * This int overload is chosen for int arguments and widens them, so setSeat_price(150) stores
     * 150.0. A double argument such as 150.5 resolves to the double overload further down and
     * keeps its fraction. Both overloads write the same field.
     */
    public void setSeat_price(int seat_price) {
        this.seat_price = seat_price;
    }

    public double getAppoint_money() {
        return appoint_money;
    }

    /**
     * Same pairing as seat_price: setAppoint_money(200) lands here and stores 200.0, while
     * setAppoint_money(200.0) resolves to the double overload; getAppoint_money returns the same
     * field either way.
     */
    public void setAppoint_money(int appoint_money) {
        this.appoint_money = appoint_money;
    }

    public String getSeat_id() {
        return seat_id;
    }

    public void setSeat_id(String seat_id) {
        this.seat_id = seat_id;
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

    /**
     * The double overload of setSeat_price; a long argument also resolves here by widening, since
     * no long overload exists and the int one cannot take it.
     */
    public void setSeat_price(double seat_price) {
        this.seat_price = seat_price;
    }

    /**
     * The double overload of setAppoint_money; it keeps fractions that the int overload could not
     * receive.
     */
    public void setAppoint_money(double appoint_money) {
        this.appoint_money = appoint_money;
    }

    public long getKeyId() {
        return KeyId;
    }

    public void setKeyId(long keyId) {
        KeyId = keyId;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public double getSeat_money() {
        return seat_money;
    }

    public void setSeat_money(double seat_money) {
        this.seat_money = seat_money;
    }

    public double getMaterial_money() {
        return material_money;
    }

    public void setMaterial_money(double material_money) {
        this.material_money = material_money;
    }


    public double getAssist_money() {
        return assist_money;
    }

    public void setAssist_money(double assist_money) {
        this.assist_money = assist_money;
    }

    public double getExtra_money() {
        return extra_money;
    }

    public void setExtra_money(double extra_money) {
        this.extra_money = extra_money;
    }

    public double getTotal_money() {
        return total_money;
    }

    public void setTotal_money(double total_money) {
        this.total_money = total_money;
    }

    public String getActual_start_time() {
        return actual_start_time;
    }

    public void setActual_start_time(String actual_start_time) {
        this.actual_start_time = actual_start_time;
    }

    public String getActual_end_time() {
        return actual_end_time;
    }

    public void setActual_end_time(String actual_end_time) {
        this.actual_end_time = actual_end_time;
    }

    /**
     * used_time is independent of actual_start_time and actual_end_time; nothing here derives it
     * from them.
     */
    public double getUsed_time() {
        return used_time;
    }

    public void setUsed_time(double used_time) {
        this.used_time = used_time;
    }

    public String getSeat_name() {
        return seat_name;
    }

    public void setSeat_name(String seat_name) {
        this.seat_name = seat_name;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }
}
