/*
 * Lists the gateway numbers kept as one comma-separated string in default shared preferences and
 * lets the user add, edit or delete them through dialogs. getAllGatewayNumbers splits that string
 * into gatewayNos, which backs the list adapter. Every change edits or extends the array, joins it
 * with AppUtils.arrayToString, stores it with updateGatewayNumbersPreferences, and then calls
 * resetListView to reload from preferences. A tapped row is held in the static selectedItemIndex,
 * which update and delete require to be 0 or more. onResume and each reload reset it to -1.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class provides facility to show all the related gateway numbers of the
 * mobile operator company. It also provides option for Add, Update and Delete
 * the respective gateway numbers.
 */
public class GatewaySettingsActivity extends Activity {
	private Button btncmnback, btncmnhome, btncmnabout, btncmnsetting;
	private EditText gtNumberEditText;
	private Dialog myDialog;
	/**
	 * Position of the last tapped row, or -1 for none; being static, it is shared by every
	 * instance and is also returned by getSelectedIndex.
	 */
	private static int selectedItemIndex = -1;
	/**
	 * Numbers as last split from preferences; replaced on each reload, so an index into it is only
	 * valid until the next resetListView.
	 */
	private String[] gatewayNos = {};
	Integer[] mThumbIdsfinal2 = new Integer[0];
	private ArrayAdapter<String> gatwayAdapter;
	private ListView lvgatway;
	/**
	 * Assigned in onResume; getAllGatewayNumbers and updateGatewayNumbersPreferences both use it,
	 * so neither may run before onResume.
	 */
	private SharedPreferences gatewayPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gatwaysettings);
		// Find the listview
		lvgatway = (ListView) findViewById(R.id.lvgatway);
		Button btngsadd = (Button) findViewById(R.id.btngsadd);
		Button btngsupdate = (Button) findViewById(R.id.btngsupdate);
		Button btngsremove = (Button) findViewById(R.id.btngsremove);

		btncmnback = (Button) findViewById(R.id.btncmnback);
		btncmnhome = (Button) findViewById(R.id.btncmnhome);
		btncmnabout = (Button) findViewById(R.id.btncmnabout);
		btncmnsetting = (Button) findViewById(R.id.btncmnsetting);

		lvgatway.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {

				// Only the position is kept; the value is read back from the adapter when the
				// update dialog opens.
				selectedItemIndex = position;
			}
		});

		btngsadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new field is built on every click and added to the dialog's table row. The OK
				// handler reads it through the gtNumberEditText field, which each newly opened
				// dialog overwrites.
				gtNumberEditText = new EditText(GatewaySettingsActivity.this);
				gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				gtNumberEditText.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
						0, 10) });
				myDialog = new Dialog(GatewaySettingsActivity.this);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.mydialog);
				myDialog.setCancelable(false);
				TextView titleTextView = ((TextView) myDialog
						.findViewById(R.id.textViewtitle));
				titleTextView.setText("Add Gateway Number");
				LayoutParams fieldparams = new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 1.0f);
				gtNumberEditText.setLayoutParams(fieldparams);
				TableRow tableRow = (TableRow) myDialog
						.findViewById(R.id.tableRow1my);
				tableRow.addView(gtNumberEditText);

				Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
				buttonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newNumber = gtNumberEditText.getText()
								.toString();
						// An empty entry shows an alert but leaves the add dialog open, because
						// the dialog is not cancelable and only OK or Cancel close it.
						if (newNumber.equals("")) {
							createDialog("Number field is blank.");
						} else {
							// Get the existing numbers
							String gtNumbers = AppUtils
									.arrayToString(gatewayNos);
							if (gtNumbers.equals("")) {
								gtNumbers = newNumber;
							} else {
								gtNumbers = gtNumbers + "," + newNumber;
							}

							// Preferences are written first and the list is then reloaded from
							// them, so the screen shows exactly what was stored; the reload also
							// clears the selection.
							updateGatewayNumbersPreferences(gtNumbers);
							resetListView();
							myDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"Record added.", Toast.LENGTH_LONG).show();
						}
					}
				});
				Button buttonCancel = (Button) myDialog
						.findViewById(R.id.BTN_CANCEL);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				myDialog.show();
			}

		});

		btngsupdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Update needs a tapped row, and the reload after every change resets the index,
				// so each edit needs a fresh tap.
				if (selectedItemIndex < 0) {
					createDialog("Please select item.");
				} else {
					gtNumberEditText = new EditText(
							GatewaySettingsActivity.this);
					// onResume resets the selection while the dialog is open
					final int index = selectedItemIndex;
					final String gtNumberText = gatwayAdapter
							.getItem(selectedItemIndex);
					gtNumberEditText.setText(gtNumberText);
					gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					gtNumberEditText.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
							0, 10) });
					myDialog = new Dialog(GatewaySettingsActivity.this);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.mydialog);
					myDialog.setCancelable(false);
					TextView titleTextView = ((TextView) myDialog
							.findViewById(R.id.textViewtitle));
					titleTextView.setText("Update Gateway Number");
					LayoutParams fieldparams = new TableRow.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					gtNumberEditText.setLayoutParams(fieldparams);
					TableRow tableRow = (TableRow) myDialog
							.findViewById(R.id.tableRow1my);
					tableRow.addView(gtNumberEditText);

					Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
					buttonOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String newNumber = gtNumberEditText.getText()
									.toString();
							if (newNumber.equals("")) {
								createDialog("Number field is blank.");
								// Puts the original value back into the field so the user can edit
								// again while the dialog stays open.
								gtNumberEditText.setText(gtNumberText);
							} else {
								// Replaces the entry in place and rewrites the whole list, e.g.
								// editing index 1 of {"111","222"} to "999" stores "111,999".
								gatewayNos[index] = newNumber;
								String gtNumbers = AppUtils
										.arrayToString(gatewayNos);
								// Update the gateway preferences with selected
								// gateway number
								updateGatewayNumbersPreferences(gtNumbers);
								// update the list view
								resetListView();
								myDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"Record updated.", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
					Button buttonCancel = (Button) myDialog
							.findViewById(R.id.BTN_CANCEL);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
					myDialog.show();
				}
			}
		});

		btngsremove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItemIndex < 0) {
					createDialog("Please select item.");
				} else {
					createConfirmDialog();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		btncmnabout.setVisibility(View.VISIBLE);
		btncmnback.setVisibility(View.VISIBLE);
		btncmnhome.setVisibility(View.VISIBLE);
		btncmnsetting.setVisibility(View.VISIBLE);
		// Cleared on every resume because the array and adapter are rebuilt below and old
		// positions may no longer exist.
		selectedItemIndex = -1;
		gatewayPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// set all the gateway numbers by default
		gatewayNos = getAllGatewayNumbers();

		gatwayAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.gatwayrow, gatewayNos);
		lvgatway.setAdapter(gatwayAdapter);
		gatwayAdapter.notifyDataSetChanged();
		lvgatway.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Records this screen as 4 so the about screen's back button returns here.
		editor.putInt(AppUtils.ACTIVITY_STACK_PREFERENCE, 4);
		editor.commit();
	}

	public void onClickcmnback(View v) {
		finish();
		Intent homeScreenIntent = new Intent(this, HomeScreenActivity.class);
		startActivity(homeScreenIntent);
		overridePendingTransition(R.anim.backslide_in_left,
				R.anim.backslide_out_left);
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

	public void onClickcmnsetting(View v) {
		finish();
		Intent inten = new Intent(this, SettingsActivity.class);
		startActivity(inten);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * The back key is ignored; this screen is left only through the header buttons.
	 */
	@Override
	public void onBackPressed() {
		// Do Nothing
	}

	public static int getSelectedIndex() {
		return selectedItemIndex;
	}

	/**
	 * Shows a message in a non-cancelable alert whose only OK button dismisses it, so validation
	 * errors appear without closing the dialog that raised them.
	 */
	private void createDialog(String message) {
		AlertDialog ad = new AlertDialog.Builder(GatewaySettingsActivity.this)
				.create();
		ad.setCancelable(false);
		ad.setMessage(message);
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	private void createConfirmDialog() {
		// Captures the selection when the dialog is built, so the Yes handler deletes the row that
		// was selected at that moment.
		final int index = selectedItemIndex;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure?").setCancelable(false)
				.setTitle("Confirm Delete...")
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Blanking the entry is enough to delete it, because arrayToString skips
						// empty items: {"111","222","333"} with index 1 cleared stores "111,333".
						gatewayNos[index] = "";
						// Get the existing numbers
						String gtNumbers = AppUtils.arrayToString(gatewayNos);
						updateGatewayNumbersPreferences(gtNumbers);
						// update the list view
						resetListView();
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"Record deleted.", Toast.LENGTH_LONG).show();
					}

				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog ad = builder.create();
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.show();
	}

	private void resetListView() {

		// Reads back from preferences and builds a new adapter rather than editing the old one, so
		// the list, the array and the stored string stay in step.
		gatewayNos = getAllGatewayNumbers();
		gatwayAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.gatwayrow, gatewayNos);
		lvgatway.setAdapter(gatwayAdapter);
		gatwayAdapter.notifyDataSetChanged();
		// Positions shift after a delete, so the old index is dropped.
		selectedItemIndex = -1;
	}

	/**
	 * Get all gateway numbers stored in shared preferences.
	 * 
	 */
	private String[] getAllGatewayNumbers() {
		String val = gatewayPreferences.getString(
				AppUtils.GATEWAY_NUMBERS_LIST_PREFERENCE, "");
		// An empty stored string must give an empty array, since splitting "" on commas yields one
		// empty entry that would show as a blank row.
		if (val == null || val.equals("")) {
			return new String[] {};
		} else {
			return val.split(",");
		}
	}

	/**
	 * Update the shared preference with new comma separated value
	 * 
	 * @param data
	 */
	private void updateGatewayNumbersPreferences(String data) {
		SharedPreferences.Editor editor = gatewayPreferences.edit();
		editor.putString(AppUtils.GATEWAY_NUMBERS_LIST_PREFERENCE, data);
		// commit stores the value before returning, and resetListView reads it back right after.
		editor.commit();
		System.out.println("update list pref=" + data);
	}

}
