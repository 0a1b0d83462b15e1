/*
 * Plain holder for one bill's id, type, payer, amount, time and status, with public fields and
 * matching accessors. It has no table annotations and no declared constructor, so every field
 * starts at 0, 0.0 or null until set.
 */
package com.bigdata.medical.db;

public class PayBillMsg {

    /**
     * bill_id, bill_type, bill_payer,
     * bill_money, bill_time, bill_status;
     */
    public long bill_id;
    public String bill_type;
    public String bill_payer;
    /**
     * The amount is a double and the status a long; this class assigns no units or meanings to
     * either.
     */
    public double bill_money;
    public String bill_time;
    public long bill_status;
    public long getBill_id() {
        return bill_id;
    }

    public void setBill_id(long bill_id) {
        this.bill_id = bill_id;
    }

    public String getBill_type() {
        return bill_type;
    }

    public void setBill_type(String bill_type) {
        this.bill_type = bill_type;
    }

    public String getBill_payer() {
        return bill_payer;
    }

    public void setBill_payer(String bill_payer) {
        this.bill_payer = bill_payer;
    }

    public double getBill_money() {
        return bill_money;
    }

    public void setBill_money(double bill_money) {
        this.bill_money = bill_money;
    }

    public String getBill_time() {
        return bill_time;
    }

    public void setBill_time(String bill_time) {
        this.bill_time = bill_time;
    }

    public long getBill_status() {
        return bill_status;
    }

    public void setBill_status(long bill_status) {
        this.bill_status = bill_status;
    }

}
