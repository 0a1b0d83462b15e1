/*
 * Checks that the settings row lin_logout3 starts PrivateActivity, then opens that screen with the
 * same intent the click produced and reads its title and agreement text.
 */
package com.bigdata.medical.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.ui.PrivateActivity;
import com.bigdata.medical.ui.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J03: the service agreement, opened from the settings' 隐私条款. */
@RunWith(RobolectricTestRunner.class)
public class PrivateTest {

	@Test
	public void settingsOpenTheServiceAgreement() {
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.lin_logout3).performClick();
		// getNextStartedActivity returns the intent the click just sent, so the agreement screen
		// is built from it as the system would build it.
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(PrivateActivity.class.getName(), next.getComponent().getClassName());

		Activity page = Robolectric.buildActivity(PrivateActivity.class, next).setup().get();
		assertEquals("种牙管家服务协议", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		String text = ((TextView) page.findViewById(R.id.private_text)).getText().toString();
		// The body must begin with the same heading as the title and still contain the ninth
		// section, so a text cut short fails here.
		assertTrue(text.startsWith("种牙管家服务协议"));
		assertTrue(text.contains("九、法律适用、管辖与其他"));
	}
}
