/*
 * Carries one message between a patient and a doctor, with private fields reached only through
 * accessors. Unlike the table classes, it has no table annotations and no no-argument constructor,
 * so every instance gets its four values and a send time at construction.
 */
package com.bigdata.medical.db;

import com.bigdata.medical.utils.Utils;

import java.io.Serializable;
import java.util.Date;

public class MedicalMsg implements Serializable {

    public MedicalMsg(String patient_id, String doctor_id, long send_type, String message_type) {
        this.patient_id = patient_id;
        this.doctor_id = doctor_id;
        this.message_type = message_type;
        this.send_type = send_type;
        // Stamps the send time at construction with Utils.formatLongDateTime, so it records when
        // the object was made unless setSend_time later replaces it.
        this.send_time = Utils.formatLongDateTime(new Date());
    }

    private String send_time;

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    private String patient_id;
    private String doctor_id;
    private String message_type;
    /**
     * send_type is numeric while message_type is text. doctor_id is a String here, unlike the int
     * doctor_id of MedicalCourse, so values passing between the two need conversion.
     */
    private long send_type;
    public String getPatient_id() {
        return patient_id;
    }
    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }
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

    public long getSend_type() {
        return send_type;
    }

    public void setSend_type(long send_type) {
        this.send_type = send_type;
    }

}
