/*
 * Tests the reminder-template screens against the server. setUp signs in, keeps the user id as a
 * long and runs QueryCurrentDoctor so that the current doctor is loaded before any screen opens.
 * onServer reads a template set straight from the server for comparison, and rows waits for an
 * accordion to fill and picks out its row views. grantMicrophone and touch fake the microphone
 * permission and the press-to-speak gesture. The tests cover choosing between S_DEFAULT and U_DIY
 * on the plate screen, the read-only default list, editing, blank-text restore and voice clips in
 * the own set, and SwitchOnOff acting on U_DIY only.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.RemindPlay;
import com.bigdata.medical.db.User;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.runnable.SwitchOnOff;
import com.bigdata.medical.ui.RemindActivityDIY;
import com.bigdata.medical.ui.RemindActivityDefault;
import com.bigdata.medical.ui.RemindPlateActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.RecordVoice;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.VoicePlayClickListener;
import com.bigdata.medical.widget.LinearLayoutRemindDIY;
import com.bigdata.medical.widget.NewLinearLayoutDefault;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J59 reminder message templates: the set chosen, the default set shown, the doctor's own set edited. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTemplateTest {
	private User me;
	/**
	 * The same user id as a long, the form taken by QueryCurrentDoctor and Laoye and returned by
	 * RemindPlay.getDoctor_id.
	 */
	private long id;

	@Before
	public void setUp() throws Exception {
		me = Mine.signIn();
		id = Long.parseLong(me.getId());
		new QueryCurrentDoctor(id, App.mApp, new Handler(Looper.getMainLooper())).run();
	}

	/**
	 * Parses the reply of GetRemindPlay, takes its "Result" field as a JSON string and reads it as
	 * a RemindPlay list. The list keeps the server's order, which the tests compare index by index
	 * with the accordion rows. A reply without "Result" throws JSONException.
	 */
	static List<RemindPlay> onServer(String set) throws Exception {
		return new Gson().fromJson(new JSONObject(HttpRequest.GetRemindPlay(set)).getString("Result"),
				new TypeToken<List<RemindPlay>>() {
				}.getType());
	}

	/** The template rows of an accordion once they are shown (title rows sit between them). */
	static <T extends View> List<T> rows(Activity a, Class<T> type) throws Exception {
		ViewGroup accordion = a.findViewById(R.id.accordion_view);
		// The accordion is filled asynchronously; the wait ends as soon as it has any child.
		Accounts.await(() -> accordion.getChildCount() > 0);
		List<T> l = new ArrayList<>();
		for (int i = 0; i < accordion.getChildCount(); i++) {
			// Title TextViews alternate with rows, so filtering by class leaves the rows in
			// template order: row i belongs to template i.
			if (type.isInstance(accordion.getChildAt(i))) {
				l.add(type.cast(accordion.getChildAt(i)));
			}
		}
		return l;
	}

	@Test
	public void theOwnSetIsCopiedFromTheDefaultsEditedAndSaved() throws Exception {
		Activity plate = Robolectric.buildActivity(RemindPlateActivity.class).setup().get();
		plate.findViewById(R.id.button_zidingyi).performClick();
		// Robolectric only records the started intent, so the test builds RemindActivityDIY itself
		// next.
		assertEquals(RemindActivityDIY.class.getName(), shadowOf(plate).getNextStartedActivity().getComponent().getClassName());

		Activity diy = Robolectric.buildActivity(RemindActivityDIY.class).setup().get();
		List<LinearLayoutRemindDIY> rows = rows(diy, LinearLayoutRemindDIY.class);
		// Before anything is saved, the own-set screen shows one row per default template.
		assertEquals(onServer("S_DEFAULT").size(), rows.size());
		((EditText) rows.get(1).findViewById(R.id.edittext_1_1)).setText("术后请冷敷，24小时内勿刷牙。");
		rows.get(1).findViewById(R.id.save_1).performClick();
		Accounts.await(() -> "提交成功".equals(Accounts.toast()));

		// After one save the server's U_DIY set is a full copy: the edited row 1, the untouched
		// row 0 equal to the default, and the doctor id on each item.
		List<RemindPlay> own = onServer("U_DIY");
		assertEquals("术后请冷敷，24小时内勿刷牙。", own.get(1).getMessage_content());
		assertEquals(onServer("S_DEFAULT").get(0).getMessage_content(), own.get(0).getMessage_content());
		assertEquals(id, own.get(1).getDoctor_id());
	}

	@Test
	public void theDefaultSetIsShownReadOnlyUnderItsNames() throws Exception {
		Activity def = Robolectric.buildActivity(RemindActivityDefault.class).setup().get();
		List<NewLinearLayoutDefault> rows = rows(def, NewLinearLayoutDefault.class);
		List<RemindPlay> defaults = onServer("S_DEFAULT");
		assertEquals(defaults.size(), rows.size());
		// Row 2 shows the text of default template 2, which confirms that rows and templates line
		// up by index.
		assertEquals(defaults.get(2).getMessage_content(), ((TextView) rows.get(2).findViewById(R.id.text_1_1)).getText().toString());

		ViewGroup accordion = def.findViewById(R.id.accordion_view);
		// Child 0 is the title of the first template, and its row is child 1.
		TextView title = (TextView) accordion.getChildAt(0);
		assertEquals(defaults.get(0).getMessage_name(), title.getText().toString());
		// Rows start collapsed; clicking a title expands the row that follows it.
		assertEquals(View.GONE, rows.get(0).getVisibility());
		title.performClick();
		assertEquals(View.VISIBLE, rows.get(0).getVisibility());
		// one open section at a time
		accordion.getChildAt(2).performClick();
		assertEquals(View.GONE, rows.get(0).getVisibility());
		assertEquals(View.VISIBLE, rows.get(1).getVisibility());
	}

	@Test
	public void switchingTheSetIsSavedEverywhere() throws Exception {
		Activity plate = Robolectric.buildActivity(RemindPlateActivity.class).setup().get();
		// checkbox_mould stands for S_DEFAULT and checkbox_mould2 for U_DIY; a new doctor starts
		// on the standard set.
		CheckBox standard = plate.findViewById(R.id.checkbox_mould), own = plate.findViewById(R.id.checkbox_mould2);
		assertTrue(standard.isChecked());

		// Checking one box unchecks the other and starts a save, which reports through a toast.
		own.setChecked(true);
		assertFalse(standard.isChecked());
		Accounts.await(() -> "保存成功".equals(Accounts.toast()));
		// The choice must reach three places: the server's doctor record, the local table read by
		// Laoye, and the in-memory UserInfoCache.
		assertEquals("U_DIY", Mine.onServer(me.getId()).template_id);
		assertEquals("U_DIY", Laoye.getCurrentDoctorById(id).template_id);
		assertEquals("U_DIY", UserInfoCache.getInstance().getCur_doc().template_id);

		// A fresh plate screen reads the saved choice back and checks the own-set box.
		plate = Robolectric.buildActivity(RemindPlateActivity.class).setup().get();
		standard = plate.findViewById(R.id.checkbox_mould);
		assertTrue(((CheckBox) plate.findViewById(R.id.checkbox_mould2)).isChecked());
		standard.setChecked(true);
		// This wait is on the cache value, the last of the three places, before the server is
		// checked.
		Accounts.await(() -> "S_DEFAULT".equals(UserInfoCache.getInstance().getCur_doc().template_id));
		assertEquals("S_DEFAULT", Mine.onServer(me.getId()).template_id);
	}

	@Test
	public void anEmptyTemplateTextIsRestored() throws Exception {
		Activity diy = Robolectric.buildActivity(RemindActivityDIY.class).setup().get();
		LinearLayoutRemindDIY row = rows(diy, LinearLayoutRemindDIY.class).get(0);
		EditText text = row.findViewById(R.id.edittext_1_1);
		String before = text.getText().toString();
		// Whitespace-only text counts as empty.
		text.setText("  ");
		row.findViewById(R.id.save_1).performClick();
		// The toast is shown synchronously on the click, and the text field gets its earlier value
		// back.
		assertEquals("您输入的文字为空，获取默认提醒！", Accounts.toast());
		assertEquals(before, text.getText().toString());
		Accounts.await(() -> "提交成功".equals(Accounts.toast()));
		// The save still goes through, with the restored text.
		assertEquals(before, onServer("U_DIY").get(0).getMessage_content());
	}

	/** A phone with an sd card whose user granted the app the microphone. */
	private static void grantMicrophone() {
		// Recording needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo p = shadowOf(App.mApp.getPackageManager()).getInternalMutablePackageInfo(App.mApp.getPackageName());
		// indexOf returns -1 when the manifest does not request RECORD_AUDIO, and the next line
		// would then throw ArrayIndexOutOfBoundsException.
		int i = Arrays.asList(p.requestedPermissions).indexOf(Manifest.permission.RECORD_AUDIO);
		p.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
	}

	private static void touch(View v, int action) {
		// The event has zero down and event times, sits at (5, 5) inside the button and has no
		// meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	@Test
	public void aRecordedVoiceIsUploadedAndPlayedBackFromTheServer() throws Exception {
		Activity diy = Robolectric.buildActivity(RemindActivityDIY.class).setup().get();
		LinearLayoutRemindDIY row = rows(diy, LinearLayoutRemindDIY.class).get(2);
		grantMicrophone();
		touch(row.findViewById(R.id.btn_press_to_speak), MotionEvent.ACTION_DOWN);
		// Robolectric's MediaRecorder writes nothing: the test puts the microphone's clip where it records
		Field mr = RecordVoice.class.getDeclaredField("mr");
		mr.setAccessible(true);
		File clip = new File(shadowOf((MediaRecorder) mr.get(RecordVoice.getInstance())).getOutputPath());
		// The file name starts with 2, an underscore, the user id and an underscore, so user id
		// 1001 gives "2_1001_…".
		assertTrue(clip.getName().startsWith("2_" + me.getId() + "_"));
		// A small payload that starts with the AMR header text.
		byte[] voice = "#!AMR\nvoice".getBytes("UTF-8");
		Files.write(clip.toPath(), voice);
		// The press has to last over a second; the last-but-one test shows a shorter one keeps no
		// voice.
		Thread.sleep(1100);
		touch(row.findViewById(R.id.btn_press_to_speak), MotionEvent.ACTION_UP);
		// The length label is a number not starting with 0 followed by a double quote, e.g. 1".
		assertTrue(((TextView) row.findViewById(R.id.long_long)).getText().toString().matches("[1-9]\\d*\""));
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_bottom).getVisibility());

		row.findViewById(R.id.save_1).performClick();
		Accounts.await(() -> "提交成功".equals(Accounts.toast()));
		// The server keeps the clip's file name, not its full path.
		assertEquals(clip.getName(), onServer("U_DIY").get(2).getAmr_file());

		// another phone: no local copy, so a tap fetches the clip from the server and plays it
		assertTrue(clip.delete());
		// A 2000 ms entry for the clip's path lets ShadowMediaPlayer play the file once it is
		// fetched back.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		diy = Robolectric.buildActivity(RemindActivityDIY.class).setup().get();
		assertFalse(VoicePlayClickListener.isPlaying);
		rows(diy, LinearLayoutRemindDIY.class).get(2).findViewById(R.id.chat_press_speak_btn).performClick();
		Accounts.await(() -> VoicePlayClickListener.isPlaying);
		// The downloaded file holds exactly the bytes uploaded above.
		assertArrayEquals(voice, Files.readAllBytes(clip.toPath()));

		// deleting asks first and hides the clip; saving then keeps no voice
		row = rows(diy, LinearLayoutRemindDIY.class).get(2);
		row.findViewById(R.id.delet_1).performClick();
		// The confirmation dialog's OK button carries out the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.rl_bottom).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutplay_off).getVisibility());
		row.findViewById(R.id.save_1).performClick();
		// The server reports an empty amr_file once the save without a voice is stored.
		Accounts.await(() -> "".equals(onServer("U_DIY").get(2).getAmr_file()));
	}

	@Test
	public void aPressShorterThanASecondKeepsNoVoice() throws Exception {
		Activity diy = Robolectric.buildActivity(RemindActivityDIY.class).setup().get();
		LinearLayoutRemindDIY row = rows(diy, LinearLayoutRemindDIY.class).get(0);
		grantMicrophone();
		touch(row.findViewById(R.id.btn_press_to_speak), MotionEvent.ACTION_DOWN);
		// Down and up without a pause give a press far shorter than one second.
		touch(row.findViewById(R.id.btn_press_to_speak), MotionEvent.ACTION_UP);
		assertEquals("录音时间太短", Accounts.toast());
		assertEquals(View.GONE, row.findViewById(R.id.rl_bottom).getVisibility());
	}

	@Test
	public void onlyItemsOfTheOwnSetAreSwitchedOff() throws Exception {
		// Called first so that onServer("U_DIY") below has an item at index 1 to pick.
		HttpRequest.batchsavetemplate("S_DEFAULT");
		RemindPlay item = onServer("U_DIY").get(1);
		List<Integer> answers = new ArrayList<>();
		// Records each reply's what code in arrival order on the main looper.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		// Both calls use the same message and send type with enable flag "0"; only the set
		// differs.
		new SwitchOnOff("U_DIY", item.getMessage_type(), item.getSend_type() + "", "0", h, App.mApp, null).run();
		new SwitchOnOff("S_DEFAULT", item.getMessage_type(), item.getSend_type() + "", "0", h, App.mApp, null).run();
		Accounts.await(() -> answers.size() == 2);

		// -1 answers the U_DIY switch and 0 the S_DEFAULT one, in call order.
		assertEquals(Arrays.asList(-1, 0), answers);
		assertEquals(0, onServer("U_DIY").get(1).getEnabled());
		// The default item stays enabled (1) although its switch was requested.
		assertEquals(1, onServer("S_DEFAULT").get(1).getEnabled());
	}
}
