/*
 * Runs runnables that no screen starts, each on a worker thread, against TestServer. setUp starts
 * the server, makes a main-looper Handler that keeps copies of the messages it gets, and registers
 * a new account. run starts a thread, waits for it, drains the main looper and returns the last
 * message. login and patient build on it. The tests show the codes these runnables post: -1 for
 * success and 0 for a refusal or a missing binding, except SendMedicalMsg, which posts 0 with the
 * server's text either way.
 */
package com.bigdata.medical.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.bigdata.medical.App;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.GetMsgItem;
import com.bigdata.medical.db.MedicalMsg;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.runnable.CheckWeiErWeiBind;
import com.bigdata.medical.runnable.CheckWeichatBind;
import com.bigdata.medical.runnable.LoginRnunable;
import com.bigdata.medical.runnable.SendMedicalMsg;
import com.bigdata.medical.runnable.SendSMSByTemplate;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * J63: the runnables no screen starts, each run on a worker thread as a caller would, against the
 * replacement server, with their answers handed to the caller's Handler.
 */
@RunWith(RobolectricTestRunner.class)
public class UncalledRunnablesTest {
	/**
	 * Used both to register and to sign in.
	 */
	private static final String PASS = "pw123456";
	/**
	 * Filled by the handler and cleared at the start of each run.
	 */
	private final List<Message> got = new ArrayList<Message>();
	private Handler handler;
	private String user;

	@Before
	public void setUp() throws Exception {
		TestServer.ensureStarted();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles msg once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		user = Accounts.register(Accounts.newPhone(), PASS);
	}

	/** Runs r on its own thread, then delivers what it posted; answers the last message or null. */
	private Message run(Runnable r) throws InterruptedException {
		got.clear();
		Thread t = new Thread(r);
		t.start();
		// After ten seconds the test goes on with whatever was posted, even if the thread still
		// runs.
		t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		// null when nothing was posted, so a caller that reads .what on it throws
		// NullPointerException.
		return got.isEmpty() ? null : got.get(got.size() - 1);
	}

	private void login() throws Exception {
		assertEquals(-1, run(new LoginRnunable(user, PASS, handler, App.mApp)).what);
	}

	/** A patient of the signed-in doctor, uploaded as SyncPatient does. */
	private Patient patient(String name) {
		Patient p = new Patient();
		p.ckeyid = "p" + System.nanoTime();
		p.patient_name = name;
		p.patient_phone = "13700000063";
		// The doctor id comes from the cache, so login must come first.
		p.doctor_id = UserInfoCache.getInstance().getUser().getId();
		// A fresh ckeyid from nanoTime keeps each upload distinct.
		HttpRequest.SyncPost("patient", "add", new Gson().toJson(p));
		return p;
	}

	@Test
	public void loginRunnableStoresTheAccountOrPassesOnTheRefusal() throws Exception {
		SharePreferencesOperator prefs = SharePreferencesOperator.GetInstance();
		// The flag is cleared first so the test can see that a refusal leaves it false.
		prefs.updateLoginFlag(App.mApp, false);
		Message refused = run(new LoginRnunable(user, "wrong", handler, App.mApp));
		assertEquals(0, refused.what);
		assertEquals("用户名或密码错误", refused.obj);
		assertFalse(prefs.getLoginFlag(App.mApp));

		login();
		assertTrue(prefs.getLoginFlag(App.mApp));
		// Reloads the cached user from preferences before its name and token are checked.
		prefs.getUserInfo(App.mApp);
		assertEquals(user, UserInfoCache.getInstance().getUser().getUsername());
		assertFalse(UserInfoCache.getInstance().getUser().getAccessToken().isEmpty());
	}

	@Test
	public void smsByTemplateSendsTheServersTextToThePatient() throws Exception {
		login();
		Patient p = patient("王短信");
		GetMsgItem item = new GetMsgItem();
		item.setDoctor_id(p.doctor_id);
		item.setPatient_id(p.ckeyid);
		item.setMessage_type("reserve");
		item.setSend_type(1);
		// the host has no SMS service: give it one that names subscription 1 and uses GSM
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] {ISms.class}, (proxy, m, args) -> m.getName().equals("asBinder") ? new Binder()
						: m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so a send from an earlier test cannot be read.
		sms.clearLastSentTextMessageParams();

		run(new SendSMSByTemplate(item, p.patient_phone));
		assertEquals(p.patient_phone, sms.getLastSentTextMessageParams().getDestinationAddress());
		// The sent text is the server's template with the patient's name filled in.
		assertEquals("王短信，您明天有预约，请按时到诊所就诊。", sms.getLastSentTextMessageParams().getText());

		// no template of that kind: the server refuses and nothing is sent
		sms.clearLastSentTextMessageParams();
		// No template exists for send type 9.
		item.setSend_type(9);
		run(new SendSMSByTemplate(item, p.patient_phone));
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void medicalMsgHandsOnTheServersResultWhateverItsCode() throws Exception {
		login();
		Patient p = patient("赵问诊");
		Message sent = run(new SendMedicalMsg(new MedicalMsg(p.ckeyid, p.doctor_id, 2, "postop"), handler));
		// A sent message comes back as 0 with the server's text in obj.
		assertEquals(0, sent.what);
		assertEquals("发送成功", sent.obj);

		Message refused = run(new SendMedicalMsg(new MedicalMsg(p.ckeyid, p.doctor_id, 2, "unknown"), handler));
		// A refusal also comes back as 0; only obj tells the two apart.
		assertEquals(0, refused.what);
		assertEquals("没有可用的提醒模板", refused.obj);
	}

	@Test
	public void weichatBindIsReportedOnlyForABoundPatient() throws Exception {
		login();
		Patient p = patient("钱微信");
		assertEquals(0, run(new CheckWeichatBind(handler, p)).what);

		// the binding made on the WeChat side is kept with the server's patient row
		JsonObject bound = new Gson().toJsonTree(p).getAsJsonObject();
		bound.addProperty("weixin_id", "wx-" + p.ckeyid);
		HttpRequest.SyncPost("patient", "edit", bound.toString());
		Message m = run(new CheckWeichatBind(handler, p));
		// A bound patient gives -1, with the WeChat id in obj.
		assertEquals(-1, m.what);
		assertEquals("wx-" + p.ckeyid, m.obj);
	}

	@Test
	public void weiErWeiBindGivesTheBindingQrCodeOfAKnownPatient() throws Exception {
		login();
		Patient p = patient("孙二维");
		Message m = run(new CheckWeiErWeiBind(handler, p.ckeyid));
		assertEquals(-1, m.what);
		String url = (String) m.obj;
		// The URL ends with the patient's binding image name; it is also the assertion's message.
		assertTrue(url, url.endsWith("/UploadFiles/bind_" + p.ckeyid + ".png"));

		// An unknown patient id gives 0.
		assertEquals(0, run(new CheckWeiErWeiBind(handler, "no-such-patient")).what);
	}
}
