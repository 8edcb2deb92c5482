/*
 * Checks GTalk mode against the chat server started by gateway(). It covers the setting dialog's
 * checks and saved values, and the login and presence entries the server logs. It also covers
 * requests sent as chat messages, replies shown in a dialog that can copy them into the SMS inbox,
 * and the closing of the chat connection. UI waits use await, and server-log waits use seen,
 * because other threads fill that log.
 */
package com.mellatix.mobilerecharge.mellatix;

import static com.mellatix.mobilerecharge.mellatix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Gateway;

/** Jobs 7, 8 and 9: GTalk Setting, the requests as chat messages and the gateway's replies. */
@RunWith(RobolectricTestRunner.class)
public class GtalkModeTest {

	private static String save(String user, String password, String recipient) {
		// The setting dialog must be the latest dialog, so the caller opens it from the grid
		// first.
		Dialog setting = dialog();
		((EditText) setting.findViewById(R.id.gtalkuserid)).setText(user);
		((EditText) setting.findViewById(R.id.gtalkpassword)).setText(password);
		((EditText) setting.findViewById(R.id.gtalkrecipientuserid)).setText(recipient);
		click(setting, R.id.btngtalksave);
		// A refused check shows its message as the latest toast, which the callers compare.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the dialog that shows a chat reply. */
	private static Dialog reply() {
		// Only the chat reply dialog has checkBox1g, which tells it apart from the dialog
		// announcing that the request was sent.
		await(() -> dialog().findViewById(R.id.checkBox1g) != null);
		return dialog();
	}

	/** Waits until the stand-ins log an entry after the first ones. */
	private static boolean seen(Gateway gateway, int from, String entry) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about five seconds. Unlike await it does not run the main
		// looper, which suits entries that server threads append.
		for (int i = 0; i < 250; i++) {
			// The log is locked while read because server threads append to it. Searching only
			// from the given index keeps entries from earlier tests out.
			synchronized (gateway.log) {
				if (gateway.log.subList(from, gateway.log.size()).contains(entry)) {
					return true;
				}
			}
			Thread.sleep(20);
		}
		// A timeout returns false, so the caller's assertTrue reports the missing entry.
		return false;
	}

	@Test
	public void gtalkSettingChecksSavesAndLogsIn() throws Exception {
		Gateway gateway = gateway();
		prefs().edit().clear().commit();
		HomeScreenActivity home = home(3, "4321");
		GridView grid = home.findViewById(R.id.gridView1);
		// GTalk home has 16 cells, and index 15 is GTalk Setting where SMS mode has Gateway
		// Settings.
		assertEquals(16, grid.getAdapter().getCount());
		assertEquals("GTalk Setting", grid.getAdapter().getItem(15));
		menu(home, 15);
		assertEquals("Please enter valid UserId.", save("shop", "secret", "gateway@gmail.com"));
		assertEquals("Please enter valid Password.", save("shop@gmail.com", "", "gateway@gmail.com"));
		assertEquals("Please enter valid Recipient UserId.", save("shop@gmail.com", "secret", "gateway@example.com"));
		// Taken before saving so that only entries caused by this save are searched.
		int logged = gateway.log.size();
		save("shop@gmail.com", "secret", "gateway@gmail.com");
		assertEquals("shop@gmail.com", prefs().getString("gtalkuser", ""));
		assertEquals("secret", prefs().getString("gtalkpass", ""));
		assertEquals("gateway@gmail.com", prefs().getString("gtalkrecipient", ""));
		assertTrue(seen(gateway, logged, "login shop@gmail.com"));
		// Entries are matched whole, trailing space included, so an unavailable presence does not
		// count here.
		assertTrue(seen(gateway, logged, "presence shop@gmail.com/Smack "));
		logged = gateway.log.size();
		home(3, "4321");
		// Starting home again in mode 3 logs in with the saved settings alone, without the setting
		// dialog.
		assertTrue(seen(gateway, logged, "login shop@gmail.com"));
	}

