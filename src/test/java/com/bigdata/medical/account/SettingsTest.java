/*
 * Checks the settings screen's version label and update check, then the pages its rows open. Each
 * row is clicked on one SetActivity built before each test, and the started intent is checked
 * before the target screen is built from it. The update test sets the system property
 * umeng.update.latest to make a newer version available for a single click. The feedback test
 * follows the submitted text into the log under the conversation id carried by the intent.
 */
package com.bigdata.medical.account;

import static com.bigdata.medical.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.ui.AboutActivity;
import com.bigdata.medical.ui.FeedbackActivity;
import com.bigdata.medical.ui.SetActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J07: the settings screen, its update check, the about page and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Rebuilt for every test, so started intents and dialogs never carry over from one test to the
	 * next.
	 */
	private Activity set;

	@Before
	public void setUp() {
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	/**
	 * Clicks the row, takes the intent it started, checks the target class, and returns the intent
	 * so the caller can build that screen.
	 */
	private Intent open(int id, Class<?> screen) {
		set.findViewById(id).performClick();
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void settingsShowVersionAndCheckForUpdates() {
		assertEquals("v1.0", ((TextView) set.findViewById(R.id.version_no_new)).getText().toString());
		set.findViewById(R.id.lin_checkUpdate).performClick();
		// With no property set, the check finds nothing newer than the installed version and only
		// shows a toast.
		assertEquals("目前是最新版本", ShadowToast.getTextOfLatestToast());

		// a version above the manifest's versionCode 1 is offered; 立即更新 clears the first-run flag
		System.setProperty("umeng.update.latest", "2");
		// The property is cleared in finally even if the click throws, so later checks and other
		// tests see no update.
		try {
			set.findViewById(R.id.lin_checkUpdate).performClick();
		} finally {
			System.clearProperty("umeng.update.latest");
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer dialog names the available version, so its message must contain "2".
		assertTrue(shadowOf(offer).getMessage().toString().contains("2"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The work behind the positive button is posted to the main looper, so it is run before
		// the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(App.mApp.getSharedPreferences("medical", 0).getBoolean("first", true));
	}

	@Test
	public void aboutPageShowsTheCompany() {
		Activity about = Robolectric.buildActivity(AboutActivity.class, open(R.id.lin_logout2, AboutActivity.class)).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.text_title)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about)).getText().toString().contains("我们的口号"));
	}

	@Test
	public void feedbackGoesToTheDefaultConversation() {
		Intent next = open(R.id.lin_logout1, FeedbackActivity.class);
		// The intent must carry the id of FeedbackAgent's default conversation, so feedback lands
		// in that conversation.
		assertEquals(new FeedbackAgent(App.mApp).getDefaultConversation().getId(), next.getStringExtra("conversation_id"));
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty submission only shows a toast and leaves the screen open.
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.feedback_content, "预约提醒很好用");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The first log line under the tag "feedback" must end with the conversation id, a colon
		// and the submitted text.
		assertTrue(ShadowLog.getLogsForTag("feedback").get(0).msg.endsWith(next.getStringExtra("conversation_id") + ": 预约提醒很好用"));
	}
}
