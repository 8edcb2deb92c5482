/*
 * Lets the user choose how requests travel. SMS and GTalk store a mode number and open the home
 * screen directly, while GPRS opens the login first. Every move finishes this screen before
 * starting the next with a slide animation. Each resume records activitystack 1, so About's back
 * button returns here.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

/**
 * The mode chooser: the retailer picks SMS, GPRS or GTalk to send the requests.
 */
public class MobileRechargeActivity extends Activity {

	private Button btncmnback;
	private Button btncmnhome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		btncmnback = (Button) findViewById(R.id.btncmnback);
		btncmnhome = (Button) findViewById(R.id.btncmnhome);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back and home are hidden on this screen; their click handlers below are empty, so they
		// open nothing either.
		btncmnback.setVisibility(View.INVISIBLE);
		btncmnhome.setVisibility(View.INVISIBLE);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(AppUtils.ACTIVITY_STACK_PREFERENCE, 1);
		editor.commit();
	}

	public void onClicksms(View v) {
		setCommMode(1);
		open(HomeScreenActivity.class);
	}

	// LoginActivity stores commode 2 after the login
	public void onClickgprs(View v) {
		open(LoginActivity.class);
	}

	public void onClickgtalk(View v) {
		setCommMode(3);
		open(HomeScreenActivity.class);
	}

	public void onClickcmnback(View v) {

	}

	public void onClickcmnhome(View v) {

	}

	public void onClickcmnabout(View v) {
		open(Aboutus.class);
	}

	public void onClickcmnsetting(View v) {
		open(SettingsActivity.class);
	}

	/**
	 * Mode values written here are 1 for SMS and 3 for GTalk. commit writes synchronously, so the
	 * next screen reads the new mode.
	 */
	private void setCommMode(int mode) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		editor.putInt(AppUtils.COMM_MODE_PREFERENCE, mode);
		editor.commit();
	}

	private void open(Class<?> screen) {
		// This screen finishes first, so it leaves the back stack. overridePendingTransition has
		// to follow startActivity to apply to that start.
		finish();
		Intent inten = new Intent(this, screen);
		startActivity(inten);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
