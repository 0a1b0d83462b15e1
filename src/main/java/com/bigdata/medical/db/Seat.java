/*
 * Describes one clinic seat: its identifiers, name and availability, several equipment values held
 * as longs, a seat price and an assistant price. It also holds two lists of SeatInfo and
 * SeatImgInfo entries. Both lists start empty, so the getters return non-null lists until a setter
 * replaces them. The thirteen-argument constructor fills every scalar field but leaves the lists
 * empty. Because the class is Serializable, serializing a Seat also serializes the list elements,
 * which must then be serializable themselves.
 */
package com.bigdata.medical.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Seat implements Serializable {
    /*KeyId,  clinic_id, seat_name, available,
    seat_id,  seat_brand, seat_desc, seat_tapwater, seat_distillwater,
    seat_ultrasound, seat_light, seat_price, assistant_price;*/


    public long KeyId;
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

    public String getSeat_name() {
        return seat_name;
    }

    public void setSeat_name(String seat_name) {
        this.seat_name = seat_name;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getSeat_id() {
        return seat_id;
    }

    public void setSeat_id(String seat_id) {
        this.seat_id = seat_id;
    }

    public String getSeat_brand() {
        return seat_brand;
    }

    public void setSeat_brand(String seat_brand) {
        this.seat_brand = seat_brand;
    }

    public String getSeat_desc() {
        return seat_desc;
    }

    public void setSeat_desc(String seat_desc) {
        this.seat_desc = seat_desc;
    }

    public long getSeat_tapwater() {
        return seat_tapwater;
    }

    public void setSeat_tapwater(long seat_tapwater) {
        this.seat_tapwater = seat_tapwater;
    }

    public long getSeat_distillwater() {
        return seat_distillwater;
    }

    public void setSeat_distillwater(long seat_distillwater) {
        this.seat_distillwater = seat_distillwater;
    }

    public long getSeat_ultrasound() {
        return seat_ultrasound;
    }

    public void setSeat_ultrasound(long seat_ultrasound) {
        this.seat_ultrasound = seat_ultrasound;
    }

    public long getSeat_light() {
        return seat_light;
    }

    public void setSeat_light(long seat_light) {
        this.seat_light = seat_light;
    }

    public double getSeat_price() {
        return seat_price;
    }

    public void setSeat_price(double seat_price) {
        this.seat_price = seat_price;
    }

    public double getAssistant_price() {
        return assistant_price;
    }

    public void setAssistant_price(double assistant_price) {
        this.assistant_price = assistant_price;
    }



    public long clinic_id;
    public String seat_name;
    /**
     * available is an int, while the equipment fields below are longs; the class gives none of
     * them fixed ranges.
     */
    public int available;

    public String seat_id;
    public String seat_brand;
    public String seat_desc;
    public long seat_tapwater;
    public long seat_distillwater;
    public long seat_ultrasound;
    public long seat_light;
    public double seat_price;
    public double assistant_price;

    /**
     * SeatInfos and SeatImgInfos are package-private and start as empty ArrayLists. getSeatInfos
     * returns the live list, so adding to the returned list changes this Seat.
     */
    List<SeatInfo> SeatInfos = new ArrayList<SeatInfo>();

    public List<SeatInfo> getSeatInfos() {
        return SeatInfos;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes through either reference are
     * seen by both; passing null makes getSeatInfos return null.
     */
    public void setSeatInfos(List<SeatInfo> seatInfos) {
        SeatInfos = seatInfos;
    }

    public List<SeatImgInfo> getSeatImgInfos() {
        return SeatImgInfos;
    }

    /**
     * Same sharing rule as setSeatInfos: the list passed in becomes this Seat's own list.
     */
    public void setSeatImgInfos(List<SeatImgInfo> seatImgInfos) {
        SeatImgInfos = seatImgInfos;
    }

    List<SeatImgInfo> SeatImgInfos = new ArrayList<SeatImgInfo>();


    /**
     * Leaves every scalar at 0, 0.0 or null; only the two lists are non-null.
     */
    public Seat() {}

    /**
     * Takes every scalar value in the order given in the comment at the top of the class, from
     * KeyId to assistant_price; the two lists keep their empty initial values.
     */
    public Seat(long KeyId, long clinic_id, String seat_name, int available,
                String seat_id, String seat_brand, String seat_desc, long seat_tapwater,
                long seat_distillwater, long seat_ultrasound, long seat_light,
                double seat_price, double assistant_price) {
        this.KeyId = KeyId;
        this.clinic_id = clinic_id;
        this.seat_name = seat_name;
        this.available = available;

        this.seat_id = seat_id;
        this.seat_brand = seat_brand;
        this.seat_desc = seat_desc;
        this.seat_tapwater = seat_tapwater;
        this.seat_distillwater = seat_distillwater;
        this.seat_ultrasound = seat_ultrasound;
        this.seat_light = seat_light;
        this.seat_price = seat_price;
        this.assistant_price = assistant_price;
    }
}
