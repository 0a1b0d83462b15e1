// Stands in for the app's real server: the data it keeps and how each of its .ashx handlers answers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import server.ReplacementServer.Req;

/**
 * The replacement server's data, kept in memory, and one dispatcher per handler file name. Every
 * answer is computed from the data; the envelope is {"Code":200,"Result":...}, other codes carry
 * the message the app shows.
 */
final class Api {
	static final String DEFAULT = "S_DEFAULT", DIY = "U_DIY";
	static final List<String> SERVER_KEPT = Arrays.asList("doctor_id", "keyid", "user_id", "is_open", "is_sign",
			"template_id", "doctor_is_verified", "doctor_verify_reason");

	final Map<String, JsonObject> users = new LinkedHashMap<>(), doctors = new LinkedHashMap<>();
	final Map<String, String> sms = new HashMap<>(), changed = new HashMap<>();
	final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<JsonObject> friendMsgs = new ArrayList<>(), transfers = new ArrayList<>(), maps = new ArrayList<>(),
			doctorMsgs = new ArrayList<>(), groups = new ArrayList<>(), members = new ArrayList<>(),
			signings = new ArrayList<>(), reserves = new ArrayList<>();
	final List<JsonObject> clinics, seats, assistants, materials, templates, notices;
	final String protocol;
	final Random random = new Random();
	long seq = 1000;
	/** GroupPatientMapHandler delete names patients only: they leave the group listed last. */
	String lastGroup = "";

	Api() {
		JsonObject seed = JsonParser.parseString(SEED).getAsJsonObject();
		clinics = list(seed, "clinics");
		seats = list(seed, "seats");
		assistants = list(seed, "assistants");
		materials = list(seed, "materials");
		templates = list(seed, "templates");
		notices = list(seed, "notices");
		notices.forEach(x -> x.addProperty("creation_time", now()));
		protocol = s(seed, "protocol");
	}

