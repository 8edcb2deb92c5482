/*
 * Robolectric tests of the app's opening flow: the launcher intent must take SplashScreen to
 * MobileRechargeActivity, and each button of that chooser must store its mode and open the next
 * screen. Both tests read the shared preferences from Screens.prefs(), where activitystack and
 * commode hold the state the screens leave behind.
 */
package com.mellatix.mobilerecharge.mellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenOpensModeChooser() throws Exception {
		Screens.gateway();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.mellatix.mobilerecharge.mellatix");
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class,
				launch).setup();
		splash.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long end = System.currentTimeMillis() + 5000;
		// The start is awaited by polling with peek, which leaves the recorded intent in place,
		// for at most 5000 ms. If none comes, getNextStartedActivity below gives null and the test
		// fails at getComponent.
		while (shadowOf(splash.get()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MobileRechargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, Screens.prefs().getInt("activitystack", 0));
		Robolectric.buildActivity(MobileRechargeActivity.class, next).setup();
	}

	@Test
	public void modeButtonsStoreModeAndOpenTheirScreen() {
		int[] buttons = { R.id.btnsms, R.id.btngprs, R.id.btngtalk };
		// These arrays run parallel to buttons and screens: index 0, btnsms, must store commode 1
		// and open HomeScreenActivity.
		int[] modes = { 1, 0, 3 };
		Class<?>[] screens = { HomeScreenActivity.class, LoginActivity.class, HomeScreenActivity.class };
		for (int i = 0; i < 3; i++) {
			SharedPreferences prefs = Screens.prefs();
			// activitystack is preset to 3 so that the check below shows that opening the chooser
			// sets it to 1.
			prefs.edit().putInt("commode", 0).putInt("activitystack", 3).commit();
			MobileRechargeActivity chooser = Robolectric.setupActivity(MobileRechargeActivity.class);
			assertEquals(1, prefs.getInt("activitystack", 0));
			chooser.findViewById(buttons[i]).performClick();
			assertEquals(modes[i], prefs.getInt("commode", -1));
			Screens.assertOpens(chooser, screens[i]);
			assertTrue(chooser.isFinishing());
		}
	}
}
