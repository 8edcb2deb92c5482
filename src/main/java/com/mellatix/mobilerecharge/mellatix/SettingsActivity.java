/*
 * Shows the app's preference screen inside a custom layout with shared back, home and about
 * buttons, fills the gateway number list from a comma-separated stored string, and keeps each
 * preference's summary and the AppUtils request fields in step with the stored values. onCreate
 * builds the list once. onResume reads the stored "activitystack" value that the back button uses,
 * registers for preference changes and refreshes three keys. onPause unregisters, so change
 * callbacks arrive only while the screen is in front. updatePreference is the shared path for both
 * the resume refresh and each change callback.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private Button btncmnback, btncmnhome, btncmnabout,btncmnsetting;
	/**
	 * Chooses where the back button goes, read fresh in onResume: 1 is the main recharge screen, 2
	 * login, 3 home and 4 gateway settings; any other value makes back do nothing.
	 */
	private int activitystack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setttings);
		addPreferencesFromResource(R.xml.setting);
		btncmnback = (Button) findViewById(R.id.btncmnback);
		btncmnhome = (Button) findViewById(R.id.btncmnhome);
		btncmnabout = (Button) findViewById(R.id.btncmnabout);
		btncmnsetting=(Button)findViewById(R.id.btncmnsetting);
  
		ListView lv = getListView();
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDividerHeight(4);

		// For example "111,222" splits into two choices, while an absent or empty value leaves the
		// entries as an empty array, so the list offers nothing.
		String val = PreferenceManager.getDefaultSharedPreferences(this).getString("all_gatewaynumbers", "");
		System.out.println("val gtwy nolist pref=" + val);
		String[] entries = new String[0];
  
		if(val != null && !val.equals("")){
		entries = val.split(",");
  
		}
		final ListPreference gatewayNumberListPref = (ListPreference) getPreferenceScreen().findPreference("gatewaynumber");
		gatewayNumberListPref.setEntries(entries);
		// The same strings serve as labels and values, so the stored preference is the shown
		// number itself.
		gatewayNumberListPref.setEntryValues(entries);
		gatewayNumberListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the chosen value be saved; the summary is set here at once,
				// before the shared-preference callback also refreshes it.
				preference.setSummary(String.valueOf(newValue));
				preference.setDefaultValue(newValue);
				return true;
			}

		});
		gatewayNumberListPref.setEnabled(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		btncmnabout.setVisibility(View.VISIBLE);
		btncmnback.setVisibility(View.VISIBLE);
		btncmnhome.setVisibility(View.VISIBLE);
		// The settings button is hidden because this screen is the settings screen.
		btncmnsetting.setVisibility(View.INVISIBLE); 

		activitystack = PreferenceManager.getDefaultSharedPreferences(this).getInt("activitystack", 1);
		// Registered here and removed in onPause, so onSharedPreferenceChanged runs only while
		// this screen is visible.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Refreshing on every resume shows values changed elsewhere and fills the AppUtils fields
		// even if the user edits nothing.
		updatePreference("pin");
		updatePreference("username");
		updatePreference("gatewaynumber");
   

	}

	/**
	 * Each branch finishes this activity before starting the target, so the screen is replaced
	 * rather than stacked.
	 */
	public void onClickcmnback(View v) {
		if (activitystack == 1) {
			finish();
			Intent inten = new Intent(SettingsActivity.this, MobileRechargeActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);
		} else if (activitystack == 2) {
			finish();
			Intent inten = new Intent(SettingsActivity.this, LoginActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);

		} else if (activitystack == 3) {
			finish();
			Intent inten = new Intent(SettingsActivity.this, HomeScreenActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);

		} else if (activitystack == 4) {
			finish();
			Intent inten = new Intent(SettingsActivity.this, GatewaySettingsActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);

		}
	}

	public void onClickcmnhome(View v) {
		finish();
		Intent inten = new Intent(SettingsActivity.this, MobileRechargeActivity.class);
		startActivity(inten);
		overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);
	}

	public void onClickcmnabout(View v) {
		finish();
		Intent inten = new Intent(SettingsActivity.this, Aboutus.class);
		startActivity(inten);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void onClickcmnsetting(View v) {
		
	}
	/**
	 * An empty override means the hardware back key does nothing; leaving this screen goes through
	 * the on-screen buttons.
	 */
	@Override
	public void onBackPressed() {

	}
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the three keys handled in updatePreference have any effect; other keys fall through
		// every branch.
		updatePreference(key);
	}

	private void updatePreference(String key) {
		if (key.equals("pin")) {
			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				// Sets a numeric keyboard, a filter built with bounds 0 and 4, and masked display
				// on the pin field.
				editTextPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				editTextPreference.getEditText().setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 4) });
				editTextPreference.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());

				if (!TextUtils.isEmpty(editTextPreference.getText())) {
					editTextPreference.setSummary(editTextPreference.getText());
					// The pin is copied to AppUtils only when it is non-empty; an empty pin leaves
					// the earlier AppUtils value unchanged.
					AppUtils.RECHARGE_REQUEST_PIN = editTextPreference.getText();
				} else
					editTextPreference.setSummary("Enter pin");
			}
		} else if (key.equals("username")) {
			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {

				EditTextPreference editTextPreference = (EditTextPreference) preference;
				// Username gets a filter with bounds 0 and 10, but no input type, so any keyboard
				// is allowed.
				editTextPreference.getEditText().setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 10) });

				if (!TextUtils.isEmpty(editTextPreference.getText())) {
					editTextPreference.setSummary(editTextPreference.getText());
				} else
					editTextPreference.setSummary("Enter Mobile No");// in case
																		// no
																		// mobno
																		// is
																		// available
		
			}
		} else if (key.equals("gatewaynumber")) {
			Preference preference = findPreference(key);
			if (preference instanceof ListPreference) {
				ListPreference editTextPreference = (ListPreference) preference;
				// An empty gateway list means no number can be chosen, so the request falls back
				// to a fixed number and the summary prompts for input.
				if (editTextPreference == null || editTextPreference.getEntries().length <= 0)
				{
					AppUtils.RECHARGE_REQUEST_MOBILENO="5550100100";
					 editTextPreference.setSummary("Enter Mobile No");
				}
				else {
					Log.i("Settings:listp:", ":" + editTextPreference.getValue());
					// A null value, meaning nothing has been chosen, and an empty value both lead
					// to the same fixed fallback number.
					if (editTextPreference.getValue() != null) {
						if (!TextUtils.isEmpty(editTextPreference.getValue())) {
							preference.setSummary(editTextPreference.getValue());
							editTextPreference.setSummary(editTextPreference.getValue());
							AppUtils.RECHARGE_REQUEST_MOBILENO = editTextPreference.getValue();
						} else {
							AppUtils.RECHARGE_REQUEST_MOBILENO="5550100100";
							editTextPreference.setSummary("Enter Mobile No");// in
																				// case
																				// no
																				// mobno
																				// is
																				// available
						}
					}
					else
					{
						AppUtils.RECHARGE_REQUEST_MOBILENO="5550100100";
						editTextPreference.setSummary("Enter Mobile No");
					}
				}
			}
		}
	}

}
