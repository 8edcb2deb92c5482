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
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the app's preferences, its screens as it starts them, and the dialogs they show. */
final class Screens {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the home screen in a mode (1 SMS, 2 GPRS, 3 GTalk) with a PIN in the settings. */
	static HomeScreenActivity home(int mode, String pin) {
		prefs().edit().putInt("commode", mode).putString("pin", pin).commit();
		return start(HomeScreenActivity.class);
	}

	static void assertOpens(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
	}

	static void pick(AdapterView<?> list, int position) {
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
		return ((TableRow) dialog.findViewById(row)).getChildAt(index);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
