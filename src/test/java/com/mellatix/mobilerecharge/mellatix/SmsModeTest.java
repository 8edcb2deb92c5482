/*
 * Checks SMS mode: the home grid, and the gateway number and PIN it loads into AppUtils. It covers
 * the command text each service builds, the masked confirmation and the message actually sent
 * through SmsManager. It also covers the refusal without a PIN and the contact picker fed by the
 * contacts provider defined here.
 */
package com.mellatix.mobilerecharge.mellatix;

import static com.mellatix.mobilerecharge.mellatix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Jobs 4, 5 and 10: the SMS home menu, the service requests by SMS and the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class SmsModeTest {

	@Test
	public void homeMenuShowsSmsServicesWithIconsAndSavedGateway() {
		prefs().edit().putString("all_gatewaynumbers", "111,222").putString("gatewaynumber", "222").commit();
		HomeScreenActivity home = home(1, "1234");
		GridView grid = home.findViewById(R.id.gridView1);
		// SMS home has 16 cells, and the last is Gateway Settings, with an icon drawable set
		// through CustomAdapter.
		assertEquals(16, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(15, null, grid);
		assertEquals("Gateway Settings", ((TextView) cell.findViewById(R.id.label)).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(R.id.icon)).getDrawable());
		// Starting home loads the chosen gateway number and the PIN into AppUtils.
		assertEquals("222", AppUtils.RECHARGE_REQUEST_MOBILENO);
		assertEquals("1234", AppUtils.RECHARGE_REQUEST_PIN);
		menu(home, 15);
		assertOpens(home, GatewaySettingsActivity.class);
	}

	@Test
	public void gatewayFallsBackWhenSavedNumberLeftTheList() {
		prefs().edit().putString("all_gatewaynumbers", "111").putString("gatewaynumber", "222").commit();
		home(1, "1234");
		// The saved 222 is not in the list "111", so the gateway number falls back to this fixed
		// value.
		assertEquals("9000000000", AppUtils.RECHARGE_REQUEST_MOBILENO);
	}

	@Test
	public void rechargeIsConfirmedWithMaskedPinAndSentByTextMessage() {
		prefs().edit().putString("all_gatewaynumbers", "111").putString("gatewaynumber", "111").commit();
		HomeScreenActivity home = home(1, "1234");
		menu(home, 0);
		Dialog form = dialog();
		assertEquals("Recharge", text(form, R.id.textViewtitle));
		fill(form, "Airtel", "9876543210", "50");
		click(form, R.id.BTN_OK);
		Dialog confirm = dialog();
		// The confirmation masks the PIN with four asterisks; only the sent text carries the real
		// PIN.
		assertEquals("Rr Airtel 9876543210 50 ****", text(confirm, R.id.textViewmsg1));
		click(confirm, R.id.BTN_OK1);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("111", sms.getDestinationAddress());
		assertEquals("Rr Airtel 9876543210 50 1234", sms.getText());
	}

	@Test
	public void eachServiceBuildsItsCommand() {
		// Index i is each service's grid position. Filled with "11" and "22", spinners find no
		// match and keep their selection, which gives "Rr Aircel 11 22" for the recharge. Services
		// without a form build their command directly.
		String[] commands = { "Rr Aircel 11 22", "DTH AirtelDTH 11 22", "STV Airtel 11 22", "PP Airtel 11 22",
				"TxId 11", "Bal", "TFR 11 22", "RET 11 22", "Last5", "com 11 **** 22", "comstatus 11",
				"srcmob 11", "RegAc 11 22", "crlist", "dblist" };
		HomeScreenActivity home = home(1, "1234");
		for (int i = 0; i < commands.length; i++) {
			menu(home, i);
			Dialog form = dialog();
			if (form.findViewById(R.id.BTN_OK) != null) {
				fill(form, "11", "22");
				click(form, R.id.BTN_OK);
			}
			// The masked PIN ends each command except the complaint, where it sits before the last
			// field: "com 11 **** 22".
			String expected = commands[i].startsWith("com ") ? commands[i] : commands[i] + " ****";
			assertEquals(expected, text(dialog(), R.id.textViewmsg1));
		}
	}

	@Test
	public void withoutPinNothingIsSent() {
		// Cleared first, so the null checked below means this test sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		HomeScreenActivity home = home(1, "");
		menu(home, 0);
		assertEquals("Please set Mobile Number and Pin in Settings.", text(dialog(), R.id.textViewmsg1));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	/** The phone's contacts, as the host's contacts provider serves them. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same two rows, Zed before Amy, whatever its arguments, so any
			// sorting must come from the picker.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			cursor.addRow(new Object[] { "Zed", "+91 98765-43210" });
			cursor.addRow(new Object[] { "Amy", "555 0100" });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are ignored; the picker only reads.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactPickerListsSortedFiltersAndFillsLastTenDigits() throws Exception {
		// Registered under the contacts authority, so the app's contact queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		HomeScreenActivity home = home(1, "1234");
		menu(home, 0);
		Dialog form = dialog();
		// The view after the number field in the second row opens the picker when clicked.
		cell(form, R.id.tableRow2my, 1).performClick();
		Dialog picker = dialog();
		ListView list = picker.findViewById(R.id.ListView01);
		// Amy comes first although the provider returns Zed first, so the list is sorted; each
		// item is the name, a newline, then the number.
		assertEquals("Amy\n555 0100", list.getAdapter().getItem(0));
		((EditText) picker.findViewById(R.id.EditText01)).setText("Z");
		// Waits up to 100 rounds of 20 ms, running the main looper each time, until the filter
		// leaves one row.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("Zed\n+91 98765-43210", list.getAdapter().getItem(0));
		pick(list, 0);
		// The number field gets the last ten digits: "+91 98765-43210" has the digits
		// 919876543210, and the last ten are 9876543210.
		assertEquals("9876543210", ((EditText) cell(form, R.id.tableRow2my, 0)).getText().toString());
	}
}
