/*
 * Links one image entry (img_info, a String) and a remark to a clinic by clinic_id, with plain
 * accessors and no checks.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

public class ClinicImgInfo implements Serializable{
    public long KeyId;
    public long clinic_id;
    /**
     * img_info is kept as an opaque String; nothing here parses or checks it.
     */
    public String img_info;
    public String remark;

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
