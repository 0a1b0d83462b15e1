/*
 * Tests MineActivity with a freshly registered doctor. When no current doctor is cached, the
 * screen fetches it from the server, writes the local row and the cache, and fills its header;
 * when one is cached, it is shown as is. Its items then start MyDataActivity, RemindPlateActivity
 * and DataManageActivity. The last test checks that the first back press only warns.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.ui.DataManageActivity;
import com.bigdata.medical.ui.MineActivity;
import com.bigdata.medical.ui.MyDataActivity;
import com.bigdata.medical.ui.RemindPlateActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J09 my space: the doctor from the server or the cache, and where its items lead. */
@RunWith(RobolectricTestRunner.class)
public class MineSpaceTest {
	private User me;

	@Before
	public void setUp() throws Exception {
		me = Mine.signIn();
	}

	@Test
	public void showsTheDoctorFetchedFromTheServerAndOpensItsItems() throws Exception {
		Doctor d = Mine.onServer(me.getId());
		d.doctor_hospital = "协和医院";
		d.doctor_dept = "种植科";
		d.doctor_position = "主治医师";
		// The profile is changed on the server before the screen starts, so what the screen shows
		// must come from the server.
		HttpRequest.UpdateDoctorInfo(me.getId(), new Gson().toJson(d));

		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		TextView name = mine.findViewById(R.id.te_minzi);
		// The fetch finishes later, and the name appearing marks its end.
		Accounts.await(() -> d.doctor_name.equals(name.getText().toString()));

		// The subtitle joins hospital and department with a dash and appends the position
		// directly, for example "协和医院-种植科主治医师".
		assertEquals("协和医院-种植科主治医师", ((TextView) mine.findViewById(R.id.te_zhiwei)).getText().toString());
		// The fetch also writes the local row and the cached current doctor.
		assertEquals("协和医院", Laoye.getCurrentDoctorById(Long.parseLong(me.getId())).doctor_hospital);
		assertEquals("种植科", UserInfoCache.getInstance().getCur_doc().doctor_dept);

		mine.findViewById(R.id.lin_gerenzhiliao).performClick();
		assertEquals(MyDataActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		mine.findViewById(R.id.lin_tixinmoban).performClick();
		Intent plate = shadowOf(mine).getNextStartedActivity();
		assertEquals(RemindPlateActivity.class.getName(), plate.getComponent().getClassName());
		// The reminder-template screen gets "S_DEFAULT" as its "doctor" extra, not the doctor's
		// id.
		assertEquals("S_DEFAULT", plate.getStringExtra("doctor"));
		mine.findViewById(R.id.lin_shujufenxi).performClick();
		assertEquals(DataManageActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCachedUnsignedDoctorIsShownWithoutAppointmentsOrClinics() throws Exception {
		Doctor d = Mine.onServer(me.getId());
		d.doctor_name = "缓存医生";
		// With is_sign 0, the screen hides the appointment and clinic items.
		d.is_sign = 0;
		// A current doctor stored before the screen starts makes the screen use it instead of
		// fetching.
		SharePreferencesOperator.GetInstance().updateCurDoc(App.mApp, d);

		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();

		assertEquals("缓存医生", ((TextView) mine.findViewById(R.id.te_minzi)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.lin_myappointment).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.lin_myclinic).getVisibility());
		// the cache was used: no local row was written from the server
		assertNull(Laoye.getCurrentDoctorById(Long.parseLong(me.getId())));
	}

	@Test
	public void theFirstBackOnlyWarns() {
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// The first back press returns false from onKeyDown and only shows the warning toast; the
		// screen stays open.
		assertFalse(mine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(mine.isFinishing());
	}
}
