/*
 * Drives a cold start of the app under Robolectric and prints what the first real screen shows.
 * start builds SplashActivity, advances the main looper so its delayed start fires, and builds the
 * activity named in the recorded intent. visibleTexts walks that screen's view tree depth-first,
 * collecting shown non-empty texts. The test asserts nothing; it only prints.
 */
package com.bigdata.medical;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigdata.medical.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start as an example (README: mvn -B test -Dtest=StartExample): the real App starts
 * SplashActivity, its 2 s pass, and the screen it opens is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/** Starts the splash, lets its 2 s pass and starts the screen it opened, which is returned. */
	public static Activity start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Without this advance the delayed start has not fired yet, and getNextStartedActivity
		// returns null.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		// The class is loaded from the recorded component so that the same intent, extras
		// included, can build it.
		Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity front = Robolectric.buildActivity(c, next).setup().get();
		// Runs work the new screen posted during setup, so its views are filled before their texts
		// are read.
		ShadowLooper.idleMainLooper();
		return front;
	}

	/** The texts of the shown TextViews (buttons included) under v, in layout order. */
	public static List<String> visibleTexts(View v) {
		List<String> texts = new ArrayList<String>();
		// A shown TextView with text is recorded and not descended into. An empty or hidden
		// TextView adds nothing, since it is not a ViewGroup.
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void example() throws Exception {
		Activity front = start();
		System.out.println("In front: " + front.getClass().getName());
		for (String t : visibleTexts(front.getWindow().getDecorView())) {
			System.out.println("  " + t);
		}
	}
}
