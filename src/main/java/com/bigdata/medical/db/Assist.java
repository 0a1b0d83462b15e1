/*
 * Describes one assistance item, with its id, name, type and price. It also records planned and
 * actual counts and money for a reservation identified by reserve_id. It is Serializable and has
 * only plain accessors, so no value is checked or derived.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

public class Assist implements Serializable {
    public long assist_id;
    public String assist_name;
    public long plan_num;
    /**
     * assist_price and price are separate doubles; no method relates them to each other.
     */
    public double assist_price;
    public String assist_type;
    public long KeyId;
    public double price;

    public long reserve_id;
    public long actual_num;
    /**
     * plan_money and actual_money are stored, not computed: setting plan_num to 2 and price to
     * 50.0 leaves plan_money at 0.0 until setPlan_money is called.
     */
    public double plan_money;
    public double actual_money;
    /**
     * is_reserved is a long with no range check; ClinicMaterial documents 1 and 0 for its field of
     * the same name.
     */
    public long is_reserved;

    public long getAssist_id() {
        return assist_id;
    }

    public void setAssist_id(long assist_id) {
        this.assist_id = assist_id;
    }

    public String getAssist_name() {
        return assist_name;
    }

    public void setAssist_name(String assist_name) {
        this.assist_name = assist_name;
    }

    public long getPlan_num() {
        return plan_num;
    }

    public void setPlan_num(long plan_num) {
        this.plan_num = plan_num;
    }

    public double getAssist_price() {
        return assist_price;
    }

    public void setAssist_price(double assist_price) {
        this.assist_price = assist_price;
    }

    public String getAssist_type() {
        return assist_type;
    }

    public void setAssist_type(String assist_type) {
        this.assist_type = assist_type;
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
