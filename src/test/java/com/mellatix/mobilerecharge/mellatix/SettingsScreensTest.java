/*
 * Checks the screens that edit settings, and the header they share. It covers the gateway number
 * list kept as a comma-joined preference, and the Settings screen's summaries and the AppUtils
 * fields it sets. It also covers About's back target, chosen by the activitystack preference, and
 * where each header button leads from each screen. Every expected start is read back with
 * assertOpens.
 */
package com.mellatix.mobilerecharge.mellatix;

import static com.mellatix.mobilerecharge.mellatix.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 11 to 14: Gateway Settings, Settings, About and the header of every screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private static void enter(GatewaySettingsActivity screen, int button, String number) {
		// The add or update button opens a number dialog whose first row holds the field.
		screen.findViewById(button).performClick();
		Dialog form = dialog();
		((EditText) cell(form, R.id.tableRow1my, 0)).setText(number);
		click(form, R.id.BTN_OK);
	}

	private static String alert() {
		// Refusals on Gateway Settings appear as alert messages, read here from the latest alert.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void gatewayNumbersAreAddedUpdatedAndRemoved() {
		// Removing the stored list makes each run start from an empty one.
		prefs().edit().remove("all_gatewaynumbers").commit();
		ActivityController<GatewaySettingsActivity> shown = Robolectric.buildActivity(GatewaySettingsActivity.class).setup();
		GatewaySettingsActivity screen = shown.get();
		enter(screen, R.id.btngsadd, "111");
		enter(screen, R.id.btngsadd, "222");
		ListView list = screen.findViewById(R.id.lvgatway);
		assertEquals(2, list.getAdapter().getCount());
		// Numbers are joined with commas in the order they were added.
		assertEquals("111,222", prefs().getString("all_gatewaynumbers", ""));
		// the screen is locked and unlocked while each dialog is open
		pick(list, 0);
		screen.findViewById(R.id.btngsupdate).performClick();
		Dialog form = dialog();
		shown.pause().resume();
		((EditText) cell(form, R.id.tableRow1my, 0)).setText("333");
		click(form, R.id.BTN_OK);
		// Update replaces the selected entry in place, so "111,222" becomes "333,222".
		assertEquals("333,222", prefs().getString("all_gatewaynumbers", ""));
		pick(list, 0);
		screen.findViewById(R.id.btngsremove).performClick();
		shown.pause().resume();
		// The positive button confirms removing the selected "333", leaving "222" in both the
		// preference and the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("222", prefs().getString("all_gatewaynumbers", ""));
		assertEquals("222", list.getAdapter().getItem(0));
	}

	@Test
	public void gatewaySettingsRefuseBlankNumberAndMissingSelection() {
		GatewaySettingsActivity screen = start(GatewaySettingsActivity.class);
		enter(screen, R.id.btngsadd, "");
		assertEquals("Number field is blank.", alert());
		for (int button : new int[] { R.id.btngsupdate, R.id.btngsremove }) {
			// reset clears the latest alert, so each button's message is read from its own alert.
			ShadowAlertDialog.reset();
			screen.findViewById(button).performClick();
			assertEquals("Please select item.", alert());
		}
	}

	@Test
	public void settingsShowValuesAndOfferStoredGatewayNumbers() {
		prefs().edit().putString("pin", "4321").putString("username", "").putString("all_gatewaynumbers", "111,222")
				.remove("gatewaynumber").commit();
		SettingsActivity settings = start(SettingsActivity.class);
		// The summary shows the stored PIN, and starting Settings also copies it into
		// AppUtils.RECHARGE_REQUEST_PIN.
		assertEquals("4321", settings.findPreference("pin").getSummary());
		assertEquals("4321", AppUtils.RECHARGE_REQUEST_PIN);
		// A blank username shows the hint "Enter Mobile No" instead of a value.
		assertEquals("Enter Mobile No", settings.findPreference("username").getSummary());
		ListPreference gateway = (ListPreference) settings.findPreference("gatewaynumber");
		// The entries come from the comma-joined all_gatewaynumbers, in order.
		assertArrayEquals(new CharSequence[] { "111", "222" }, gateway.getEntries());
		// setValue does not call the change listener, so the test calls it as a user's pick would,
		// and stores the value only when it returns true.
		if (gateway.getOnPreferenceChangeListener().onPreferenceChange(gateway, "222")) {
			gateway.setValue("222");
		}
		assertEquals("222", gateway.getSummary());
		// The accepted number becomes the summary and the number requests are sent to.
		assertEquals("222", AppUtils.RECHARGE_REQUEST_MOBILENO);
		prefs().edit().putString("pin", "").commit();
		assertEquals("Enter pin", start(SettingsActivity.class).findPreference("pin").getSummary());
	}

	@Test
	public void aboutBackReturnsWhereActivityStackSays() {
		Class<?>[] screens = { MobileRechargeActivity.class, LoginActivity.class, HomeScreenActivity.class,
				GatewaySettingsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// activitystack 1 to 4 lead back to the chooser, login, home and Gateway Settings, in
			// that order.
			prefs().edit().putInt("activitystack", i + 1).commit();
			Aboutus about = start(Aboutus.class);
			about.findViewById(R.id.btncmnback).performClick();
			assertOpens(about, screens[i]);
		}
	}

	@Test
	public void aboutHidesSettingsFromHomeInGprsAndGtalk() {
		// With activitystack 3 (home), the settings button shows only in SMS mode, and GPRS and
		// GTalk hide it.
		int[] visibility = { View.VISIBLE, View.INVISIBLE, View.INVISIBLE };
		for (int mode = 1; mode <= 3; mode++) {
			prefs().edit().putInt("activitystack", 3).putInt("commode", mode).commit();
			assertEquals(visibility[mode - 1], start(Aboutus.class).findViewById(R.id.btncmnsetting).getVisibility());
		}
	}

	@Test
	public void headerButtonsOpenWhatEachScreenSays() {
		// SMS mode and a PIN are stored before any screen in the table starts.
		prefs().edit().putInt("commode", 1).putString("pin", "1234").commit();
		Class<?> chooser = MobileRechargeActivity.class, about = Aboutus.class, settings = SettingsActivity.class;
		// each screen, then where its back, home, about and settings buttons go; screens run in this order
		Class<?>[][] table = { { chooser, null, null, about, settings },
				{ LoginActivity.class, chooser, chooser, about, settings },
				{ HomeScreenActivity.class, chooser, chooser, about, settings },
				{ GatewaySettingsActivity.class, HomeScreenActivity.class, chooser, about, settings },
				{ settings, GatewaySettingsActivity.class, chooser, about, null },
				{ about, GatewaySettingsActivity.class, chooser, null, settings } };
		int[] buttons = { R.id.btncmnback, R.id.btncmnhome, R.id.btncmnabout, R.id.btncmnsetting };
		// All four buttons are clicked on the same screen. Because assertOpens takes the next
		// start each time, a button expected to open nothing must leave no start behind.
		for (Class<?>[] row : table) {
			Activity screen = start(row[0].asSubclass(Activity.class));
			for (int i = 0; i < buttons.length; i++) {
				screen.findViewById(buttons[i]).performClick();
				assertOpens(screen, row[i + 1]);
			}
		}
		// In GPRS mode, home's back goes to login and its settings button opens nothing.
		HomeScreenActivity home = home(2, "1234");
		home.findViewById(R.id.btncmnback).performClick();
		assertOpens(home, LoginActivity.class);
		home.findViewById(R.id.btncmnsetting).performClick();
		assertOpens(home, null);
	}
}
