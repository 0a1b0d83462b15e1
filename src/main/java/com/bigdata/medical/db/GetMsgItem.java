/*
 * Query or filter values for fetching messages: doctor, patient, message type, send type and send
 * time, with plain accessors.
 */
package com.bigdata.medical.db;

public class GetMsgItem {
    public String doctor_id;
    public String message_type;
    public String patient_id;
    /**
     * send_type starts at 0 unless setSend_type changes it.
     */
    public long send_type = 0L;
    public String send_time;

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public long getSend_type() {
        return send_type;
    }

    public void setSend_type(long send_type) {
        this.send_type = send_type;
    }

    /**
     * getAppoint_time and setAppoint_time read and write send_time; the class has no separate
     * appoint_time field.
     */
    public String getAppoint_time() {
        return send_time;
    }

    public void setAppoint_time(String send_time) {
        this.send_time = send_time;
    }
}
