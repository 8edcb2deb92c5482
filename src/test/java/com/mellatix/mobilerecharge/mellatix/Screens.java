/*
 * Gives the tests one way to reach the app. It covers the default preferences the app reads and
 * activities started through Robolectric's full setup. Dialogs are found as the latest one shown,
 * and requests are made by opening a grid cell, filling its form and confirming. Work that the app
 * posts from other threads reaches a test only through await, which runs the main looper.
 */
package com.mellatix.mobilerecharge.mellatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Gateway;

/** Test helpers: the app's preferences, its screens as it starts them, and the dialogs they show. */
final class Screens {

	static SharedPreferences prefs() {
		// The same default store the app reads, so tests set modes, PINs and gateway numbers here
		// before a screen starts.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T start(Class<T> screen) {
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the home screen in a mode (1 SMS, 2 GPRS, 3 GTalk) with a PIN in the settings. */
	static HomeScreenActivity home(int mode, String pin) {
		// Written before the start so the new screen sees them from its first lifecycle call.
		prefs().edit().putInt("commode", mode).putString("pin", pin).commit();
		return start(HomeScreenActivity.class);
	}

	static void assertOpens(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so repeated calls check successive
		// starts; a null screen means no start is expected.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
	}

	static void pick(AdapterView<?> list, int position) {
		// A fresh view for the position serves as the clicked view. Idling afterwards runs
		// whatever the click listener posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static void menu(HomeScreenActivity home, int position) {
		pick((AdapterView<?>) home.findViewById(R.id.gridView1), position);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The view that the code added at a place in a table row of mydialog. */
	static View cell(Dialog dialog, int row, int index) {
		// Cells are counted from 0 in the row's child order; in the forms, index 0 is the field or
		// spinner.
		return ((TableRow) dialog.findViewById(row)).getChildAt(index);
	}

	/** Fills a service dialog: a provider by name, then the fields in their order. */
	static void fill(Dialog form, String... values) {
		int next = 0;
		// fill(form, "Airtel", "9876543210", "50") selects Airtel in the first row's spinner, then
		// sets the number and the amount in the next rows' fields. A value that no spinner item
		// equals is not used up there and goes to the next field; eachServiceBuildsItsCommand
		// relies on that.
		for (int row : new int[] { R.id.tableRow1my, R.id.tableRow2my, R.id.tableRow3my }) {
			View view = cell(form, row, 0);
			for (int i = 0; view instanceof Spinner && next < values.length && i < ((Spinner) view).getCount(); i++) {
				if (((Spinner) view).getItemAtPosition(i).equals(values[next])) {
					((Spinner) view).setSelection(i);
					next++;
				}
			}
			if (view instanceof EditText && next < values.length) {
				((EditText) view).setText(values[next++]);
			}
		}
	}

	/** Opens a service from the menu, fills its dialog, confirms it and returns the dialog that follows. */
	static Dialog request(HomeScreenActivity home, int service, String... values) {
		menu(home, service);
		Dialog form = dialog();
		// Services without a form, such as the balance, show the confirmation at once, so filling
		// is skipped.
		if (form.findViewById(R.id.BTN_OK) != null) {
			fill(form, values);
			click(form, R.id.BTN_OK);
		}
		return confirm();
	}

	/** Confirms the request of the latest dialog; in GPRS mode, waits for the answer's dialog. */
	static Dialog confirm() {
		Dialog confirm = dialog();
		click(confirm, R.id.BTN_OK1);
		// Only in GPRS mode (commode 2) does an answer dialog come later, from the HTTP thread.
		// Defaulting to 1 makes an unset mode return at once. After about five seconds it returns
		// even without a new dialog.
		await(() -> prefs().getInt("commode", 1) != 2 || dialog() != confirm);
		return dialog();
	}

	/** The stand-ins of the recharge gateway and the chat server, started once. */
	static Gateway gateway() {
		try {
			// The IOException is rethrown unchecked, so tests need not declare it.
			return Gateway.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until a condition holds, for answers that come from other threads. */
	static void await(BooleanSupplier done) {
		// Up to 250 rounds of 20 ms, about five seconds. A timeout returns quietly, so the
		// caller's next assertion reports it.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
	}

	static void idle() {
		// Runs every task queued on the main looper, including runOnUiThread posts from worker
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
