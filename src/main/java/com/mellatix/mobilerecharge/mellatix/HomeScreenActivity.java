/*
 * Runs the main grid menu of recharge and account commands and sends each command to a gateway by
 * SMS, by HTTP GET or as an XMPP chat message, chosen by the stored "commode" preference (1, 2 or
 * 3). onResume picks the menu labels, icons, gateway number and PIN for that mode. A grid tap
 * stores the position in selectedMenuIndex, and getDialog opens a form whose widgets are kept in
 * the editText1, editText2 and commonSpinner fields. The form's OK calls getCommandString, which
 * reads those fields, joins a command string and clears them; createConfirmDialog then shows it
 * with the PIN masked and doRequest sends it. In mode 3 a background thread logs in and hands the
 * connection to setConnection, whose listener shows incoming chat messages on the main thread
 * through mHandler.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class HomeScreenActivity extends Activity {

	/**
	 * Static so listener callbacks and dialogs can reach the current screen; set in onCreate and
	 * cleared in onDestroy only while it still points at that instance.
	 */
	static Context conthome;

	/**
	 * Icons for mode 1. Each index matches the same index of defaultMenuItemsSMS, so both arrays
	 * must keep the same length and order (16 entries).
	 */
	static final Integer[] mThumbIds = { R.drawable.recharge, R.drawable.dth,
			R.drawable.specialrecharge, R.drawable.postpaid,
			R.drawable.rechargeinquiry, R.drawable.balanceinquiry,
			R.drawable.paymenttransfer, R.drawable.paymentrevart,
			R.drawable.lasttentransaction, R.drawable.reportdispute,
			R.drawable.compstatus, R.drawable.searchmobileno,
			R.drawable.createuser, R.drawable.crdlist, R.drawable.dblist,
			R.drawable.settinggatway };
	/**
	 * Mode 2 icons: the mode 1 set without its last entry, matching the 15 labels of
	 * defaultMenuItemsGPRS.
	 */
	static final Integer[] mThumbIds2 = { R.drawable.recharge, R.drawable.dth,
			R.drawable.specialrecharge, R.drawable.postpaid,
			R.drawable.rechargeinquiry, R.drawable.balanceinquiry,
			R.drawable.paymenttransfer, R.drawable.paymentrevart,
			R.drawable.lasttentransaction, R.drawable.reportdispute,
			R.drawable.compstatus, R.drawable.searchmobileno,
			R.drawable.createuser, R.drawable.crdlist, R.drawable.dblist };
	/**
	 * Mode 3 icons; the sixteenth entry pairs with the "GTalk Setting" label.
	 */
	static final Integer[] mThumbIds3 = { R.drawable.recharge, R.drawable.dth,
			R.drawable.specialrecharge, R.drawable.postpaid,
			R.drawable.rechargeinquiry, R.drawable.balanceinquiry,
			R.drawable.paymenttransfer, R.drawable.paymentrevart,
			R.drawable.lasttentransaction, R.drawable.reportdispute,
			R.drawable.compstatus, R.drawable.searchmobileno,
			R.drawable.createuser, R.drawable.crdlist, R.drawable.dblist,
			R.drawable.gtalk };
	/**
	 * Icon array currently shown, chosen in onResume together with menuItems.
	 */
	static Integer[] mThumbIdsfinal = {};
	/**
	 * Labels for mode 1. Positions 0–14 are the command menus dispatched by getDialog. Position 15
	 * is matched by its text in the grid listener, so renaming it would stop it from opening its
	 * screen.
	 */
	static final String[] defaultMenuItemsSMS = { "Recharge", "DTH",
			"Special Recharge", "PostPaid", "Recharge Enquiry",
			"Balance Enquiry", "Payment Transfer", "Revert Payment",
			"Last10 Transaction", "Complaint", "Complaint Status",
			"Search MobileNo.", "Create User", "Credit List", "Debit List",
			"Gateway Settings" };
	/**
	 * Mode 2 labels: the same first fifteen commands with no settings entry; onResume also hides
	 * the settings button in this mode.
	 */
	static final String[] defaultMenuItemsGPRS = { "Recharge", "DTH",
			"Special Recharge", "PostPaid", "Recharge Enquiry",
			"Balance Enquiry", "Payment Transfer", "Revert Payment",
			"Last10 Transaction", "Complaint", "Complaint Status",
			"Search MobileNo.", "Create User", "Credit List", "Debit List" };
	/**
	 * Mode 3 labels. Only the last label differs, and the grid listener matches it by text to open
	 * gtalkMethod.
	 */
	static final String[] defaultMenuItemsGTALK = { "Recharge", "DTH",
			"Special Recharge", "PostPaid", "Recharge Enquiry",
			"Balance Enquiry", "Payment Transfer", "Revert Payment",
			"Last 10 Transaction", "Complaint", "Complaint Status",
			"Search MobileNo.", "Create User", "Credit List", "Debit List",
			"GTalk Setting" };

	/**
	 * Labels shown in the grid. getMyDialog and getMyDialog22 read their title from here by
	 * selectedMenuIndex, so onResume must fill it before any form opens.
	 */
	static String[] menuItems = {};

	/**
	 * Command keywords indexed by menu position 0–14, so position 8 sends "Last5".
	 * getCommandString reads commands[selectedMenuIndex] directly, so this order must track the
	 * menu arrays.
	 */
	static final String[] commands = { "Rr", "DTH", "STV", "PP", "TxId",
			"Bal", "TFR", "RET", "Last5", "com", "comstatus", "srcmob",
			"RegAc", "crlist", "dblist" };
	/**
	 * Provider names for the recharge spinner. The selected name is written verbatim into the
	 * command, and each name pairs by index with mobileProviderArrayImages.
	 */
	static final String[] mobileProviderArray = { "Aircel", "Airtel", "BSNL",
			"Docomo", "Idea", "Loop", "MTNL", "MTS", "Reliance",
			"TataIndicom", "Uninor", "Videocon", "Vodafone" };
	static final Integer[] mobileProviderArrayImages = {
			R.drawable.aircel_rgh, R.drawable.airtel_rgh, R.drawable.bsnl_rgh,
			R.drawable.tatadocomo_rgh, R.drawable.idea_logo,
			R.drawable.loop_logo, R.drawable.mtnl_logo, R.drawable.mts_india,
			R.drawable.reliancegsm_rgh, R.drawable.tataindicom_logo,
			R.drawable.uninor, R.drawable.videocon_logo, R.drawable.vodafon_rgh };

	/**
	 * The STV, DTH and postpaid spinner arrays follow the same rule: names and icons have the same
	 * length and order, and the name text is what the gateway receives.
	 */
	static final String[] stvProviders = { "Airtel", "BSNL", "Docomo",
			"Reliance", "Uninor", "Videocon", "Vodafone" };
	static final Integer[] stvProvidersImages = { R.drawable.airtel_rgh,
			R.drawable.bsnl_rgh, R.drawable.tatadocomo_rgh,
			R.drawable.reliancegsm_rgh, R.drawable.uninor,
			R.drawable.videocon_logo, R.drawable.vodafon_rgh };

	static final String[] dthProviders = { "AirtelDTH", "DishTV",
			"RelianceBigTv", "SunDirect", "TataSky", "VideoconD2H" };
	static final Integer[] dthProvidersImages = { R.drawable.airtel_dth,
			R.drawable.dishtv_dth, R.drawable.bigtv_dth, R.drawable.sun_dth,
			R.drawable.tatasky_dth, R.drawable.videocon_dth };

	static final String[] ppProvider = { "Airtel", "BSNL", "Docomo", "Idea",
			"Loop", "Reliance", "TataIndicom", "Vodafone" };
	static final Integer[] ppProvidersImages = { R.drawable.airtel_rgh,
			R.drawable.bsnl_rgh, R.drawable.tatadocomo_rgh,
			R.drawable.idea_logo, R.drawable.loop_logo,
			R.drawable.reliancegsm_rgh, R.drawable.tataindicom_logo,
			R.drawable.vodafon_rgh };

	/**
	 * Position of the last grid tap. It is static and shared by the dialog builders, the command
	 * builder and the HTTP answer handler, and stays -1 until the first tap.
	 */
	private static int selectedMenuIndex = -1;
	private GridView gv;
	private Spinner commonSpinner;
	private EditText editText1;
	private EditText editText2;
	private ImageView imgView;
	private Dialog myDialog;
	private Button btncmnback;
	private Button btncmnhome;
	private Button btncmnabout;
	private Button btncmnsetting;
	/**
	 * Contact rows from the latest FetchFromContact query; nameList holds their "name\nnumber"
	 * display text, which the picker list shows.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>();
	private List<String> nameList = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	/**
	 * Scratch values for the contact picker: cnumber keeps the row text from the newline on, and
	 * fetchednumber holds the cleaned digits.
	 */
	String fetchednumber = "";
	String cnumber = "";
	/**
	 * Written from the login thread and read on the main thread, hence volatile; only
	 * setConnection assigns it.
	 */
	private volatile XMPPConnection connection;
	/**
	 * Created with the activity on the main thread, so Runnables posted from the chat listener
	 * thread run where dialogs may be built.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homegrid);
		conthome = this;
		gv = (GridView) findViewById(R.id.gridView1);
		btncmnback = (Button) findViewById(R.id.btncmnback);
		btncmnhome = (Button) findViewById(R.id.btncmnhome);
		btncmnabout = (Button) findViewById(R.id.btncmnabout);
		btncmnsetting = (Button) findViewById(R.id.btncmnsetting);
		// The position is stored before any branch because getDialog, the form builders and
		// getCommandString all read it. The two settings entries are found by label text rather
		// than by position, since position 15 opens a different screen in modes 1 and 3.
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedMenuIndex = position;
				String selectedMenu = menuItems[position];
				if (selectedMenu.equalsIgnoreCase("Gateway Settings")) {

					// finish() runs before the new screen starts, so this screen does not stay
					// underneath the gateway settings.
					finish();
					Intent inten = new Intent(HomeScreenActivity.this,
							GatewaySettingsActivity.class);
					startActivity(inten);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);
				} else if (selectedMenu.equalsIgnoreCase("GTalk Setting")) {
					gtalkMethod();
				} else {
					getDialog();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		btncmnabout.setVisibility(Button.VISIBLE);
		btncmnback.setVisibility(Button.VISIBLE);
		btncmnhome.setVisibility(Button.VISIBLE);

		// Everything that depends on the mode is reloaded on each resume, so a mode changed on
		// another screen takes effect when the user returns.
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(HomeScreenActivity.this);
		// An unset preference means mode 1 (SMS).
		AppUtils.COMM_MODE = sharedPrefs.getInt("commode", 1);
		if (AppUtils.COMM_MODE == 2) {
			btncmnsetting.setVisibility(View.INVISIBLE);
			menuItems = defaultMenuItemsGPRS;
			mThumbIdsfinal = mThumbIds2;
			// The chosen labels go through AppUtils.arrayToString and are split on commas again.
			// The result replaces menuItems and must stay aligned with mThumbIdsfinal.
			String tmpMenu = AppUtils.arrayToString(menuItems);
			menuItems = tmpMenu.split(",");
		} else if (AppUtils.COMM_MODE == 1) {
			btncmnsetting.setVisibility(View.VISIBLE);
			menuItems = defaultMenuItemsSMS;
			mThumbIdsfinal = mThumbIds;
			String tmpMenu = AppUtils.arrayToString(menuItems);
			menuItems = tmpMenu.split(",");
			// gateway number: the saved one if it is still in the list
			String val = sharedPrefs.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref=" + val);
			// Example: with a stored list "111,222" and "222" saved as "gatewaynumber", 222 is
			// used; with "333" saved, or with an empty list, the fixed default number is used.
			String[] entries = {};
			if (val != null && !val.equals("")) {
				entries = val.split(",");
			}

			if (entries.length <= 0) {
				AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000000";
			} else {
				List<String> stringList = new ArrayList<String>(
						Arrays.asList(entries));
				// When no gateway number is saved, the placeholder read here is compared with the
				// list, so a list that does not contain it falls back to the default.
				String num = sharedPrefs.getString("gatewaynumber", "1112");
				if (stringList.contains(num)) {
					AppUtils.RECHARGE_REQUEST_MOBILENO = sharedPrefs.getString(
							"gatewaynumber", "9000000000");
				} else {
					AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000000";
				}
			}
			// The PIN is reloaded in modes 1 and 3; mode 2 does not reload it here.
			AppUtils.RECHARGE_REQUEST_PIN = sharedPrefs.getString("pin", "");
		} else if (AppUtils.COMM_MODE == 3) {
			menuItems = defaultMenuItemsGTALK;
			mThumbIdsfinal = mThumbIds3;
			String tmpMenu = AppUtils.arrayToString(menuItems);
			menuItems = tmpMenu.split(",");
			AppUtils.RECHARGE_REQUEST_PIN = sharedPrefs.getString("pin", "");

			// gtalk
			String usernm = sharedPrefs.getString("gtalkuser", "");
			String passwo = sharedPrefs.getString("gtalkpass", "");
			// Auto-login runs only when the stored user is longer than 10 characters and the
			// password longer than 2; otherwise the user must save them through GTalk Setting.
			// Each resume starts a new login, and setConnection closes the connection it replaces.
			if (usernm.length() > 10 && passwo.length() > 2) {
				connectGtalk(usernm, passwo);
			}
		}

		System.out.println("server no=" + AppUtils.RECHARGE_REQUEST_MOBILENO);
		// A new adapter is built on each resume, so switching modes also changes the number of
		// grid cells.
		MenuArrayAdapter maa = new MenuArrayAdapter(getApplicationContext(),
				menuItems, mThumbIdsfinal, "");
		gv.setAdapter(maa);
		maa.notifyDataSetChanged();

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("activitystack", 3);
		editor.commit();
	}

	// The main thread may not wait on the network: the chat connection is made
	// on its own thread.
	private void connectGtalk(final String usernm, final String passwo) {
		// Each call starts its own thread and connection. Whichever login finishes last is kept,
		// because setConnection disconnects the connection it replaces.
		new Thread() {
			@Override
			public void run() {
				String host = "talk.google.com";
				String port = "5222";
				String service = "gmail.com";

				// Create a connection
				ConnectionConfiguration connConfig = new ConnectionConfiguration(
						host, Integer.parseInt(port), service);
				XMPPConnection connection = new XMPPConnection(connConfig);

				try {
					// If connecting fails, setConnection(null) is still called, which disconnects
					// any connection held from an earlier login.
					connection.connect();
					Log.i("XMPPClient", "[SettingsDialog] Connected to "
							+ connection.getHost());
				} catch (XMPPException ex) {
					Log.e("XMPPClient", "[SettingsDialog] Failed to connect to "
							+ connection.getHost());
					Log.e("XMPPClient", ex.toString());
					HomeScreenActivity.this.setConnection(null);
					return;
				}
				try {
					connection.login(usernm, passwo);
					Log.i("XMPPClient", "Logged in as " + connection.getUser());
					// Available presence is sent after login; then the connection goes to
					// setConnection, which attaches the message listener.
					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
					HomeScreenActivity.this.setConnection(connection);
				} catch (XMPPException ex) {
					Log.e("XMPPClient", "[SettingsDialog] Failed to log in as "
							+ usernm);
					Log.e("XMPPClient", ex.toString());
					// On login failure the socket opened by connect() is closed here before null
					// is stored.
					connection.disconnect();
					HomeScreenActivity.this.setConnection(null);
				}
			}
		}.start();
	}

	/**
	 * Shows the chat settings form, filled from preferences; it is not cancelable, so only Save or
	 * Cancel closes it. Save validates the fields, commits the three values, starts a new login
	 * with them and closes the form. An invalid field shows a toast and leaves the form open.
	 */
	protected void gtalkMethod() {
		final Dialog gtalkDialog = new Dialog(this);
		gtalkDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		gtalkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View gtalkView = inflater1.inflate(R.layout.gtalk, null);
		gtalkDialog.setContentView(gtalkView);

		gtalkDialog.setCancelable(false);
		gtalkDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gtalkDialog.show();

		final EditText gtalkuserid = (EditText) gtalkView
				.findViewById(R.id.gtalkuserid);
		final EditText gtalkpassword = (EditText) gtalkView
				.findViewById(R.id.gtalkpassword);
		final EditText gtalkrecipientuserid = (EditText) gtalkView
				.findViewById(R.id.gtalkrecipientuserid);
		Button btngtalksave = (Button) gtalkView
				.findViewById(R.id.btngtalksave);
		Button btngtalkcancel = (Button) gtalkView
				.findViewById(R.id.btngtalkcancel);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(HomeScreenActivity.this);
		String usernm = sharedPrefs.getString("gtalkuser", "");
		String passwo = sharedPrefs.getString("gtalkpass", "");
		// The recipient falls back to the default address when nothing is saved.
		String recusnm = sharedPrefs.getString("gtalkrecipient",
				"gateway@example.com");

		gtalkuserid.setText(usernm);
		gtalkpassword.setText(passwo);
		gtalkrecipientuserid.setText(recusnm);

		btngtalkcancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gtalkDialog.dismiss();
			}
		});

		btngtalksave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String user = gtalkuserid.getText().toString().trim();
				String pass = gtalkpassword.getText().toString().trim();
				String recuser = gtalkrecipientuserid.getText().toString()
						.trim();
				// The checks run in order, so only the first failing field is reported. The user
				// and recipient ids must contain the mail suffix checked here; the password only
				// needs to be non-empty after trimming.
				if (user.length() <= 0 || !user.contains("@gmail.com")) {
					Toast.makeText(HomeScreenActivity.this,
							"Please enter valid UserId.", Toast.LENGTH_LONG)
							.show();
				} else if (pass.length() <= 0) {
					Toast.makeText(HomeScreenActivity.this,
							"Please enter valid Password.", Toast.LENGTH_LONG)
							.show();
				} else if (recuser.length() <= 0
						|| !recuser.contains("@gmail.com")) {
					Toast.makeText(HomeScreenActivity.this,
							"Please enter valid Recipient UserId.",
							Toast.LENGTH_LONG).show();
				} else {
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(HomeScreenActivity.this);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("gtalkuser", user);
					editor.putString("gtalkpass", pass);
					editor.putString("gtalkrecipient", recuser);
					// commit() writes synchronously before connectGtalk runs, so onResume and
					// getDialog read the new values later.
					editor.commit();

					connectGtalk(user, pass);
					gtalkDialog.dismiss();
				}
			}
		});

	}

	/**
	 * The single place that stores the connection. It is synchronized because the login thread and
	 * onDestroy on the main thread both call it. Passing null is how callers close the current
	 * connection.
	 */
	public synchronized void setConnection(XMPPConnection connection) {
		// a connection that is replaced, or made after the screen is left, is closed
		if (this.connection != null && this.connection != connection) {
			this.connection.disconnect();
		}
		if (connection != null && isFinishing()) {
			connection.disconnect();
			connection = null;
		}
		this.connection = connection;
		if (connection != null) {
			// Add a packet listener to get messages sent to us
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			// The listener runs on the connection's own thread, so it only reads the packet and
			// posts the UI work to mHandler.
			connection.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					Message message = (Message) packet;
					// Chat packets with no body are ignored.
					if (message.getBody() != null) {
						// parseBareAddress drops the resource part, so "user@host/phone" becomes
						// "user@host"; that value is shown as the title and saved as the SMS
						// address.
						final String fromName = StringUtils
								.parseBareAddress(message.getFrom());
						Log.i("XMPPClient", "Got text [" + message.getBody()
								+ "] from [" + fromName + "]");

						final String messages = message.getBody();
						mHandler.post(new Runnable() {
							public void run() {
								// The screen may have closed between the post and this run, so the
								// dialog is not built on a finishing activity.
								if (isFinishing()) {
									return;
								}
								final Dialog dialog12 = new Dialog(conthome);
								dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog12.setContentView(R.layout.gtalkdialog);
								TextView texttitle = (TextView) dialog12
										.findViewById(R.id.textViewtitle1g);
								texttitle.setText("" + fromName);
								final CheckBox checkBox1g = (CheckBox)dialog12
										.findViewById(R.id.checkBox1g);
								TextView textmsg = (TextView) dialog12
										.findViewById(R.id.textViewmsg1g);
								textmsg.setText("" + messages);

								dialog12.setCancelable(false);
								Button buttonOK = (Button) dialog12
										.findViewById(R.id.BTN_OK1g);
								buttonOK.setText("OK");
								buttonOK.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The message is stored only when the box is ticked, as a
										// row holding the sender and text in the SMS inbox
										// provider; either way OK closes the dialog.
										if(checkBox1g.isChecked()){
											ContentValues my_values = new ContentValues();
									           my_values.put("address",fromName);
									           my_values.put("body",messages);
									         conthome.getContentResolver()
											.insert(Uri.parse("content://sms/inbox"), my_values); 
										}
										dialog12.dismiss();
									}
								});
								dialog12.show();
							}
						});
					}
				}
			}, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the chat connection and the static context go with the screen
		setConnection(null);
		// Cleared only if it still refers to this instance, since a newer HomeScreenActivity may
		// already have set it.
		if (conthome == this) {
			conthome = null;
		}
	}

	/**
	 * Back goes to LoginActivity in mode 2 and to MobileRechargeActivity otherwise; finish() runs
	 * first so this screen leaves the stack.
	 */
	public void onClickcmnback(View v) {
		if (AppUtils.COMM_MODE == 2) {
			finish();
			Intent in = new Intent(this, LoginActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else {
			finish();
			Intent inten = new Intent(this, MobileRechargeActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		}
	}

	public void onClickcmnhome(View v) {
		finish();
		Intent inten = new Intent(this, MobileRechargeActivity.class);
		startActivity(inten);
		overridePendingTransition(R.anim.backslide_in_left,
				R.anim.backslide_out_left);
	}

	public void onClickcmnabout(View v) {
		finish();
		Intent inten = new Intent(this, Aboutus.class);
		startActivity(inten);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Does nothing in modes 2 and 3; in mode 2 onResume also hides this button.
	 */
	public void onClickcmnsetting(View v) {
		if (AppUtils.COMM_MODE == 2 || AppUtils.COMM_MODE == 3) {
		} else {
			finish();
			Intent inten = new Intent(this, SettingsActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	/**
	 * Empty, so the hardware back key is ignored and the screen is left only through the bar
	 * buttons or a menu action.
	 */
	public void onBackPressed() {
	};

	/**
	 * Decides whether the tapped command may proceed. It then opens that command's form or, for
	 * commands with no input (positions 5, 8, 13 and 14), goes straight to the confirm dialog.
	 * pinChecking returns true when the PIN is missing and shows its own notice. In mode 1 a
	 * missing PIN therefore blocks positions 0–14, mode 2 skips the PIN check, and mode 3 runs the
	 * PIN check and two length checks before the switch.
	 */
	private void getDialog() {
		System.out.println("selectedMenuIndex=" + selectedMenuIndex
				+ "\nAppUtils.COMM_MODE=" + AppUtils.COMM_MODE);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(HomeScreenActivity.this);
		// Reread here because the mode may have changed since onResume.
		AppUtils.COMM_MODE = sharedPrefs.getInt("commode", 1);
		// Short-circuit order matters: pinChecking, which opens a dialog, runs here only in mode 1
		// with a position of 14 or less. Example: mode 1, position 0, PIN set → pinChecking
		// returns false → the block is entered and the recharge form opens.
		if (selectedMenuIndex > 14 || AppUtils.COMM_MODE != 1
				|| !pinChecking()) {
			if (AppUtils.COMM_MODE == 3) {

				// In mode 3 the PIN check runs here instead; a missing PIN shows the notice and
				// stops.
				if (selectedMenuIndex <= 14 && pinChecking()) {
					return;
				}
				String usernm = sharedPrefs.getString("gtalkuser", "");
				String recusnm = sharedPrefs.getString("gtalkrecipient",
						"gateway@example.com");
				System.out.println("rec=" + recusnm);
				// Both ids must be longer than 10 characters. The recipient is checked first, so
				// only one notice appears.
				if (recusnm.length() <= 10) {
					getInfoDialog("Recipient UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Recipient UserId.");
					return;
				} else if (usernm.length() <= 10) {
					getInfoDialog("Sender UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Sender UserId.");
					return;
				}
			}
			// Positions above 14 match no case, so nothing opens for them here. Positions 6 and 7
			// share the payment form and differ only in the command keyword.
			switch (selectedMenuIndex) {
			case 0:
				getMobileDialog();
				break;
			case 1:
				getDTHDialog();
				break;
			case 2:
				getSTVDialog();
				break;
			case 3:
				getPPDialog();
				break;
			case 4:
				getRechargeEnquiryDialog();
				break;
			case 5:
				createConfirmDialog(getCommandString());
				break;
			case 6:
				getPaymentDialog();
				break;
			case 7:
				getPaymentDialog();
				break;
			case 8:
				createConfirmDialog(getCommandString());
				break;
			case 9:
				getComplaintDialog();
				break;
			case 10:
				getComplaintStatusDialog();
				break;
			case 11:
				getSearchMobileDialog();
				break;
			case 12:
				getCreateUserDialog();
				break;
			case 13:
				createConfirmDialog(getCommandString());
				break;
			case 14:
				createConfirmDialog(getCommandString());
				break;
			}
		}
	}

	/**
	 * Builds the outgoing text from the widget fields of the form just filled, then clears them
	 * with reset(), so a second call would read empty fields. A missing widget counts as an empty
	 * string. The layout of the text depends on the position group below.
	 */
	private String getCommandString() {
		String spinnerSelection = "";
		String value1 = "";
		String value2 = "";
		if (commonSpinner != null) {
			spinnerSelection = commonSpinner.getSelectedItem().toString();
		}
		if (editText1 != null) {
			value1 = editText1.getText().toString();
		}
		if (editText2 != null) {
			value2 = editText2.getText().toString();
		}
		Log.d("command", ":spinnerSelection>" + spinnerSelection
				+ " : value1 >" + value1 + " :value2>" + value2);

		Log.i("getCommandString()", "Selected Menu :: " + selectedMenuIndex);

		String command;
		// Example with PIN 1234: position 5 gives "Bal 1234"; position 4 with id 77 gives "TxId 77
		// 1234"; position 6 with number 9000 and amount 50 gives "TFR 9000 50 1234".
		if (selectedMenuIndex == 5 || selectedMenuIndex == 8
				|| selectedMenuIndex == 13 || selectedMenuIndex == 14) {
			command = commands[selectedMenuIndex] + " "
					+ AppUtils.RECHARGE_REQUEST_PIN;
		} else if (selectedMenuIndex == 4 || selectedMenuIndex == 10
				|| selectedMenuIndex == 11) {
			command = commands[selectedMenuIndex] + " " + value1 + " "
					+ AppUtils.RECHARGE_REQUEST_PIN;
		} else if (selectedMenuIndex == 7 || selectedMenuIndex == 6
				|| selectedMenuIndex == 12) {
			command = commands[selectedMenuIndex] + " " + value1 + " " + value2
					+ " " + AppUtils.RECHARGE_REQUEST_PIN;
		} else if (selectedMenuIndex == 9) { // Complain
			// For complaints the PIN comes before the remarks, so remarks containing spaces end
			// the command, as in "com 77 1234 not received".
			command = commands[selectedMenuIndex] + " " + value1 + " "
					+ AppUtils.RECHARGE_REQUEST_PIN + " " + value2;
		} else {
			// Positions 0–3 include the spinner's provider: position 1 with DishTV, id 123 and
			// amount 200 gives "DTH DishTV 123 200 1234".
			command = commands[selectedMenuIndex] + " " + spinnerSelection
					+ " " + value1 + " " + value2 + " "
					+ AppUtils.RECHARGE_REQUEST_PIN;
		}

		// Only the masked text reaches the log.
		Log.i("command", ":" + maskPin(command));

		reset();
		return command;
	}

	// Hides the PIN in text that goes to the log.
	private static String maskPin(String text) {
		// Every occurrence of the PIN text is replaced, even inside other numbers: with PIN 12,
		// "Rr 4128 12" is logged as "Rr 4****8 ****". An empty PIN would match everywhere, so the
		// text is then returned unchanged.
		String pin = AppUtils.RECHARGE_REQUEST_PIN;
		if (text == null || pin == null || pin.length() == 0) {
			return text;
		}
		return text.replace(pin, "****");
	}

	/**
	 * Returns true when the PIN is missing, after showing the settings notice; callers treat true
	 * as stop.
	 */
	private boolean pinChecking() {
		if (AppUtils.RECHARGE_REQUEST_PIN == null
				|| AppUtils.RECHARGE_REQUEST_PIN.equals("")) {
			getInfoDialog("Please set Mobile Number and Pin in Settings.");
			return true;
		}
		return false;
	}

	/**
	 * Resets to the first spinner item and empty fields. The widgets are those of the last built
	 * form, even if that form is already closed.
	 */
	private void reset() {
		if (commonSpinner != null) {
			commonSpinner.setSelection(0);
		}
		if (editText1 != null) {
			editText1.setText("");
		}
		if (editText2 != null) {
			editText2.setText("");
		}
	}

	/**
	 * Shows the command with the PIN replaced by as many asterisks as it has characters, but only
	 * where a space comes before it: PIN 1234 turns "Bal 1234" into "Bal ****". OK sends the
	 * unmasked message to the current gateway number.
	 */
	private void createConfirmDialog(final String message) {
		final Dialog dialog2 = new Dialog(this);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		TextView text1 = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		text1.setText("Confirm Details");

		String maskedPw = "";
		for (int i = 0; i < AppUtils.RECHARGE_REQUEST_PIN.length(); i++) {
			maskedPw += "*";
		}
		String msg = message.replace(" " + AppUtils.RECHARGE_REQUEST_PIN, " "
				+ maskedPw);

		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);

		dialog2.setCancelable(false);
		final Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The button is hidden first so a second tap cannot send twice while doRequest
					// runs. The dialog closes whether sending succeeded or threw.
					buttonOK.setVisibility(View.INVISIBLE);
					doRequest(AppUtils.RECHARGE_REQUEST_MOBILENO, message);
				} catch (final Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Error in sending request.", Toast.LENGTH_LONG)
							.show();
				}
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}

	/**
	 * Generic message box. The text scrolls for long gateway replies, and both buttons only close
	 * it.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog2 = new Dialog(this);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		TextView text1 = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		text1.setText("Info");
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());

		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}

	/**
	 * Recharge form: provider spinner, number field with the contact-picker icon, and amount
	 * field. The widgets go into the shared fields that getCommandString reads when OK is tapped.
	 * InputFilterMinMaxLength gets bounds 0 and 10 for the number and 0 and 8 for the amount.
	 */
	private void getMobileDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		tableRow1.addView(getSpinner(mobileProviderArray,
				mobileProviderArrayImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });

		imgView = getImgView();

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText1.setHint("Mobile No");
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);

		myDialog.show();
	}

	/**
	 * Same layout as the recharge form, using the STV provider list.
	 */
	private void getSTVDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		tableRow1.addView(getSpinner(stvProviders, stvProvidersImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });

		imgView = getImgView();
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText1.setHint("Mobile No");
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);

		myDialog.show();
	}

	/**
	 * Same layout again, using the postpaid provider list.
	 */
	private void getPPDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		tableRow1.addView(getSpinner(ppProvider, ppProvidersImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });

		imgView = getImgView();
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText1.setHint("Mobile No");
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);

		myDialog.show();
	}

	/**
	 * DTH form: the first field gets bound 12 instead of 10 and is labelled for a mobile or serial
	 * number, yet the contact picker still writes only the last 10 digits into it.
	 */
	private void getDTHDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		tableRow1.addView(getSpinner(dthProviders, dthProvidersImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				12) });

		imgView = getImgView();
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText1.setHint("Mobile/Sr. No");
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);

		myDialog.show();
	}

	/**
	 * Create-user form: a text name in editText1 and a number in editText2, giving "RegAc name
	 * number PIN".
	 */
	private void getCreateUserDialog() {
		myDialog = getMyDialog();
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1.setHint("User Name");
		tableRow1.addView(editText1);

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText2.setHint("Mobile No");
		tableRow2.addView(editText2);

		myDialog.show();
	}

	/**
	 * Used by both Payment Transfer and Revert Payment. The keyword comes from the position,
	 * giving "TFR number amount PIN" or "RET number amount PIN".
	 */
	private void getPaymentDialog() {
		myDialog = getMyDialog();

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });

		imgView = getImgView();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1.setHint("Mobile No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				8) });
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText2.setHint("Amount");
		tableRow2.addView(editText2);

		myDialog.show();
	}

	/**
	 * One numeric id field; the command becomes "TxId id PIN".
	 */
	private void getRechargeEnquiryDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				16) });
		editText1.setHint("Transaction Id");
		tableRow1.addView(editText1);
		myDialog.show();
	}

	/**
	 * Complaint form: a numeric recharge id and a three-line remarks field with no filter.
	 */
	private void getComplaintDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				16) });
		editText1.setHint("Recharge Id");
		tableRow1.addView(editText1);

		editText2 = getEditText2();
		editText2.setLines(3);
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);

		editText2.setHint("Remarks");
		tableRow2.addView(editText2);
		myDialog.show();
	}

	private void getComplaintStatusDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				16) });
		editText1.setHint("Complaint Id");
		tableRow1.addView(editText1);
		myDialog.show();
	}

	/**
	 * Search form. Its field gets bound 20 and also has the contact picker, giving "srcmob number
	 * PIN".
	 */
	private void getSearchMobileDialog() {
		myDialog = getMyDialog();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				20) });
		imgView = getImgView();
		editText1.setHint("Mobile No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				FetchFromContact();
			}
		});
		myDialog.show();
	}

	/**
	 * Opens a full-screen, searchable list of every phone entry in the contacts provider, sorted
	 * by the "name\nnumber" text. A tap keeps the text after the first newline, strips non-digits,
	 * keeps the last 10 digits and writes them into editText1 of the open form. Example: "+12
	 * 34567 89012" becomes "123456789012" and then "3456789012".
	 */
	public String FetchFromContact() {
		final Dialog contactDialog = new Dialog(HomeScreenActivity.this);
		contactDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View contactView = inflater1.inflate(R.layout.contactsearch, null);
		contactDialog.setContentView(contactView);
		contactDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contactDialog.show();

		ListView listView = (ListView) contactView
				.findViewById(R.id.ListView01);

		// Cleared first because these lists are fields reused by every open.
		list.clear();
		nameList.clear();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, null, null, null);
		// Every row is read on the main thread before the list appears; the cursor is closed after
		// the loop.
		while (cur.moveToNext()) {
			String name = cur.getString(cur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phnumber = cur
					.getString(cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			ContactBean cb = new ContactBean();
			cb.setName(name);
			cb.setPhoneNo(phnumber);
			list.add(cb);
			nameList.add(name + "\n" + phnumber);
		}
		cur.close();
		if (nameList != null && nameList.size() != 0) {
			Collections.sort(nameList);
		}

		adapter = new ArrayAdapter<String>(this, R.layout.contactrow, nameList);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view is a TextView showing "name\nnumber", as the ArrayAdapter below
				// builds it. The tapped row's own text is read, so positions in a filtered list
				// need no mapping.
				cnumber = ((TextView) view).getText().toString();
				cnumber = cnumber.substring(cnumber.indexOf("\n"));
				fetchednumber = cnumber;
				fetchednumber = fetchednumber.trim();
				fetchednumber = removeNonDigits(fetchednumber);
				contactDialog.dismiss();
				if (fetchednumber.length() > 10) {
					fetchednumber = fetchednumber.substring(fetchednumber
							.length() - 10);
				}
				editText1.setText(fetchednumber, TextView.BufferType.EDITABLE);
				fetchednumber = "";
			}
		});

		EditText inputSearch = (EditText) contactView
				.findViewById(R.id.EditText01);
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable searchText) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {
				// Narrows the adapter's rows as the search text changes.
				adapter.getFilter().filter(text);
			}
		});
		return cnumber;
	}

	/**
	 * Drops every character that is not a digit, so "+1 (23)" becomes "123".
	 */
	public String removeNonDigits(String text) {
		return text.replaceAll("[^\\d]", "");
	}

	/**
	 * Form frame for a complaint opened from the transaction list. It forces selectedMenuIndex to
	 * 9, so both the title and getCommandString use the complaint layout. Its buttons close
	 * myDialog, so the caller must store the result there before showing it.
	 */
	private Dialog getMyDialog22() {
		final Dialog dialog22 = new Dialog(HomeScreenActivity.this);
		dialog22.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog22.setContentView(R.layout.mydialog);
		dialog22.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		selectedMenuIndex = 9;
		TextView text = (TextView) dialog22.findViewById(R.id.textViewtitle);
		text.setText(menuItems[selectedMenuIndex]);
		dialog22.setCancelable(false);

		Button buttonOK = (Button) dialog22.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createConfirmDialog(getCommandString());
				myDialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog22.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		return dialog22;
	}

	/**
	 * Lists parsed transactions. translst and rchgid are parallel, so the tapped position picks
	 * both the text and its recharge id. The detail dialog's OK, relabelled Complaint, closes both
	 * dialogs and opens the complaint form prefilled with that id.
	 */
	private void getTransactionInfoDialog(final List<String> translst,
			final List<String> rchgid) {
		final Dialog dialog2 = new Dialog(conthome);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.complistdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView text1 = (TextView) dialog2.findViewById(R.id.textViewtitle123);
		text1.setText("Info");
		ListView listmsg = (ListView) dialog2.findViewById(R.id.lvtransaction123);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.transrow, translst);
		listmsg.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				final String rechidValue = rchgid.get(position);
				final String transdetials = translst.get(position);

				final Dialog dialog1 = new Dialog(HomeScreenActivity.this);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.customdialog);
				dialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				TextView text1 = (TextView) dialog1
						.findViewById(R.id.textViewtitle1);
				text1.setText("Detail Info");
				TextView textmsg = (TextView) dialog1
						.findViewById(R.id.textViewmsg1);
				textmsg.setText("" + transdetials);

				Button buttonOK = (Button) dialog1.findViewById(R.id.BTN_OK1);
				buttonOK.setText("Complaint");
				buttonOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						dialog2.dismiss();
						getComplaintDialog22(rechidValue);
					}
				});
				Button buttonCancel = (Button) dialog1
						.findViewById(R.id.BTN_CANCEL1);
				buttonCancel.setText("Cancel");
				buttonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				dialog1.show();
			}// onItemClick ends.
		});// listmsg ends.

		dialog2.setCancelable(false);

		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK123);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL123);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}

	/**
	 * Complaint form with the recharge id already filled in; the user types the remarks.
	 */
	private void getComplaintDialog22(String recgid) {
		myDialog = getMyDialog22();
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				16) });
		editText1.setText(recgid);
		editText1.setHint("Recharge Id");
		tableRow1.addView(editText1);

		editText2 = getEditText2();
		editText2.setLines(3);
		editText2.setHint("Remarks");
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		tableRow2.addView(editText2);
		myDialog.show();
	}

	/**
	 * Shared frame for every command form: the title comes from menuItems by selectedMenuIndex,
	 * and the dialog is not cancelable. OK builds the command, shows the confirm dialog, then
	 * closes myDialog, so callers assign the result to myDialog first and fill the rows
	 * themselves.
	 */
	private Dialog getMyDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mydialog);
		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle);
		text.setText(menuItems[selectedMenuIndex]);
		dialog.setCancelable(false);

		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createConfirmDialog(getCommandString());
				myDialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Each call creates a new field and also stores it in editText1, replacing the widget the
	 * command builder reads.
	 */
	private EditText getEditText1() {
		editText1 = new EditText(this);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		return editText1;
	}

	private EditText getEditText2() {
		editText2 = new EditText(this);
		editText2.setMaxLines(1);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		return editText2;
	}

	private ImageView getImgView() {
		imgView = new ImageView(this);
		imgView.setImageResource(R.drawable.phbook);
		return imgView;
	}

	/**
	 * Also stored in commonSpinner, whose selected name goes into the command. Names and images
	 * must be parallel arrays for the adapter.
	 */
	private Spinner getSpinner(String[] values, Integer[] arrayimages) {
		commonSpinner = new Spinner(this);
		commonSpinner.setPrompt("Select Provider");
		CustomAdapter adapter = new CustomAdapter(this, R.layout.spinner,
				values, arrayimages);
		commonSpinner.setAdapter(adapter);
		return commonSpinner;
	}

	/**
	 * Returns a new array without every item equal to deleteMe, keeping order: {"a","b","a"} minus
	 * "a" gives {"b"}. Null items are kept; deleteMe itself must not be null.
	 */
	public static String[] removeElements(String[] input, String deleteMe) {
		List<String> result = new LinkedList<String>();

		for (String item : input)
			if (!deleteMe.equals(item))
				result.add(item);

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Routes the command by the mode reread from preferences. Mode 1 sends an SMS to mobileNumber,
	 * mode 2 issues an HTTP GET and parses the reply by menu position, and mode 3 sends a chat
	 * message to the saved recipient. Errors in modes 1 and 3 are thrown to the caller, while mode
	 * 2 answers arrive later through the Answer callback.
	 */
	private void doRequest(String mobileNumber, String message)
			throws Exception {
		Log.i("doRequest", "Message Format :: " + maskPin(message));
		Log.i("doRequest", "mobile number :: " + mobileNumber);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(HomeScreenActivity.this);
		AppUtils.COMM_MODE = sharedPrefs.getInt("commode", 1);

		if (AppUtils.COMM_MODE == 1) {
			Log.i("doRequest", "Mode :: SMS");
			sendSMS(mobileNumber, message);
		} else if (AppUtils.COMM_MODE == 2) {
			Log.i("doRequest", "Mode :: GPRS");

			String URL = "http://www.recharge-gateway.example/ReCharge/APIs.aspx?";
			String parameter = "Mob=<mobile_number>&message=<message>&source=ANDROID";

			// The message is URL-encoded, with the platform default charset of the one-argument
			// form, so spaces and symbols survive in the query; the mobile number is inserted as
			// it is.
			parameter = parameter.replaceAll("<message>",
					URLEncoder.encode(message));
			parameter = parameter.replaceAll("<mobile_number>", mobileNumber);

			Log.i("doRequest", "PARAMETER :: " + maskPin(parameter));
			Log.i("HTTP", mobileNumber);
			Log.i("HTTP", maskPin(URL + parameter));

			CustomHttpClient.executeHttpGet(this, URL + parameter,
					new CustomHttpClient.Answer() {
				public void onAnswer(String res) {
					// Positions 8 and 11 return transaction records; each becomes a list entry,
					// with its recharge id kept in a parallel list.
					if ((selectedMenuIndex == 8 || selectedMenuIndex == 11)
							&& AppUtils.COMM_MODE == 2) {
						List<String> translist = new ArrayList<String>();
						List<String> rechidlist = new ArrayList<String>();
						if (res != null && res.indexOf("<br>") >= 0) {
							String[] trnxArr = res.split("<br>");
							// Every piece of the split except the last is parsed: for
							// "A<br>B<br>C" only A and B are read.
							for (int i = 0; i < trnxArr.length - 1; i++) {
								trnxArr[i] = trnxArr[i].replaceAll("<br>", "");
								trnxArr[i] = trnxArr[i].replaceAll(",", "");
								StringBuilder sb = new StringBuilder();
								sb.append("\n( " + (i + 1) + " )\n");
								String[] txnItemsArr = trnxArr[i].split("\\*");
								// A record needs at least nine '*'-separated fields, and shorter
								// ones are skipped. Commas were removed from it first. Field 1 is
								// the transaction id kept for the complaint shortcut.
								if (txnItemsArr.length > 8) {
									sb.append(txnItemsArr[0].replace(":", " : "));
									sb.append("\nTxn ID : " + txnItemsArr[1]);
									sb.append("\nMobile : " + txnItemsArr[2]);
									sb.append("\nOperator : " + txnItemsArr[3]);
									sb.append("\nOpening Bal : " + txnItemsArr[4]);
									sb.append("\nAmount : " + txnItemsArr[5]);
									sb.append("\nClosing Bal : " + txnItemsArr[6]);
									sb.append("\nCommission : " + txnItemsArr[7]);
									sb.append("\nDate Time:" + txnItemsArr[8]);
									rechidlist.add(txnItemsArr[1]);
									translist.add(sb.toString());
								}
							}
						}
						getTransactionInfoDialog(translist, rechidlist);
					} else if ((selectedMenuIndex == 13 || selectedMenuIndex == 14)
							&& AppUtils.COMM_MODE == 2) {
						StringBuilder sb = new StringBuilder();
						if (res != null && res.indexOf("<br>") >= 0) {
							String[] trnxArr = res.split("<br>");
							for (int i = 0; i < trnxArr.length - 1; i++) {
								sb.append("\n( " + (i + 1) + " )\n");
								String[] txnItemsArr = trnxArr[i].split("\\*");
								// Exactly seven fields show a remark. Six, or eight or more, show
								// the first six with an empty remark, and fewer than six add only
								// the counter line.
								if (txnItemsArr.length == 7) {
									sb.append("Amount : " + txnItemsArr[0]);
									sb.append("\nCurrent Amt : " + txnItemsArr[1]);
									sb.append("\nTrans.Type : " + txnItemsArr[2]);
									sb.append("\nUserName : " + txnItemsArr[3]);
									sb.append("\nPaymentType : " + txnItemsArr[4]);
									sb.append("\nDate-time : " + txnItemsArr[5]);
									sb.append("\nRemark : " + txnItemsArr[6]);
								} else if (txnItemsArr.length > 5) {
									sb.append("Amount : " + txnItemsArr[0]);
									sb.append("\nCurrent Amt : " + txnItemsArr[1]);
									sb.append("\nTrans.Type : " + txnItemsArr[2]);
									sb.append("\nUserName : " + txnItemsArr[3]);
									sb.append("\nPaymentType : " + txnItemsArr[4]);
									sb.append("\nDate-time : " + txnItemsArr[5]);
									sb.append("\nRemark : ");
								}
								if ((i + 1) < trnxArr.length)
									sb.append("\n---------------------------");
							}
							// The raw reply is shown unchanged when it contains no "<br>".
							res = sb.toString();
						}
						getInfoDialog(res);
					} else {
						getInfoDialog(res);
					}
				}

				public void onFailure(Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Error in sending request.", Toast.LENGTH_LONG)
							.show();
				}
			});
		} else if (AppUtils.COMM_MODE == 3) {
			SharedPreferences sharedPrefs1 = PreferenceManager
					.getDefaultSharedPreferences(HomeScreenActivity.this);
			String recusnm = sharedPrefs1.getString("gtalkrecipient",
					"gateway@example.com");
			// Here the recipient must be longer than 11 characters, one more than getDialog's
			// check requires.
			if (recusnm.length() > 11) {
				Log.i("XMPPClient", "Sending text [" + maskPin(message)
						+ "] to [" + recusnm + "]");
				Message msg = new Message(recusnm, Message.Type.chat);
				msg.setBody(message);
				// Sent through whatever connection setConnection last stored.
				connection.sendPacket(msg);
				getInfoDialog("Request successfully sent to Gtalk Server.\nYou will get Response in short time.");
			} else {
				getInfoDialog("Please enter valid Recipient UserId.");
			}
		}
	}

	/**
	 * No sent or delivery intents are passed, so this method learns nothing of the outcome and
	 * shows no confirmation.
	 */
	private void sendSMS(String mobileNumber, String message) {
		Log.i("SMS", "mobileNumber>" + mobileNumber + " : message>"
				+ maskPin(message));
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
	}
}
