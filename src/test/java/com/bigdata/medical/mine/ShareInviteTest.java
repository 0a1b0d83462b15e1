/*
 * Checks inviting colleagues from MineActivity. setUp signs in, builds MineActivity and waits
 * until the name field is filled, so the screen's loading is done before any click. One test first
 * starts MainActivity, which stores a QR image whose path UserInfoCache keeps, then opens the
 * share dialog, picks SMS and checks the SENDTO intent and the closing of the dialog. The other
 * shares with no QR image stored and expects no dialog at all.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.R;
import com.bigdata.medical.db.User;
import com.bigdata.medical.ui.MainActivity;
import com.bigdata.medical.ui.MineActivity;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.FriendShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J58 inviting colleagues from my space, with the QR image the tab screen keeps (J57, J15). */
@RunWith(RobolectricTestRunner.class)
public class ShareInviteTest {
	private User me;
	private Activity mine;

	@Before
	public void setUp() throws Exception {
		me = Mine.signIn();
		mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		TextView name = mine.findViewById(R.id.te_minzi);
		Accounts.await(() -> name.getText().length() > 0);
	}

	@Test
	public void theStoredQrCardIsSharedBySms() throws Exception {
		// Starting MainActivity is what fills getCr_path here; the file it names must be
		// non-empty.
		Robolectric.buildActivity(MainActivity.class).setup();
		Accounts.await(() -> UserInfoCache.getInstance().getCr_path() != null);
		assertTrue(new File(UserInfoCache.getInstance().getCr_path()).length() > 0);

		mine.findViewById(R.id.lin_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof FriendShareDialog);
		share.findViewById(R.id.linear_sms).performClick();

		Intent sms = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body ends with the invite link carrying this doctor's id.
		assertTrue(sms.getStringExtra("sms_body").endsWith("Weixin/view/InviteFriends.aspx?doctorId=" + me.getId()
				+ "&from=singlemessage&isappinstalled=1"));
		// Picking a channel closes the share dialog.
		assertTrue(!share.isShowing());
	}

	@Test
	public void withoutAQrImageShareDoesNothing() {
		mine.findViewById(R.id.lin_share).performClick();
		// No dialog was shown in this test, so the latest dialog is null.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
