/*
 * Checks a mobile number and numeric pin against the remote recharge service and, on success,
 * saves them and opens the home screen. onResume fills the fields from saved preferences and
 * records screen number 2 in the activity-stack preference. The login button validates the fields,
 * builds the request URL from the AppUtils template and passes it to
 * CustomHttpClient.executeHttpGet, whose Answer callback reads the reply. A reply containing
 * "true" stores the credentials and comm mode 2, which other screens read back from preferences.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * This is the class which authenticate the user for mobile recharge requests.
 * This authenticates the user at registry data stored in online database.
 */
public class LoginActivity extends Activity {

	private Button btncmnback;
	private Button btncmnhome;
	private Button btncmnabout;
	private Button btncmnsetting;
	EditText un, pw;
	Button ok;
	TextView error;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		btncmnback = (Button) findViewById(R.id.btncmnback);
		btncmnhome = (Button) findViewById(R.id.btncmnhome);
		btncmnabout = (Button) findViewById(R.id.btncmnabout);
		btncmnsetting = (Button) findViewById(R.id.btncmnsetting);

		un = (EditText) findViewById(R.id.et_un);
		pw = (EditText) findViewById(R.id.et_pw);
		ok = (Button) findViewById(R.id.btn_login);
		error = (TextView) findViewById(R.id.tv_error);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String userName = un.getText().toString();
				final String pass = pw.getText().toString();

				// Blank fields are reported in the error text and no request is sent.
				if (userName == null || userName.equals("")) {
					error.setText("Mobile Number field is blank.");
				} else if (pass == null || pass.equals("")) {
					error.setText("Password field is blank.");
				} else {
					// Copied into AppUtils before the reply arrives, so those shared fields hold
					// the entered values even if the login fails.
					AppUtils.RECHARGE_REQUEST_MOBILENO = userName;
					AppUtils.RECHARGE_REQUEST_PIN = pass;

					// Prepare the dynamic authentication mobile number
					String message = "Auth " + pass;

					String reqURL = AppUtils.RECHARGE_REQUEST_URL;
					String parameters = AppUtils.RECHARGE_REQUEST_URL_PARAMETERS;
					// Fills the template placeholders, e.g. number 0123456789 and pin 1234 give
					// "Mob=0123456789&message=Auth+1234&source=ANDROID". Only the message is
					// URL-encoded, which turns its space into a plus.
					parameters = parameters.replaceAll("<message>",
							URLEncoder.encode(message));
					parameters = parameters.replaceAll("<mobile_number>",
							userName);
					Log.i("login", ":" + reqURL);
					CustomHttpClient.executeHttpGet(LoginActivity.this, reqURL
							+ parameters, new CustomHttpClient.Answer() {
						public void onAnswer(String response) {
							// All whitespace is stripped, and any reply containing "true" counts
							// as success. Every "true" is then removed and the remainder shown as
							// a toast, so " true Welcome " shows "Welcome".
							String res = response.replaceAll("\\s+", "");
							Log.i("Response :: ", res);

							if (res != null && !res.equals("")
									&& res.indexOf("true") != -1) {
								res = res.replace("true", "");
								Toast.makeText(getApplicationContext(), res,
										Toast.LENGTH_LONG).show();
								SharedPreferences sharedPrefs = PreferenceManager
										.getDefaultSharedPreferences(LoginActivity.this);
								SharedPreferences.Editor editor = sharedPrefs
										.edit();
								editor.putString(AppUtils.USER_NAME_EDIT_TEXT_PREFERENCE,userName);
								editor.putString(AppUtils.PIN_EDIT_TEXT_PREFERENCE,
										pass);
								// Comm mode 2 is one of the values the about screen tests to hide
								// its settings button.
								editor.putInt(AppUtils.COMM_MODE_PREFERENCE, 2);
								editor.commit();
								// Finishes before opening the home screen so this screen is not
								// left underneath it.
								finish();
								Intent homeScreenIntent = new Intent(v.getContext(),
										HomeScreenActivity.class);
								startActivity(homeScreenIntent);
								overridePendingTransition(R.anim.slide_in_left,
										R.anim.slide_out_left);
							} else {
								error.setText("Sorry!! Incorrect Mobile Number or Password");
							}
						}

						// Failures reported by the HTTP call are shown as the exception text in
						// the error view, and nothing is saved.
						public void onFailure(Exception e) {
							e.printStackTrace();
							Log.i("LoginActivity", "Exception :: " + e.toString());
							error.setText(e.toString());
						}
					});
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
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String userName = sharedPrefs.getString(
				AppUtils.USER_NAME_EDIT_TEXT_PREFERENCE, "");
		String pin = sharedPrefs.getString(AppUtils.PIN_EDIT_TEXT_PREFERENCE,
				"");

		Log.i("Login", ":userName>" + userName);
		// The pin field is numeric and masked, and both fields are refilled with the values saved
		// by the last successful login.
		pw.setInputType(InputType.TYPE_CLASS_NUMBER);
		pw.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 4) });
		pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		un.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 10) });
		un.setText(userName);
		pw.setText(pin);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Records this screen as 2 so the about screen's back button returns here.
		editor.putInt(AppUtils.ACTIVITY_STACK_PREFERENCE, 2);
		editor.commit();
	}

	public void onClickcmnback(View v) {
		finish();
		Intent inten = new Intent(this, MobileRechargeActivity.class);
		startActivity(inten);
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

	@Override
	public void onBackPressed() {
		// Do Nothing
	}
}
