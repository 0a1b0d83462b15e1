/*
 * Holds a user's profile in memory: ids, names, email and mobile, the access token, hospital,
 * position, degree, verification state and the last sync time. It carries no table annotations and
 * no onCreate, so unlike the row classes in this package it defines no SQLite table. It is
 * Serializable, so the whole object, token included, goes along wherever it is serialized. The
 * getter for sync_time substitutes a fixed earliest time when none is set.
 */
package com.bigdata.medical.db;

import java.io.Serializable;

//用户实体
public class User implements Serializable {

    private String degree;//学位
    private String postion;//职位
    private String hospital;//医院
    private String AccessToken;

    private String id;
    private String username;
    private String doctorname;
    private String email;
    private String mobile;


    private String verifiedreason;//验证原因
    private String isverified;//是否通过验证
    private String sync_time;//同步时间

    public User() {

    }

    public User(String id) {
        this.id = id;

    }


    /**
     * The constructor mixes setter calls with direct assignments. Both currently just store the
     * value, so a check later added to a setter would cover only the fields routed through it:
     * username, email, token, hospital, position, degree and the two verification fields.
     */
    public User(String id, String username, String doctorname, String pass, String email, String mobile, String AccessToken, String hospital, String postion, String degree, String isverified, String verifiedreason, String sync_time) {
        this.id = id;
        setUsername(username);
        this.doctorname = doctorname;
        setEmail(email);
        this.mobile = mobile;
        setAccessToken(AccessToken);
        setHospital(hospital);
        setPostion(postion);
        setDegree(degree);
        setIsverified(isverified);
        setVerifiedreason(verifiedreason);
        this.sync_time = sync_time;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getPostion() {
        return postion;
    }

    public void setPostion(String postion) {
        this.postion = postion;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getIsverified() {
        return isverified;
    }

    public void setIsverified(String isverified) {
        this.isverified = isverified;
    }

    public String getVerifiedreason() {
        return verifiedreason;
    }

    public void setVerifiedreason(String verifiedreason) {
        this.verifiedreason = verifiedreason;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getSync_time() {
        // A null or empty value is replaced by "1900-01-01 00:00:00" and written back into the
        // field, so this getter changes state. After new User("7").getSync_time(), the field
        // itself holds that string, and a later serialization keeps it.
        if (sync_time == null || sync_time.isEmpty()) {
            sync_time = "1900-01-01 00:00:00";
        }
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        // Stores the value as given. A null or empty value is turned into the fixed time again on
        // the next get.
        this.sync_time = sync_time;
    }
}
