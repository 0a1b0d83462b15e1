/*
 * One material line for a clinic reservation, tied to it by reserve_id. It holds the material id,
 * name and price, plus planned and actual counts and money. Its fields mirror Assist, with mat_
 * names in place of assist_. It is Serializable, and each accessor reads or writes one field.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

public class ClinicMaterial implements Serializable {
    public long mat_id;
    public String mat_name;
    public long plan_num;
    /**
     * mat_price and price are separate doubles; no method relates them to each other or to
     * plan_money and actual_money.
     */
    public double mat_price;
    public long KeyId;
    public double price;
    public long reserve_id;
    public long actual_num;
    /**
     * plan_money and actual_money are stored as set: plan_num 3 with price 10.0 leaves plan_money
     * at 0.0 until setPlan_money is called.
     */
    public double plan_money;
    public double actual_money;
    /**
     * Being a long, is_reserved can hold values other than the documented 1 and 0; the setter does
     * not narrow it.
     */
    public long is_reserved;  //1 已预约。0 未预约

    public long getMat_id() {
        return mat_id;
    }

    public void setMat_id(long mat_id) {
        this.mat_id = mat_id;
    }

    public String getMat_name() {
        return mat_name;
    }

    public void setMat_name(String mat_name) {
        this.mat_name = mat_name;
    }

    public long getPlan_num() {
        return plan_num;
    }

    public void setPlan_num(long plan_num) {
        this.plan_num = plan_num;
    }

    public double getMat_price() {
        return mat_price;
    }

    public void setMat_price(double mat_price) {
        this.mat_price = mat_price;
    }

    public long getKeyId() {
        return KeyId;
    }

    public void setKeyId(long keyId) {
        KeyId = keyId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getReserve_id() {
        return reserve_id;
    }

    public void setReserve_id(long reserve_id) {
        this.reserve_id = reserve_id;
    }

    public long getActual_num() {
        return actual_num;
    }

    public void setActual_num(long actual_num) {
        this.actual_num = actual_num;
    }

    public double getPlan_money() {
        return plan_money;
    }

    public void setPlan_money(double plan_money) {
        this.plan_money = plan_money;
    }

    public double getActual_money() {
        return actual_money;
    }

    public void setActual_money(double actual_money) {
        this.actual_money = actual_money;
    }

    public long getIs_reserved() {
        return is_reserved;
    }

    public void setIs_reserved(long is_reserved) {
        this.is_reserved = is_reserved;
    }
}
