/*
 * Shows the about screen and sends the user back to whichever screen last stored its number under
 * the activity-stack preference. onResume reads that number (default 1) and the comm mode from
 * default shared preferences, and copies the mode into AppUtils.COMM_MODE. It then uses both
 * values to decide whether the settings button shows. The back handler later maps the stored
 * number to a screen. Other screens keep the number current by writing their own in their
 * onResume, such as 2 from the login screen and 4 from the gateway settings screen.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class Aboutus extends Activity {
	
	private Button btncmnback;
	private Button btncmnhome;
	private Button btncmnabout;
	private Button btncmnsetting;
	/**
	 * Screen number read in onResume; onClickcmnback depends on it being loaded there before any
	 * click.
	 */
	private int activitystack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		btncmnback = (Button) findViewById(R.id.btncmnback);
		btncmnhome = (Button) findViewById(R.id.btncmnhome);
		btncmnabout = (Button) findViewById(R.id.btncmnabout);
		btncmnsetting = (Button) findViewById(R.id.btncmnsetting);
	}

	@Override
	protected void onResume() {
		super.onResume();
		btncmnabout.setVisibility(View.INVISIBLE);
		btncmnback.setVisibility(View.VISIBLE);
		btncmnhome.setVisibility(View.VISIBLE);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		activitystack = sharedPrefs.getInt(
				AppUtils.ACTIVITY_STACK_PREFERENCE, 1);

		// Set the comm mode used
		AppUtils.COMM_MODE = sharedPrefs.getInt(
				AppUtils.COMM_MODE_PREFERENCE,1);

		// Settings is hidden only when the stored screen is 3 (home) and the comm mode is 2 or 3.
		// A successful login stores mode 2, so after login this case applies.
		if (activitystack == 3) {
			if(AppUtils.COMM_MODE==2 || AppUtils.COMM_MODE==3)
			{
				btncmnsetting.setVisibility(View.INVISIBLE);
			}
			else{
				btncmnsetting.setVisibility(View.VISIBLE);
			}
		} else {
			btncmnsetting.setVisibility(View.VISIBLE);
		}
	}

	public void onClickcmnback(View v) {

		// Values 1 to 4 map to the recharge, login, home and gateway settings screens; any other
		// value makes the click do nothing. Each branch finishes this activity first so it is not
		// left behind the new one.
		if (activitystack == 1) {
			finish();
			Intent inten = new Intent(this, MobileRechargeActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else if (activitystack == 2) {
			finish();
			Intent inten = new Intent(this, LoginActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else if (activitystack == 3) {
			finish();
			Intent inten = new Intent(this, HomeScreenActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else if (activitystack == 4) {
			finish();
			Intent inten = new Intent(this, GatewaySettingsActivity.class);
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

	}

	public void onClickcmnsetting(View v) {

		finish();
		Intent inten = new Intent(this, SettingsActivity.class);
		startActivity(inten);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * The hardware back key is ignored, so the header buttons are the only way to leave.
	 */
	@Override
	public void onBackPressed() {
		// Do Nothing
	}

}