	JsonElement handle(String name, Req r) {
		final String token = r.p.containsKey("Accesstoken") ? r.get("Accesstoken") : r.p.get("acceestoken");
		if (token != null && first(users.values(), u -> s(u, "AccessToken").equals(token)) == null)
			return fail("登录已失效，请重新登录");
		try {
			switch (name) {
			case "loginhandler": return login(r);
			case "register2handler": return register(r);
			case "userhandler": return password(r);
			case "doctorinfohandler": return doctorInfo(r);
			case "notificationsystemhandler": return o("total", notices.size(), "rows", notices);
			case "notificationfriendhandler": return friendNotices(r);
			case "doctorintroducermaphandler": return friends(r);
			case "notificationpatienthandler": return transferNotices(r);
			case "patientintroducermaphandler": return patientMaps(r);
			case "doctormessagehandler": return doctorMessages(r);
			case "patienthandler": return patient(r);
			case "weixinhandler": return weixin(r);
			case "groupshandler": return groups(r);
			case "grouppatientmaphandler": return groupPatients(r);
			case "clinicmessage": return clinicMessage(r);
			case "clinichandler": return clinic(r);
			case "seathandler": return ok(where(seats, x -> s(x, "clinic_id").equals(r.get("clinicid"))));
			case "appointmentshandler": return ok(map(where(reserves, x -> s(x, "clinic_id").equals(r.get("clinicid"))
					&& s(x, "seat_id").equals(r.get("seatid")) && s(x, "reserve_time").startsWith(r.get("cdate"))), this::seatAppointment));
			case "materialhandler": return ok(where(materials, x -> r.get("mat_type").isEmpty() || s(x, "mat_type").equals(r.get("mat_type"))));
			case "assistanthandler": return ok(assistants);
			case "syncpost": return syncPost(r);
			case "syncget": return syncGet(r);
			case "remindplayhandler": return remindPlay(r);
			case "reservehandler": return reserve(r);
			case "reservemessagehandler": return reserveMessage(r);
			case "messagehandler": return patientMessage(r);
			default: return null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return fail("请求数据有误");
		}
	}

	// ---- accounts (/ashx/, /sys/ashx/)

	JsonElement login(Req r) {
		String name = r.get("username");
		JsonObject u = first(users.values(), x -> s(x, "username").equals(name) || s(x, "mobile").equals(name));
		if (u == null || !s(u, "password").equals(r.get("password"))) return fail("用户名或密码错误");
		u.addProperty("devicetoken", r.get("devicetoken"));
		JsonObject d = doctors.get(s(u, "id"));
		return ok(o("id", s(u, "id"), "username", s(u, "username"), "doctorname", s(d, "doctor_name"), "email", s(u, "email"),
				"mobile", s(u, "mobile"), "AccessToken", s(u, "AccessToken"), "hospital", s(d, "doctor_hospital"),
				"postion", s(d, "doctor_position"), "degree", s(d, "doctor_degree"),
				"isverified", s(d, "doctor_is_verified"), "verifiedreason", s(d, "doctor_verify_reason")));
	}

	JsonElement register(Req r) {
		if (r.action().equals("getvalidatecode")) {
			String phone = r.get("phoneNumber");
			if (!phone.matches("1\\d{10}")) return fail("手机号不正确");
			String code = String.format("%06d", random.nextInt(1000000));
			sms.put(phone, code);
			ReplacementServer.log("SMS to " + phone + ": code " + code);
			return ok("验证码已发送，请注意查收");
		}
		String name = r.get("username"), mobile = r.get("mobile"), pass = r.get("password");
		if (name.isEmpty() || pass.isEmpty()) return fail("用户名和密码不能为空");
		if (!pass.equals(r.get("checkpassword"))) return fail("两次输入的密码不一致");
		if (!r.get("Validatecode").equals(sms.get(mobile))) return fail("验证码错误");
		if (first(users.values(), u -> s(u, "username").equals(name) || s(u, "mobile").equals(mobile)) != null)
			return fail("该用户名或手机号已被注册");
		sms.remove(mobile);
		long id = ++seq;
		String token = UUID.randomUUID().toString().replace("-", "");
		users.put("" + id, o("id", "" + id, "username", name, "password", pass, "mobile", mobile, "email", r.get("email"),
				"AccessToken", token, "devicetoken", r.get("devicetoken")));
		doctors.put("" + id, o("doctor_id", id, "keyid", id, "doctor_name", name, "doctor_phone", mobile, "doctor_image", "",
				"doctor_is_verified", 0, "is_sign", 1, "template_id", DEFAULT, "user_id", ""));
		changed.put("doctorinfo/" + id, now());
		// The app turns every "name" of this text into "username" before reading it.
		return ok(o("id", "" + id, "name", name, "mobile", mobile, "email", r.get("email"), "AccessToken", token));
	}

	JsonElement password(Req r) {
		boolean reset = r.action().equals("forgetpass");
		if (!reset && !r.action().equals("editpass2")) return unknown(r);
		String mobile = r.get("mobile"), pass = r.get(reset ? "Newpass" : "New");
		JsonObject u = reset ? first(users.values(), x -> s(x, "mobile").equals(mobile)) : users.get(r.get("userID"));
		String err = u == null ? "用户不存在"
				: reset ? (r.get("Validatecode").equals(sms.get(mobile)) ? null : "验证码错误")
				: s(u, "password").equals(r.get("old")) ? null : "原密码错误";
		if (err == null && pass.isEmpty()) err = "新密码不能为空";
		if (err != null) return o("Code", 201, "Success", false, "Message", err, "Result", err);
		u.addProperty("password", pass);
		if (reset) sms.remove(mobile);
		String msg = reset ? "密码已重置，请登录" : "密码修改成功，请重新登录";
		return o("Code", 200, "Success", true, "Message", msg, "Result", msg);
	}

	// ---- doctors, friends, transfers, messages (/his.crm/ashx/)

	JsonElement doctorInfo(Req r) {
		String a = r.action(), q = r.get("username").toLowerCase();
		if (a.equals("getdata")) return ok(where(doctors.values(),
				x -> (s(x, "doctor_name") + "\n" + s(users.get(s(x, "doctor_id")), "username")).toLowerCase().contains(q)));
		JsonObject d = doctors.get(r.get(a.equals("getdatabyid") ? "userid" : a.equals("edit") ? "KeyId" : "doctor_id"));
		if (d == null) return fail("医生不存在");
		String id = s(d, "doctor_id");
		if (a.equals("edit") || a.equals("uploadicon")) changed.put("doctorinfo/" + id, now());
		switch (a) {
		case "getdatabyid": return ok(Collections.singletonList(d));
		case "edit":
			// A doctor_image that is not an address is the phone's own file; uploadicon sends it.
			for (Map.Entry<String, JsonElement> e : r.obj().entrySet())
				if (!SERVER_KEPT.contains(e.getKey()) && !(e.getKey().equals("doctor_image") && !e.getValue().toString().startsWith("\"http")))
					d.add(e.getKey(), e.getValue());
			return ok("修改成功");
		case "uploadicon":
			if (r.file == null) return fail("没有收到头像");
			String name = "avatar_" + id + "_" + ++seq + (r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".png");
			files.put(name, r.file);
			d.addProperty("doctor_image", r.fileUrl(name));
			return ok(r.fileUrl(name));
		case "getqrcode":
			String url = qr(r, "qr_" + id + ".png", "http://" + r.host + "/Weixin/view/Introduce/DoctorDetail.aspx?doctor_id=" + id);
			return o("Code", 200, "Message", url, "Result", url);
		}
		return unknown(r);
	}

	JsonElement friendNotices(Req r) {
		String uid = r.get("uid");
		if (r.action().equals("getdata")) return ok(map(where(friendMsgs, m -> involves(m, uid)), this::notice));
		if (!r.action().equals("add")) return unknown(r);
		JsonObject e = r.obj();
		String from = s(e, "doctor_id"), to = s(e, "receiver_id");
		if (!doctors.containsKey(from) || !doctors.containsKey(to)) return fail("医生不存在");
		if (from.equals(to)) return fail("不能添加自己为好友");
		if (first(friendMsgs, m -> involves(m, from) && involves(m, to) && n(s(m, "notification_status")) == 1) != null)
			return fail("你们已经是好友了");
		if (first(friendMsgs, m -> s(m, "doctor_id").equals(from) && s(m, "receiver_id").equals(to) && n(s(m, "notification_status")) == 0) != null)
			return fail("已发送过好友申请，请等待对方通过");
		String text = s(doctors.get(from), "doctor_name") + "请求添加您为好友";
		friendMsgs.add(o("KeyId", ++seq, "doctor_id", n(from), "receiver_id", n(to), "notification_type", "1",
				"notification_content", s(e, "notification_content").isEmpty() ? text : s(e, "notification_content"),
				"creation_time", now(), "notification_status", 0));
		message(to, "AttainNewFriend", from, text);
		return ok("好友申请已发送");
	}

	JsonElement friends(Req r) {
		String a = r.action();
		if (a.equals("getdoctor")) {
			// Accepted friends with is_open 1; requests this doctor sent with their state.
			String uid = r.get("uid");
			Map<String, Long> state = new LinkedHashMap<>();
			for (JsonObject m : friendMsgs) {
				String from = s(m, "doctor_id"), other = from.equals(uid) ? s(m, "receiver_id") : from;
				long st = n(s(m, "notification_status"));
				if ((from.equals(uid) || s(m, "receiver_id").equals(uid) && st == 1) && state.getOrDefault(other, 0L) != 1) state.put(other, st);
			}
			return ok(map(state.keySet(), id -> { JsonObject d = doctors.get(id).deepCopy(); d.addProperty("is_open", state.get(id)); return d; }));
		}
		if (!a.equals("approve") && !a.equals("reject")) return unknown(r);
		JsonObject e = r.obj();
		JsonObject m = first(friendMsgs, x -> s(x, "doctor_id").equals(s(e, "intr_id")) && s(x, "receiver_id").equals(s(e, "doctor_id"))
				&& n(s(x, "notification_status")) == 0);
		if (m == null) return fail("没有待处理的好友申请");
		m.addProperty("notification_status", a.equals("approve") ? 1 : 2);
		return ok(a.equals("approve") ? "通过成功" : "已拒绝");
	}

	JsonElement transferNotices(Req r) {
		String uid = r.get("uid");
		if (r.action().equals("getdata")) return ok(map(where(transfers, m -> involves(m, uid)), this::notice));
		if (!r.action().equals("transfer")) return unknown(r);
		JsonObject e = r.obj();
		String from = s(e, "doctor_id"), to = s(e, "receiver_id");
		if (!doctors.containsKey(to) || to.equals(from)) return fail("接收医生不存在");
		if (s(e, "patientIds").isEmpty()) return fail("请选择患者");
		for (String pid : s(e, "patientIds").split(",")) {
			JsonObject p = row("patient", pid);
			if (p != null) {
				p.addProperty("doctor_id", to);
				p.addProperty("introducer_id", from);
				changed.put("patient/" + pid, now());
			}
			maps.add(o("keyid", ++seq, "doctor_id", n(to), "intr_id", n(from), "patient_id", pid, "intr_time", now(), "remark", ""));
			String text = s(doctors.get(from), "doctor_name") + "向您转诊了患者" + s(p, "patient_name");
			transfers.add(o("KeyId", ++seq, "doctor_id", n(from), "receiver_id", n(to), "notification_type", "2",
					"notification_content", text, "creation_time", now(), "notification_status", 0));
			message(to, "AttainNewPatient", pid, text);
		}
		return ok("转诊成功");
	}

	JsonElement patientMaps(Req r) {
		String uid = r.get("uid"), a = r.action();
		if (a.equals("getdoctor")) return ok(where(maps, m -> s(m, "doctor_id").equals(uid) || s(m, "intr_id").equals(uid)));
		JsonObject e = r.obj(), m = first(maps, x -> s(x, "keyid").equals(s(e, "keyid")));
		switch (a) {
		case "add":
			e.addProperty("keyid", ++seq);
			maps.add(e);
			return ok(seq);
		case "edit": case "delete":
			if (m == null) return fail("记录不存在");
			maps.remove(m);
			if (a.equals("edit")) maps.add(e);
			return ok("操作成功");
		}
		return unknown(r);
	}

	JsonElement doctorMessages(Req r) {
		switch (r.action()) {
		case "getreadedmsgbypage":
			List<JsonObject> l = where(doctorMsgs, m -> s(m, "doctor_id").equals(r.get("doctor_id")));
			Collections.reverse(l);
			int size = n(r.get("pageSize")) > 0 ? (int) n(r.get("pageSize")) : 10;
			int from = Math.min(l.size(), (int) Math.max(0, n(r.get("pageIndex")) - 1) * size);
			return ok(l.subList(from, Math.min(l.size(), from + size)));
		case "deletemsg":
			return doctorMsgs.removeIf(m -> s(m, "KeyId").equals(r.get("keyId"))) ? ok("操作成功！") : fail("消息不存在");
		}
		return unknown(r);
	}

	JsonElement patient(Req r) {
		String pid = r.get("patient_id");
		JsonObject p = row("patient", pid);
		if (!r.action().equals("getpatientallinfo")) return unknown(r);
		if (p == null) return fail("患者不存在");
		List<String> ids = Collections.singletonList(pid);
		return ok(Collections.singletonList(o("BaseInfo", p, "MedicalCase", rows("medicalcase", "patient_id", ids),
				"Consultation", rows("patientconsultation", "patient_id", ids), "CT", rows("ctlib", "patient_id", ids),
				"Expense", rows("medicalexpense", "patient_id", ids), "IntroducerMap", where(maps, m -> s(m, "patient_id").equals(pid)),
				"MedicalCourse", rows("medicalcourse", "patient_id", ids))));
	}

	JsonElement weixin(Req r) {
		String a = r.action(), pid = r.get(a.equals("qrcode") ? "ckeyid" : "patient_id");
		JsonObject p = row("patient", pid);
		if (p == null) return fail("患者不存在");
		if (a.equals("checkbind")) return s(p, "weixin_id").isEmpty() ? fail("患者未绑定微信") : ok(s(p, "weixin_id"));
		if (!a.equals("qrcode")) return unknown(r);
		String url = qr(r, "bind_" + pid + ".png", "http://" + r.host + "/Weixin/view/BindPatient.aspx?ckeyid=" + pid);
		return o("Code", 200, "Message", url, "Result", url);
	}

	// ---- patient groups

	JsonElement groups(Req r) {
		String a = r.action();
		if (a.equals("grouplistbydoctorid")) return ok(map(where(groups, g -> s(g, "doctor_id").equals(r.get("doctor_id"))), g -> {
			JsonObject c = g.deepCopy();
			c.addProperty("patient_count", where(members, m -> s(m, "group_id").equals(s(g, "ckeyid"))).size());
			return c;
		}));
		JsonObject e = a.equals("delete") ? o("ckeyid", r.get("ckeyid")) : r.obj();
		JsonObject g = first(groups, x -> s(x, "ckeyid").equals(s(e, "ckeyid")));
		boolean taken = first(groups, x -> x != g && s(x, "doctor_id").equals(s(e, "doctor_id")) && s(x, "group_name").equals(s(e, "group_name"))) != null;
		switch (a) {
		case "add":
			if (taken) return env(202, "分组名已存在");
			if (g != null) return fail("分组已存在");
			e.addProperty("KeyId", ++seq);
			groups.add(e);
			break;
		case "edit":
			if (g == null) return fail("分组不存在");
			if (taken) return env(202, "分组名已存在");
			g.addProperty("group_name", s(e, "group_name"));
			break;
		case "delete":
			if (g == null) return fail("分组不存在");
			groups.remove(g);
			members.removeIf(m -> s(m, "group_id").equals(s(g, "ckeyid")));
			break;
		default:
			return unknown(r);
		}
		return ok("操作成功！");
	}

	JsonElement groupPatients(Req r) {
		switch (r.action()) {
		case "grouplistbyckeyid":
			lastGroup = r.get("ckeyid");
			return ok(map(where(members, m -> s(m, "group_id").equals(lastGroup)), this::member));
		case "add":
			for (JsonElement el : r.entity().getAsJsonArray()) {
				JsonObject e = el.getAsJsonObject();
				if (first(groups, g -> s(g, "ckeyid").equals(s(e, "group_id"))) == null) return fail("分组不存在");
				if (first(members, m -> s(m, "group_id").equals(s(e, "group_id")) && s(m, "patient_id").equals(s(e, "patient_id"))) != null) continue;
				e.addProperty("KeyId", ++seq);
				e.addProperty("ckeyid", s(e, "group_id") + "_" + s(e, "patient_id"));
				members.add(e);
			}
			return ok("添加成功！");
		case "delete":
			List<String> ids = Arrays.asList(r.get("ckeyid").split(","));
			members.removeIf(m -> s(m, "group_id").equals(lastGroup) && ids.contains(s(m, "patient_id")));
			return ok("删除成功！");
		case "grouplistbydoctoridandpatientid":
			return ok(map(where(members, m -> s(m, "doctor_id").equals(r.get("doctor_id")) && s(m, "patient_id").equals(r.get("patient_id"))), m -> {
				JsonObject c = m.deepCopy();
				c.addProperty("group_name", s(first(groups, g -> s(g, "ckeyid").equals(s(m, "group_id"))), "group_name"));
				return c;
			}));
		}
		return unknown(r);
	}

	/** A group member as the group screen shows it: the patient's synced data. */
	JsonObject member(JsonObject m) {
		String pid = s(m, "patient_id"), intr = s(row("patient", pid), "introducer_id");
		JsonObject p = row("patient", pid), introducer = row("introducer", intr);
		JsonObject out = first(maps, x -> s(x, "patient_id").equals(pid) && s(x, "intr_id").equals(s(m, "doctor_id")));
		double teeth = rows("medicalexpense", "patient_id", Collections.singletonList(pid)).stream().mapToDouble(x -> d(x, "expense_num")).sum();
		return o("KeyId", n(s(m, "KeyId")), "ckeyid", pid, "patient_name", p == null ? s(m, "patient_name") : s(p, "patient_name"),
				"patient_phone", s(p, "patient_phone"), "patient_status", n(s(p, "patient_status")), "introducer_id", intr,
				"intr_name", introducer != null ? s(introducer, "intr_name") : s(doctors.get(intr), "doctor_name"),
				"is_transfer", out == null ? 0 : 1, "target_doctor_name", out == null ? "" : s(doctors.get(s(out, "doctor_id")), "doctor_name"),
				"expense_num", (long) teeth, "creation_time", s(m, "creation_time"), "doctor_id", n(s(m, "doctor_id")));
	}

	// ---- clinics, seats, appointments at clinics, bills

	JsonElement clinicMessage(Req r) {
		String doc = r.get("doctor_id");
		switch (r.action()) {
		case "getclinic": case "searchclinic":
			return ok(map(where(clinics, c -> signed(doc, c) && s(c, "clinic_name").contains(r.get("clinic_name"))), c -> signState(c, doc)));
		case "getprotocol":
			return ok(protocol);
		case "sign":
			JsonObject c = first(clinics, x -> s(x, "clinic_id").equals(r.get("clinic_id")));
			if (c == null || !doctors.containsKey(doc)) return fail("诊所不存在");
			if (signed(doc, c)) return fail("您已签约该诊所");
			signings.add(o("doctor_id", n(doc), "clinic_id", n(s(c, "clinic_id")), "sign_time", now()));
			return ok("签约成功");
		case "appoint":
			return appoint(r.obj());
		case "getbill":
			boolean paid = n(r.get("get_type")) == 2;
			return ok(map(where(reserves, x -> s(x, "doctor_id").equals(doc) && (n(s(x, "reserve_status")) == 4) == paid), this::bill));
		case "getbilldetail": case "pay": case "cancelreserve":
			String id = r.action().equals("pay") ? s(r.obj(), "bill_id") : r.get(r.action().equals("getbilldetail") ? "bill_id" : "keyid");
			JsonObject b = first(reserves, x -> s(x, "KeyId").equals(id));
			if (b == null) return fail("账单不存在");
			if (r.action().equals("getbilldetail")) return ok(b);
			if (r.action().equals("pay")) return fail("支付未完成，账单未付款");
			if (n(s(b, "reserve_status")) != 0) return fail("已开始计时的预约不能取消");
			reserves.remove(b);
			return ok("预约已取消");
		}
		return unknown(r);
	}

	/** Books a seat: refused when the seat is taken at that time; prices come from the clinic's lists. */
	JsonElement appoint(JsonObject e) {
		String cid = s(e, "clinic_id"), doc = s(e, "doctor_id");
		JsonObject c = first(clinics, x -> s(x, "clinic_id").equals(cid));
		JsonObject seat = first(seats, x -> s(x, "clinic_id").equals(cid) && s(x, "seat_id").equals(s(e, "seat_id")));
		if (c == null || seat == null) return fail("诊所或椅位不存在");
		if (!signed(doc, c)) return fail("您还没有签约该诊所");
		double hours = d(e, "duration");
		long start = time(s(e, "appoint_time")), end = start + (long) (hours * 3600000);
		if (hours <= 0) return fail("预约时长有误");
		if (first(reserves, x -> s(x, "clinic_id").equals(cid) && s(x, "seat_id").equals(s(seat, "seat_id"))
				&& time(s(x, "reserve_time")) < end && start < time(s(x, "reserve_time")) + (long) (d(x, "duration") * 3600000)) != null)
			return fail("该时段椅位已被预约");
		long id = ++seq;
		JsonArray assists = lines(e, "assist", "assist_id", "assist_price", assistants, id), mats = lines(e, "material", "mat_id", "mat_price", materials, id);
		double seatMoney = d(seat, "seat_price") * hours, am = sum(assists), mm = sum(mats);
		reserves.add(o("KeyId", id, "clinic_id", n(cid), "clinic_name", s(c, "clinic_name"), "doctor_id", n(doc),
				"doctor_name", s(doctors.get(doc), "doctor_name"), "patient_id", s(e, "patient_id"),
				"patient_name", s(row("patient", s(e, "patient_id")), "patient_name"), "seat_id", s(seat, "seat_id"),
				"seat_name", s(seat, "seat_name"), "reserve_time", s(e, "appoint_time"), "reserve_duration", hours, "duration", hours,
				"reserve_type", s(e, "appoint_type"), "tooth_position", s(e, "tooth_position"), "remark", s(e, "remark"),
				"expert_result", n(s(e, "expert_result")), "expert_suggestion", s(e, "expert_suggestion"),
				"seat_price", d(seat, "seat_price"), "seat_money", seatMoney, "assist_money", am, "material_money", mm,
				"total_money", seatMoney + am + mm, "appoint_money", seatMoney + am + mm, "reserve_status", 0,
				"actual_start_time", "", "actual_end_time", "", "used_time", 0, "assists", assists, "materials", mats, "extras", new JsonArray()));
		return ok(id);
	}

	JsonArray lines(JsonObject e, String key, String idKey, String priceKey, List<JsonObject> priced, long reserve) {
		JsonArray out = new JsonArray();
		if (e.has(key)) for (JsonElement el : e.getAsJsonArray(key)) {
			JsonObject x = el.getAsJsonObject().deepCopy(), item = first(priced, y -> s(y, idKey).equals(s(x, idKey)));
			double price = d(item == null ? x : item, priceKey);
			x.addProperty("KeyId", ++seq);
			x.addProperty("reserve_id", reserve);
			x.addProperty("price", price);
			x.addProperty("plan_money", price * d(x, "plan_num"));
			x.addProperty("is_reserved", 1);
			out.add(x);
		}
		return out;
	}

	static double sum(JsonArray lines) {
		double t = 0;
		for (JsonElement x : lines) t += d(x.getAsJsonObject(), "plan_money");
		return t;
	}

	JsonObject bill(JsonObject x) {
		return o("KeyId", n(s(x, "KeyId")), "clinic_name", s(x, "clinic_name"), "patient_name", s(x, "patient_name"),
				"type", s(x, "reserve_type"), "bill_time", s(x, "reserve_time"), "reserve_status", n(s(x, "reserve_status")),
				"start_time", s(x, "actual_start_time"), "use_time", d(x, "used_time"), "total_money", d(x, "total_money"));
	}

	JsonObject seatAppointment(JsonObject x) {
		long implants = 0;
		for (JsonElement m : x.getAsJsonArray("materials")) implants += n(s(m.getAsJsonObject(), "plan_num"));
		return o("KeyId", n(s(x, "KeyId")), "appoint_id", s(x, "KeyId"), "appoint_time", s(x, "reserve_time"), "clinic_id", n(s(x, "clinic_id")),
				"seat_id", s(x, "seat_id"), "duration", d(x, "duration"), "status", n(s(x, "reserve_status")), "planting_quantity", implants);
	}

	JsonElement clinic(Req r) {
		switch (r.action()) {
		case "getlistbynameandarea":
			return ok(map(where(clinics, c -> s(c, "clinic_name").contains(r.get("clinicname"))
					&& s(c, "clinic_location").contains(r.get("clinicarea"))), c -> signState(c, "")));
		case "getalldetail":
			JsonObject c = first(clinics, x -> s(x, "clinic_id").equals(r.get("clinicid")));
			if (c == null) return fail("诊所不存在");
			String id = s(c, "clinic_id");
			List<JsonObject> booked = where(reserves, x -> s(x, "clinic_id").equals(id));
			JsonObject x = signState(c, "");
			x.add("ClinicSummary", o("KeyId", n(id), "clinic_id", n(id), "doctor_count", where(signings, g -> s(g, "clinic_id").equals(id)).size(),
					"appoint_count", booked.size(), "revenue", (long) where(booked, b -> n(s(b, "reserve_status")) == 4).stream().mapToDouble(b -> d(b, "total_money")).sum()));
			x.add("Seats", ReplacementServer.GSON.toJsonTree(where(seats, y -> s(y, "clinic_id").equals(id))));
			return ok(x);
		}
		return unknown(r);
	}

	boolean signed(String doctor, JsonObject clinic) {
		return first(signings, g -> s(g, "doctor_id").equals(doctor) && s(g, "clinic_id").equals(s(clinic, "clinic_id"))) != null;
	}

	JsonObject signState(JsonObject c, String doctor) {
		JsonObject x = c.deepCopy();
		x.addProperty("sign_status", signed(doctor, c) ? 1 : 0);
		return x;
	}

	// ---- sync (SyncPost.ashx / SyncGet.ashx) and appointments kept on the server

	JsonElement syncPost(Req r) {
		String table = r.get("table").toLowerCase(), a = r.action();
		JsonObject e = r.obj();
		String ck = s(e, "ckeyid");
		if (ck.isEmpty()) return fail("缺少ckeyid");
		// Rows kept by data_flag alone (courses, consultations) stay as -1: their download deletes them.
		if (a.equals("delete") && !e.has("is_sync") && e.has("data_flag") && table(table).containsKey(ck)) upsert(table, e);
		else if (a.equals("delete")) table(table).remove(ck);
		else if (a.equals("add") || a.equals("edit")) upsert(table, e);
		else return unknown(r);
		if (r.file != null && !a.equals("delete"))
			files.put(!s(e, "ct_image").isEmpty() ? ck + "_" + s(e, "ct_image") : !s(e, "amr_file").isEmpty() ? s(e, "amr_file") : r.fileName, r.file);
		return ok(ck);
	}

	/**
	 * Rows of the doctor (with the patients it transferred away), or of the given patients or cases.
	 * Patients and cases come whole, since the app asks for the children of the ones returned only;
	 * other tables only when changed on the server since sync_time.
	 */
	JsonElement syncGet(Req r) {
		String t = r.get("table").toLowerCase(), uid = r.get("doctor_id"), since = r.get("sync_time");
		if (t.equals("doctorinfo")) return ok(where(doctors.values(), x -> s(x, "doctor_id").equals(uid)
				&& changed.getOrDefault(t + "/" + uid, "").compareTo(since) >= 0));
		String field = r.p.containsKey("doctor_id") ? "doctor_id" : r.p.containsKey("patient_id") ? "patient_id" : "case_id";
		List<String> ids = Arrays.asList(r.get(field).split(","));
		boolean whole = t.equals("patient") || t.equals("medicalcase");
		return ok(where(table(t).values(), x -> (ids.contains(s(x, field))
				|| t.equals("patient") && first(maps, m -> s(m, "intr_id").equals(uid) && s(m, "patient_id").equals(s(x, "ckeyid"))) != null)
				&& (whole || changed.getOrDefault(t + "/" + s(x, "ckeyid"), "").compareTo(since) >= 0)));
	}

	void upsert(String table, JsonObject e) {
		e.addProperty("is_sync", 1);
		table(table).put(s(e, "ckeyid"), e);
		changed.put(table + "/" + s(e, "ckeyid"), now());
	}

	Map<String, JsonObject> table(String t) {
		return tables.computeIfAbsent(t, k -> new LinkedHashMap<>());
	}

	JsonObject row(String t, String ckeyid) {
		return table(t).get(ckeyid);
	}

	List<JsonObject> rows(String t, String field, List<String> values) {
		return where(table(t).values(), x -> values.contains(s(x, field)) && n(s(x, "data_flag")) != -1);
	}

	/** Appointments (table reserverecord) changed one at a time by the reminder screens. */
	JsonElement reserve(Req r) {
		switch (r.action()) {
		case "add":
			upsert("reserverecord", r.obj());
			return ok("预约成功");
		case "delete":
			table("reserverecord").remove(s(r.obj(), "ckeyid"));
			return ok("预约已取消");
		case "updatereservestatus":
			JsonObject x = row("reserverecord", r.get("ckeyid"));
			if (x != null) {
				x.addProperty("reserve_status", 1);
				changed.put("reserverecord/" + r.get("ckeyid"), now());
			}
			return ok("预约已更新");
		}
		return unknown(r);
	}

	/** Tells the patient about an appointment; the message the server would send goes to its log. */
	JsonElement reserveMessage(Req r) {
		String a = r.get("action");
		JsonObject c = r.get("DataEntity").isEmpty() ? row("reserverecord", r.get("ckeyid")) : r.obj();
		if (c == null) return fail("预约不存在");
		JsonObject old = row("reserverecord", r.get("old_ckeyid")), p = row("patient", s(c, "patient_id"));
		String what = s(c, "reserve_time") + "的" + s(c, "reserve_type");
		String text = a.equals("修改预约") ? "您" + (old == null || old == c ? "" : s(old, "reserve_time") + "的") + "预约已改为" + what + "，请按时就诊。"
				: a.equals("取消预约") ? "您" + what + "预约已取消。" : null;
		if (text == null) return unknown(r);
		ReplacementServer.log("message to patient " + s(p, "patient_name") + " " + s(p, "patient_phone") + ": " + text);
		return ok("已通知患者");
	}

	// ---- reminder templates and the texts sent to patients

	JsonElement remindPlay(Req r) {
		String doc = r.get("doctor_id"), t = r.get("template_id");
		switch (r.action()) {
		case "getdata":
			return ok(templateSet(t, doc));
		case "batchsave":
			if (templateSet(DIY, doc).isEmpty()) for (JsonObject x : templateSet(t, doc)) {
				JsonObject c = x.deepCopy();
				c.addProperty("KeyId", ++seq);
				c.addProperty("template_id", DIY);
				c.addProperty("doctor_id", n(doc));
				templates.add(c);
			}
			return ok("保存成功");
		case "choose":
			if (!doctors.containsKey(doc) || !t.equals(DEFAULT) && !t.equals(DIY)) return fail("模板不存在");
			doctors.get(doc).addProperty("template_id", t);
			return ok("保存成功");
		case "edit":
			JsonObject e = r.obj(), x = first(templates, y -> s(y, "KeyId").equals(r.get("KeyId")) && s(y, "template_id").equals(DIY)
					&& s(y, "doctor_id").equals(s(e, "doctor_id")));
			if (x == null) return fail("模板不存在");
			for (String k : new String[] {"message_type", "send_type", "message_content", "amr_file", "enabled", "message_name", "disp_order"})
				if (e.has(k)) x.add(k, e.get(k));
			if (r.file != null) files.put("Template/" + s(x, "amr_file"), r.file);
			return ok(n(s(x, "KeyId")));
		case "onoff":
			JsonObject y = first(templateSet(t, doc), z -> z.get("doctor_id").getAsLong() != 0
					&& s(z, "message_type").equals(r.get("message_type")) && s(z, "send_type").equals(r.get("send_type")));
			if (y == null) return fail("模板不存在");
			y.addProperty("enabled", n(r.get("enabled")));
			return ok("保存成功");
		}
		return unknown(r);
	}

	/** The default set (the same for everyone) or a doctor's own set. */
	List<JsonObject> templateSet(String t, String doctor) {
		return where(templates, x -> s(x, "template_id").equals(t) && (t.equals(DEFAULT) || s(x, "doctor_id").equals(doctor)));
	}

	/** The reminder text for a patient from the doctor's chosen template set. */
	JsonElement patientMessage(Req r) {
		JsonObject e = r.obj(), p = row("patient", s(e, "patient_id"));
		String doc = s(e, "doctor_id"), set = s(doctors.get(doc), "template_id").equals(DIY) ? DIY : DEFAULT;
		JsonObject t = first(templateSet(set, doc), x -> s(x, "message_type").equals(s(e, "message_type"))
				&& s(x, "send_type").equals(s(e, "send_type")) && n(s(x, "enabled")) == 1);
		if (t == null) return fail("没有可用的提醒模板");
		String text = (p == null ? "" : s(p, "patient_name") + "，") + s(t, "message_content");
		if (r.action().equals("getmsgitem")) return ok(text);
		if (!r.action().equals("sendmedicalmsg")) return unknown(r);
		ReplacementServer.log("message to patient " + s(p, "patient_name") + " " + s(p, "patient_phone") + ": " + text);
		return ok("发送成功");
	}

	// ---- helpers

	void message(String doctor, String type, String id, String text) {
		doctorMsgs.add(o("KeyId", ++seq, "message_id", id, "message_type", type, "message_content", text,
				"doctor_id", n(doctor), "is_read", 0, "create_time", now()));
	}

	/** A friend request or transfer notice with the names and avatars of both doctors. */
	JsonObject notice(JsonObject m) {
		JsonObject c = m.deepCopy(), from = doctors.get(s(m, "doctor_id")), to = doctors.get(s(m, "receiver_id"));
		c.addProperty("keyid", n(s(m, "KeyId")));
		c.addProperty("doctor_name", s(from, "doctor_name"));
		c.addProperty("doctor_image", s(from, "doctor_image"));
		c.addProperty("receiver_name", s(to, "doctor_name"));
		c.addProperty("receiver_image", s(to, "doctor_image"));
		return c;
	}

	static boolean involves(JsonObject m, String doctor) {
		return s(m, "doctor_id").equals(doctor) || s(m, "receiver_id").equals(doctor);
	}

	/** A QR code image of text, stored with the uploaded files; answers its address. */
	String qr(Req r, String name, String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++)
				for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put(name, out.toByteArray());
			return r.fileUrl(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	JsonElement unknown(Req r) {
		return fail("不支持的操作：" + r.get("action"));
	}

	static JsonObject ok(Object result) {
		return env(200, result);
	}

	static JsonObject fail(String message) {
		return env(201, message);
	}

	static JsonObject env(int code, Object result) {
		return o("Code", code, "Result", result);
	}

	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], ReplacementServer.GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		o.getAsJsonArray(k).forEach(x -> l.add(x.getAsJsonObject()));
		return l;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long n(String v) {
		try {
			return (long) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long time(String v) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static <T> List<T> where(Collection<T> c, Predicate<T> f) {
		return c.stream().filter(f).collect(Collectors.toList());
	}

	static <T> T first(Collection<T> c, Predicate<T> f) {
		return c.stream().filter(f).findFirst().orElse(null);
	}

	static <T> List<JsonObject> map(Collection<T> c, Function<T, JsonObject> f) {
		return c.stream().map(f).collect(Collectors.toList());
	}

	/** What the server holds before anyone uses it: clinics, their seats, assistants, materials, template texts, notices. */
	static final String SEED = "{clinics:["
			+ "{clinic_id:1,clinic_name:'阳光口腔诊所',clinic_address:'北京市朝阳区建国路88号',clinic_location:'北京市朝阳区建国路88号',"
			+ "clinic_phone:'010-65000001',business_hours:'09:00-18:00',clinic_image:'',clinic_img:'',ClinicInfo:[]},"
			+ "{clinic_id:2,clinic_name:'康美齿科',clinic_address:'上海市浦东新区世纪大道100号',clinic_location:'上海市浦东新区世纪大道100号',"
			+ "clinic_phone:'021-58000002',business_hours:'08:30-17:30',clinic_image:'',clinic_img:'',ClinicInfo:[]}],"
			+ "seats:["
			+ "{KeyId:11,clinic_id:1,seat_id:'A1',seat_name:'1号椅位',available:1,seat_brand:'西诺德',seat_desc:'种植手术椅位',seat_tapwater:1,"
			+ "seat_distillwater:1,seat_ultrasound:1,seat_light:1,seat_price:200,assistant_price:80,"
			+ "SeatInfos:[{KeyId:111,seat_id:'A1',start_time:'09:00',end_time:'18:00',duation:'9',remarks:''}],SeatImgInfos:[]},"
			+ "{KeyId:12,clinic_id:1,seat_id:'A2',seat_name:'2号椅位',available:1,seat_brand:'卡瓦',seat_desc:'修复椅位',seat_tapwater:1,"
			+ "seat_distillwater:0,seat_ultrasound:1,seat_light:1,seat_price:150,assistant_price:60,"
			+ "SeatInfos:[{KeyId:121,seat_id:'A2',start_time:'09:00',end_time:'18:00',duation:'9',remarks:''}],SeatImgInfos:[]},"
			+ "{KeyId:21,clinic_id:2,seat_id:'B1',seat_name:'1号椅位',available:1,seat_brand:'西诺德',seat_desc:'种植手术椅位',seat_tapwater:1,"
			+ "seat_distillwater:1,seat_ultrasound:1,seat_light:1,seat_price:180,assistant_price:70,"
			+ "SeatInfos:[{KeyId:211,seat_id:'B1',start_time:'08:30',end_time:'17:30',duation:'9',remarks:''}],SeatImgInfos:[]}],"
			+ "assistants:[{KeyId:31,assist_id:31,assist_name:'护士',assist_type:'护士',assist_price:80},"
			+ "{KeyId:32,assist_id:32,assist_name:'助理医师',assist_type:'医师',assist_price:150}],"
			+ "materials:[{KeyId:41,mat_id:41,mat_name:'士卓曼种植体',mat_price:6000,mat_type:1},"
			+ "{KeyId:42,mat_id:42,mat_name:'诺贝尔种植体',mat_price:5500,mat_type:1},{KeyId:43,mat_id:43,mat_name:'骨粉',mat_price:1200,mat_type:2}],"
			+ "templates:["
			+ "{KeyId:61,template_id:'S_DEFAULT',doctor_id:0,message_type:'reserve',send_type:1,message_name:'预约提醒',"
			+ "message_content:'您明天有预约，请按时到诊所就诊。',amr_file:'',enabled:1,disp_order:1},"
			+ "{KeyId:62,template_id:'S_DEFAULT',doctor_id:0,message_type:'postop',send_type:2,message_name:'术后提醒',"
			+ "message_content:'术后24小时内请勿漱口，避免用手术侧咀嚼。',amr_file:'',enabled:1,disp_order:2},"
			+ "{KeyId:63,template_id:'S_DEFAULT',doctor_id:0,message_type:'review',send_type:3,message_name:'复查提醒',"
			+ "message_content:'您的复查时间快到了，请及时预约。',amr_file:'',enabled:1,disp_order:3}],"
			+ "notices:[{KeyId:71,UserName:'admin',doctor_id:0,doctor_name:'系统管理员',receiver_name:'',notification_type:'1',"
			+ "notification_content:'欢迎使用，请先完善个人资料。'}],"
			+ "protocol:'诊所签约协议\\n1. 签约医生可在签约诊所预约椅位、助手和材料。\\n2. 椅位按预约时长计费，助手和材料按数量计费。"
			+ "\\n3. 预约开始计时后不能取消。\\n4. 手术结束后按账单付款。'}";
}