	@Test
	public void requestGoesAsChatAndReplyCanBeStoredInInbox() throws Exception {
		gateway();
		prefs().edit().clear().putString("gtalkuser", "shop@gmail.com").putString("gtalkpass", "secret")
				.putString("gtalkrecipient", "gateway@gmail.com").commit();
		HomeScreenActivity home = home(3, "4321");
		// Requests are sent only after the activity's connection field has been set by the login
		// on another thread.
		await(() -> ReflectionHelpers.getField(home, "connection") != null);
		request(home, 5);
		// the reply may show at once, over the dialog that tells the request was sent
		String sent = "";
		// Keeps the text of the last shown dialog that has textViewmsg1.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			sent = shown.findViewById(R.id.textViewmsg1) != null ? text(shown, R.id.textViewmsg1) : sent;
		}
		assertEquals("Request successfully sent to Gtalk Server.\nYou will get Response in short time.", sent);
		Dialog reply = reply();
		assertEquals("gateway@gmail.com", text(reply, R.id.textViewtitle1g));
		String balance = text(reply, R.id.textViewmsg1g);
		assertTrue(balance, balance.startsWith("Balance Rs."));
		((CheckBox) reply.findViewById(R.id.checkBox1g)).setChecked(true);
		click(reply, R.id.BTN_OK1g);
		ShadowContentResolver sms = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		int count = sms.getInsertStatements().size();
		InsertStatement stored = sms.getInsertStatements().get(count - 1);
		assertEquals("content://sms/inbox", stored.getUri().toString());
		assertEquals("gateway@gmail.com", stored.getContentValues().getAsString("address"));
		assertEquals(balance, stored.getContentValues().getAsString("body"));

		// The same request again, closed with the box unchecked, adds no insert.
		request(home, 5);
		click(reply(), R.id.BTN_OK1g);
		assertEquals(count, sms.getInsertStatements().size());
	}

	@Test
	public void chatConnectionIsClosedWhenReplacedAndWhenScreenIsLeft() throws Exception {
		Gateway gateway = gateway();
		prefs().edit().clear().putInt("commode", 3).putString("gtalkuser", "shop@gmail.com").putString("gtalkpass", "secret")
				.commit();
		// Mode 3 with user and password but no recipient; setup takes the screen through create to
		// resume, which starts the login.
		ActivityController<HomeScreenActivity> shown = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		await(() -> ReflectionHelpers.getField(shown.get(), "connection") != null);
		Object first = ReflectionHelpers.getField(shown.get(), "connection");
		int logged = gateway.log.size();
		// Pausing and resuming builds a new connection. Waiting for a different object, then
		// finding the old one's unavailable presence, shows the first was closed.
		shown.pause().resume();
		await(() -> ReflectionHelpers.getField(shown.get(), "connection") != first);
		assertTrue(seen(gateway, logged, "presence shop@gmail.com/Smack unavailable"));
		logged = gateway.log.size();
		// Finishing and then destroying the screen closes the last connection, which logs
		// unavailable again.
		shown.get().finish();
		shown.pause().stop().destroy();
		assertTrue(seen(gateway, logged, "presence shop@gmail.com/Smack unavailable"));
	}

	@Test
	public void shortRecipientOrSenderIsRefusedBeforeSending() {
		Gateway gateway = gateway();
		int logged = gateway.log.size();
		// The user ids are checked when a request is made (service 5): "gw@gmail" as recipient,
		// then "s@gmail" as sender. Each dialog names the setting to fix.
		prefs().edit().clear().putString("gtalkuser", "shop@gmail.com").putString("gtalkrecipient", "gw@gmail").commit();
		menu(home(3, "4321"), 5);
		assertEquals("Recipient UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Recipient UserId.",
				text(dialog(), R.id.textViewmsg1));
		prefs().edit().putString("gtalkuser", "s@gmail").putString("gtalkrecipient", "gateway@gmail.com").commit();
		menu(home(3, "4321"), 5);
		assertEquals("Sender UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Sender UserId.",
				text(dialog(), R.id.textViewmsg1));
		// No entry containing "Bal" after the starting index means no balance request reached the
		// server.
		synchronized (gateway.log) {
			assertFalse(gateway.log.subList(logged, gateway.log.size()).toString().contains("Bal"));
		}
	}
}
