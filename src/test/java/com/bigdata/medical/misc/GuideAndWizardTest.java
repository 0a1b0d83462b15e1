/*
 * Checks two page flows. GuideActivity's ViewPager has three pages, and the container ll shows
 * only on the last one; its first child finishes the guide. RecordActivity's wizard swaps
 * fragments in wizard_content through the fragment manager and enables previous, next and finish
 * by page. The fragment changes are posted, so the main looper is drained after each click before
 * fragment and buttons are checked.
 */
package com.bigdata.medical.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bigdata.medical.R;
import com.bigdata.medical.RecordActivity;
import com.bigdata.medical.fragment.F1;
import com.bigdata.medical.fragment.F3;
import com.bigdata.medical.fragment.F4;
import com.bigdata.medical.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J64: the guide's three pages with the close control on the last one only, and the four-page
 * record wizard that can be finished on its last page only.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndWizardTest {

	@Test
	public void guideShowsCloseControlOnLastPageOnly() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		ViewGroup close = (ViewGroup) guide.findViewById(R.id.ll);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, close.getVisibility());

		pager.setCurrentItem(1);
		assertEquals(View.GONE, close.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, close.getVisibility());
		// Going back hides the control again, so its visibility follows every page change, not
		// only the first arrival.
		pager.setCurrentItem(1);
		assertEquals(View.GONE, close.getVisibility());

		pager.setCurrentItem(2);
		// The first child of ll is the close control.
		close.getChildAt(0).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void wizardCanFinishOnlyOnItsLastPage() {
		RecordActivity wizard = Robolectric.buildActivity(RecordActivity.class).setup().get();
		View previous = wizard.findViewById(R.id.wizard_previous_btn);
		View next = wizard.findViewById(R.id.wizard_next_btn);
		View finish = wizard.findViewById(R.id.wizard_finish_btn);
		// The first fragment is added through a posted transaction, so the looper is drained
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wizard.getFragmentManager().findFragmentById(R.id.wizard_content) instanceof F1);
		assertFalse(previous.isEnabled());
		assertFalse(finish.isEnabled());

		// Three clicks move from page 1 through pages 2 and 3 to page 4; finish stays disabled
		// before each one.
		for (int page = 1; page < 4; page++) {
			assertFalse(finish.isEnabled());
			next.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(wizard.getFragmentManager().findFragmentById(R.id.wizard_content) instanceof F4);
		assertTrue(finish.isEnabled());
		assertFalse(next.isEnabled());
		assertTrue(previous.isEnabled());

		// One step back from the last page disables finish and enables next again.
		previous.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wizard.getFragmentManager().findFragmentById(R.id.wizard_content) instanceof F3);
		assertFalse(finish.isEnabled());
		assertTrue(next.isEnabled());
	}
}
