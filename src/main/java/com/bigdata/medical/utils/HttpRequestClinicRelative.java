/*
 * Builds GET URLs against the two base addresses inherited from HttpRequest (hisURL and clinicURL)
 * and passes each URL to the inherited request method, returning whatever string it gives back.
 * Calls that carry a doctor_id read it from the cached user in UserInfoCache at call time, so a
 * user must be cached before they run. AppointMsg and PayBillMsg payloads are turned into JSON
 * with Gson and URL-encoded into a single DataEntity query value. The methods share no state of
 * their own and can be called in any order.
 */
package com.bigdata.medical.utils;

import com.bigdata.medical.db.AppointMsg;
import com.bigdata.medical.db.PayBillMsg;
import com.google.gson.Gson;

import java.net.URLEncoder;

public class HttpRequestClinicRelative extends HttpRequest {

	public static String QueryClinic() {
		// The doctor id is read afresh on every call, so the query always follows the currently
		// cached user.
		String url = hisURL + "ClinicMessage.ashx?Action=getClinic&doctor_id="
				+ UserInfoCache.getInstance().getUser().getId();
		return request(url);
	}

	public static String SearchMyClinic(String keyWord) {
		String url = hisURL + "ClinicMessage.ashx?Action=searchClinic&";
		url += "doctor_id=" + UserInfoCache.getInstance().getUser().getId()
				+ "&";
		// The single-argument URLEncoder.encode uses the platform default charset and turns a
		// space into "+", so "a b" is sent as "a+b".
		url += "clinic_name=" + URLEncoder.encode(keyWord);
		return request(url);
	}

	// 查找诊所
	public static String SearchClinic(String keyWord, String area) {
		// Uses clinicURL rather than hisURL, and URL-encodes both the name and the area.
		String url = HttpRequest.clinicURL + "ClinicHandler.ashx?Action=getListByNameAndArea&";
		url += "clinicname=" + URLEncoder.encode(keyWord) + "&";
		url += "clinicarea=" + URLEncoder.encode(area);
		return request(url);
	}

	// 查询诊所详情
	public static String QueryClinicDetail(long clinic_id) {
		String url = HttpRequest.clinicURL + "ClinicHandler.ashx?Action=getalldetail&";
		url += "clinicid=" + clinic_id;
		return request(url);
	}

	// 查询协议详情
	public static String QueryRight() {
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?action=getProtocol";
		return request(url);
	}

	// 签约协议
	public static String SignClinic(long clinic_id) {
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?Action=sign&";
		url += "doctor_id=" + UserInfoCache.getInstance().getUser().getId() + "&";
		url += "clinic_id=" + clinic_id;
		return request(url);
	}

	// 发送应约信息
	public static String SendAppoint(AppointMsg appoint) {
		// The JSON is URL-encoded so that braces and quotes survive as one query value, e.g.
		// {"a":1} becomes %7B%22a%22%3A1%7D.
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?Action=appoint&DataEntity=";
		url += URLEncoder.encode(new Gson().toJson(appoint, AppointMsg.class));
		return request(url);
	}

	// 根据诊所ID获取所有座位
	public static String getSeatList(long clinicid) {
		String url = HttpRequest.clinicURL + "SeatHandler.ashx?action=getList&";
		url += "clinicid=" + clinicid;
		return request(url);
	}
	
	//根据时间和座位号获取所有的Appointment
	public static String getAppointmentList(long clinicid,String seatid,String date) {
		// Unlike the keyword searches, date and seatid are appended without encoding, so callers
		// must pass values that are already URL-safe.
		String url = HttpRequest.clinicURL + "AppointmentsHandler.ashx?action=getListBySeatAndDate&";
		url += "clinicid=" + clinicid + "&";
		url += "cdate=" + date + "&";
		url += "seatid=" + seatid;
		return request(url);
	}

	// 获取病人预约
	public static String getMyAppointmentList(long type) {
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?action=getAppointment&";
		url += "doctor_id=" + UserInfoCache.getInstance().getUser().getId() + "&";
		// The long type is appended as a plain decimal number.
		url += "get_type=" + type;
		return request(url);
	}

	// 获取账单
	public static String getBillList(int type) {
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?action=getBill&";
		url += "doctor_id=" + UserInfoCache.getInstance().getUser().getId() + "&";
		url += "get_type=" + type;
		return request(url);
	}
	// 获取账单详细列表
	public static String getBillDetail(long keyid) {
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?action=getBillDetail&";
		url += "bill_id=" + keyid;
		return request(url);
	}

	//确认付款
	public static String payBill(PayBillMsg msg) {
		// Same DataEntity encoding as SendAppoint, applied here to a PayBillMsg.
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?action=pay&DataEntity=";
		url +=  URLEncoder.encode(new Gson().toJson(msg, PayBillMsg.class));
		return request(url);
	}
	public static String cancelBill(long keyid) {
		String url = HttpRequest.hisURL + "ClinicMessage.ashx?action=cancelreserve&";
		url += "keyid=" + keyid;
		return request(url);
	}
	
	
	public static String weiduMessage(String patientId) {
		String url = HttpRequest.hisURL + "PatientHandler.ashx?action=GetPatientAllInfo&";
		// patientId is appended as given, without encoding.
		url += "patient_id=" + patientId;
		return request(url);
	}
	public static String getMaterialList() {
		String url = HttpRequest.clinicURL + "MaterialHandler.ashx?action=getList&";
		// The material type is fixed at 1, and no caller value is added.
		url += "mat_type=1";
		return request(url);
	}
	public static String getAssistList() {
		String url = HttpRequest.clinicURL + "AssistantHandler.ashx?action=getList";
		return request(url);
	}
	
}
