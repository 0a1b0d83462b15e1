/*
 * Per-clinic totals: doctor count, appointment count and revenue, keyed by KeyId and clinic_id.
 * All five fields are longs, with plain accessors and no computation.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

public class ClinicSummary implements Serializable {
    public long KeyId;
    public long clinic_id;
    public long doctor_count;
    public long appoint_count;
    /**
     * revenue is a long, so a fractional amount such as 99.5 must be rounded or cut by the caller
     * before setRevenue.
     */
    public long revenue;

    public long getKeyId() {
        return KeyId;
    }

    public void setKeyId(long keyId) {
        KeyId = keyId;
    }

    public long getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(long clinic_id) {
        this.clinic_id = clinic_id;
    }

    public long getDoctor_count() {
        return doctor_count;
    }

    public void setDoctor_count(long doctor_count) {
        this.doctor_count = doctor_count;
    }

    public long getAppoint_count() {
        return appoint_count;
    }

    public void setAppoint_count(long appoint_count) {
        this.appoint_count = appoint_count;
    }

    public long getRevenue() {
        return revenue;
    }

    public void setRevenue(long revenue) {
        this.revenue = revenue;
    }
}
