/*
 * Drives the GPRS path end to end: it logs in against the gateway started by gateway(), then sends
 * services through the home grid. It checks the formatted answers, the stored preferences and the
 * dialogs that follow a transaction. Answers arrive from HTTP threads, so the login helper and the
 * Screens helpers wait by running the main looper.
 */
package com.mellatix.mobilerecharge.mellatix;

import static com.mellatix.mobilerecharge.mellatix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 6: the GPRS login and the service requests over HTTP, answered by the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GprsModeTest {

	private static String login(LoginActivity login, String number, String pin) {
		((EditText) login.findViewById(R.id.et_un)).setText(number);
		((EditText) login.findViewById(R.id.et_pw)).setText(pin);
		TextView error = login.findViewById(R.id.tv_error);
		// Clearing the error first lets the wait below tell a fresh message from an old one. An
		// empty result means the login finished the screen instead of showing an error.
		error.setText("");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> error.length() > 0 || login.isFinishing());
		return error.getText().toString();
	}

	@Test
	public void loginChecksFieldsAndOpensGprsHome() {
		gateway();
		prefs().edit().clear().putString("username", "9876500001").commit();
		LoginActivity login = start(LoginActivity.class);
		// The stored username is put into the number field when the screen opens.
		assertEquals("9876500001", ((EditText) login.findViewById(R.id.et_un)).getText().toString());
		assertEquals("Mobile Number field is blank.", login(login, "", ""));
		assertEquals("Password field is blank.", login(login, "9876500001", ""));
		assertEquals("Sorry!! Incorrect Mobile Number or Password", login(login, "9876500001", "9999"));
		EditText pin = login.findViewById(R.id.et_pw);
		// The PIN field already holds four characters, so a fifth is refused and the text stays
		// "9999".
		pin.append("5");
		assertEquals("9999", pin.getText().toString());
		login(login, "9876500001", "1234");
		assertEquals("Welcome9876500001", ShadowToast.getTextOfLatestToast());
		assertEquals("9876500001", prefs().getString("username", ""));
		assertEquals("1234", prefs().getString("pin", ""));
		// A successful login stores the number, the PIN and commode 2, then opens the home screen.
		assertEquals(2, prefs().getInt("commode", 0));
		assertOpens(login, HomeScreenActivity.class);
		HomeScreenActivity home = start(HomeScreenActivity.class);
		// In GPRS mode the home grid has 15 cells, one fewer than the 16 of SMS and GTalk.
		assertEquals(15, ((GridView) home.findViewById(R.id.gridView1)).getAdapter().getCount());
	}

	@Test
	public void requestsGoToGatewayAndAnswersShowFormatted() {
		gateway();
		prefs().edit().clear().putString("username", "9876500001").putString("pin", "1234").commit();
		login(start(LoginActivity.class), "9876500001", "1234");
		HomeScreenActivity home = start(HomeScreenActivity.class);
		// Service 0 is the recharge, and the answer ends with the transaction id kept below.
		String answer = text(request(home, 0, "Airtel", "9876543210", "50"), R.id.textViewmsg1);
		assertTrue(answer, answer.matches("Success: Rr Airtel 9876543210 Rs\\.50\\.00 TxnId \\d+"));
		String id = answer.substring(answer.lastIndexOf(' ') + 1);
		request(home, 1, "DishTV", "123456789012", "20");
		// Worked numbers: the opening balance is 1000.00, and the 50 recharge with 1.00 commission
		// closes at 951.00. The 20 DTH recharge then leaves 931.40, so 0.40 commission was added.
		assertEquals("Balance Rs.931.40", text(request(home, 5), R.id.textViewmsg1));

		// Service 8 lists the recent transactions, here the two recharges, with the Airtel one as
		// row "( 1 )".
		ListView rows = request(home, 8).findViewById(R.id.lvtransaction123);
		assertEquals(2, rows.getAdapter().getCount());
		String row = (String) rows.getAdapter().getItem(0);
		assertTrue(row, row.startsWith("\n( 1 )\nSuccess : " + id + "\nTxn ID : " + id + "\nMobile : 9876543210"
				+ "\nOperator : Airtel\nOpening Bal : 1000.00\nAmount : 50.00\nClosing Bal : 951.00"
				+ "\nCommission : 1.00\nDate Time:"));
		// Picking a row shows it again in a Detail Info dialog. Its OK button opens the complaint
		// dialog with the transaction id already in the first row.
		pick(rows, 0);
		Dialog detail = dialog();
		assertEquals("Detail Info", text(detail, R.id.textViewtitle1));
		assertEquals(row, text(detail, R.id.textViewmsg1));
		click(detail, R.id.BTN_OK1);
		Dialog complaint = dialog();
		assertEquals(id, ((EditText) cell(complaint, R.id.tableRow1my, 0)).getText().toString());
		fill(complaint, id, "late");
		click(complaint, R.id.BTN_OK);
		assertTrue(text(confirm(), R.id.textViewmsg1).startsWith("Complaint registered."));
		// Service 11 searches by mobile number, and only the Airtel recharge went to 9876543210,
		// so one row comes back.
		rows = request(home, 11, "9876543210").findViewById(R.id.lvtransaction123);
		assertEquals(1, rows.getAdapter().getCount());

		// Transferring 100 to 9876500002 (service 6) lowers the balance from 931.40 to 831.40,
		// which the credit list (service 13) shows.
		request(home, 6, "9876500002", "100");
		String credits = text(request(home, 13), R.id.textViewmsg1);
		assertTrue(credits, credits.startsWith("\n( 1 )\nAmount : 100.00\nCurrent Amt : 831.40\nTrans.Type : Credit"
				+ "\nUserName : 9876500002\nPaymentType : Transfer\nDate-time : "));
		assertTrue(credits.endsWith("\nRemark : Credit by 9876500001\n---------------------------"));
		// Service 7 with the same user then appears in the debit list (service 14) as a Debit row.
		request(home, 7, "9876500002", "30");
		assertTrue(text(request(home, 14), R.id.textViewmsg1).contains("Trans.Type : Debit\nUserName : 9876500002"));
	}
}
